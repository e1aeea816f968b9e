/*
 * Holds the title, status text and two icons of one row, each looked up by id once when the holder
 * is built, plus the section header view that the parent constructor supplies.
 */
package br.com.lannevio.saobernardo.autorizacao.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradebex.mobile.R;

/**
 * Item do historico de pendencias da autorizacao
 */
public class HistoricoPendenciaViewHolder extends ItemDetalheViewHolder {

    public TextView titulo;
    public TextView status;
    public ImageView iconCellConfirm;
    public ImageView iconArrowRight;
    /**
     * Calls super first, so cabecalho is set before this row's own views are found.
     */
    public HistoricoPendenciaViewHolder(View convertView) {
        super(convertView);

        titulo = convertView.findViewById(R.id.textview_titulo);
        status = convertView.findViewById(R.id.textview_status);
        iconCellConfirm = convertView.findViewById(R.id.icon_cell_confirm);
        iconArrowRight = convertView.findViewById(R.id.arrow_right);
    }
}
