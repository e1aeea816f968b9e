/*
 * Lists service types as rows with a radio button and forwards a tap on a button to the registered
 * click listener. The checked state comes from tipoServicoSelecionado, compared by id, and the
 * adapter never changes that selection itself: the caller sets it and the rows reflect it on their
 * next bind.
 */
package br.com.lannevio.saobernardo.autorizacao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatRadioButton;

import br.com.lannevio.saobernardo.autorizacao.to.TipoServicoTO;

import com.androidquery.AQuery;
import com.bradebex.mobile.R;

import java.util.List;

public class TipoGuiaAdapter extends ArrayAdapter<TipoServicoTO> {
    private TipoServicoTO tipoServicoSelecionado;
    private ListaTiposActivity.TipoServicoClickListener tipoServicoClickListener;

    public TipoGuiaAdapter(final Context context, List<TipoServicoTO> listaTipos){
        // Passes 0 as the layout resource because getView inflates its own item layout.
        super(context, 0, listaTipos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.ly_autorizacao_tipo_guia_item, null);
        }

        final TipoServicoTO tipoServico = getItem(position);

        final AQuery aq = new AQuery(convertView);
        aq.id(R.id.textview_tipo_guia).text(tipoServico.getDescricao());

        final AppCompatRadioButton radio = convertView.findViewById(R.id.radio);
        // The listener is attached only if it was set before the row is bound; rows bound earlier
        // have none.
        if (tipoServicoClickListener != null){
            radio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipoServicoClickListener.onClick(tipoServico);
                }
            });
        }

        // Compares ids, so another instance with the same id counts as selected; with no selection
        // every row is unchecked.
        radio.setChecked(tipoServicoSelecionado != null && tipoServicoSelecionado.getId() == tipoServico.getId());

        // Hides the divider under the last row: with 3 items, position 2 has none.
        if (position == getCount()-1){
            aq.id(R.id.divider).invisible();
        }
        else{
            aq.id(R.id.divider).visible();
        }

        return convertView;
    }

    public void setTipoServicoSelecionado(TipoServicoTO tipoServicoSelecionado) {
        this.tipoServicoSelecionado = tipoServicoSelecionado;
    }

    public TipoServicoTO getTipoServicoSelecionado() {
        return tipoServicoSelecionado;
    }

    public void setTipoServicoClickListener(ListaTiposActivity.TipoServicoClickListener tipoServicoClickListener) {
        this.tipoServicoClickListener = tipoServicoClickListener;
    }
}
