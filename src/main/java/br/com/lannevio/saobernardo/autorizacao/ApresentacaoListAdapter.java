/*
 * Renders each ConfiguracaoTO.Topico of the list as one row with its ordem number and its text,
 * reusing row views the list recycles.
 */
package br.com.lannevio.saobernardo.autorizacao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.lannevio.androidlib.widget.ListBaseAdapter;
import br.com.lannevio.saobernardo.autorizacao.to.ConfiguracaoTO;

import com.androidquery.AQuery;
import com.bradebex.mobile.R;

import java.util.List;

/**
 * Introduction topics of a new authorization: each row shows the topic's ordem and its text, in
 * list order.
 */
public class ApresentacaoListAdapter extends ListBaseAdapter<ConfiguracaoTO.Topico> {

    public ApresentacaoListAdapter(Context context, List<ConfiguracaoTO.Topico> lista) {
        super(context, lista);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A new row is inflated only when no recycled view is offered; a reused row has both text
        // views overwritten below, so no text from an earlier topic remains.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.ly_apresentacao_topico_item, parent, false);
        }
        ConfiguracaoTO.Topico topico = getItem(position);
        AQuery aq = new AQuery(view);
        // The int ordem is turned into text first, e.g. 2 becomes "2".
        aq.id(R.id.textview_topico_ordem).text(String.valueOf(topico.getOrdem()));
        aq.id(R.id.textview_topico_texto).text(topico.getTexto());
        return view;
    }
}
