/*
 * Holds one service row, with tipoServico, codigo, the requested and authorized quantities and
 * dtLiberacao, each a TextView resolved by id once. The parent constructor runs first and supplies
 * the section header view cabecalho.
 */
package br.com.lannevio.saobernardo.autorizacao.holder;

import android.view.View;
import android.widget.TextView;

import com.bradebex.mobile.R;

public class ServicoItemViewHolder extends ItemDetalheViewHolder {

    public TextView codigo;
    public TextView qtdSolicitada;
    public TextView qtdAutorizada;
    public TextView dtLiberacao;
    public TextView tipoServico;

    public ServicoItemViewHolder(View convertView) {
        super(convertView);

        tipoServico = convertView.findViewById(R.id.tipo_servico);
        codigo = convertView.findViewById(R.id.textview_codigo_servico);
        qtdSolicitada = convertView.findViewById(R.id.textview_qt_solicitado);
        qtdAutorizada = convertView.findViewById(R.id.textview_qt_autorizada);
        dtLiberacao = convertView.findViewById(R.id.textview_dt_liberacao);
    }
}
