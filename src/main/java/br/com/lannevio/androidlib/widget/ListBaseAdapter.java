/*
 * Keeps two references. lista is what the adapter shows, and original is the full set the filter
 * searches. setLista points both at the same list. publishResults replaces only lista with a fresh
 * filtered list, so original stays the base for every later query, and an empty query brings back
 * every item. performFiltering runs on the Filter's worker thread and works on a copy of original.
 * publishResults runs on the UI thread.
 */
package br.com.lannevio.androidlib.widget;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A BaseAdapter over a list; subclasses write getView. getFilter keeps the items whose
 * toString() contains the text typed (ignoring case); an empty text shows them all again.
 */
public abstract class ListBaseAdapter<T> extends BaseAdapter {

    protected Context context;
    private List<T> lista;
    private List<T> original;
    private Filter filter;

    public ListBaseAdapter(Context context, List<T> lista) {
        this.context = context;
        setLista(lista);
    }

    @Override
    public int getCount() {
        return lista.size();
    }

    @Override
    public T getItem(int position) {
        return lista.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<T> getLista() {
        return lista;
    }

    /** Replaces the items; call notifyDataSetChanged afterwards. */
    public void setLista(List<T> lista) {
        // A null list becomes an empty one, so getCount never sees null.
        this.lista = lista != null ? lista : new ArrayList<T>();
        // Resetting original here makes a new list also the filter's base. Any filtered view in
        // effect is dropped, because lista now shows the whole new list.
        this.original = this.lista;
    }

    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // The loop works on a snapshot, not on the list the caller passed in and may
                    // still change.
                    List<T> base = new ArrayList<>(original);
                    List<T> filtrada = new ArrayList<>();
                    // Example: the query " Ana " becomes "ana" and matches an item whose toString
                    // is "Mariana". A query of only spaces trims to empty and keeps every item.
                    String texto = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
                    for (T item : base) {
                        // String.valueOf turns a null item into "null", so a null item does not
                        // throw here.
                        if (texto.isEmpty() || String.valueOf(item).toLowerCase(Locale.getDefault()).contains(texto)) {
                            filtrada.add(item);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = filtrada;
                    results.count = filtrada.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Only lista is replaced; original keeps the unfiltered items for the next
                    // query.
                    lista = (List<T>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
