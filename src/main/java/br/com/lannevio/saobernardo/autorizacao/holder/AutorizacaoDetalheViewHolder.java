/*
 * Caches the views of one authorization detail row, so an adapter can fill them without repeated
 * lookups. The constructor runs the parent lookup for the section header first. It then resolves
 * each view of the row layout by id. A view whose id is not in the inflated layout ends up null.
 */
package br.com.lannevio.saobernardo.autorizacao.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.bradebex.mobile.R;

public class AutorizacaoDetalheViewHolder extends ItemDetalheViewHolder {

    public LinearLayout layoutCabecalho;
    public LinearLayout layoutObs;
    public TextView tipoGuia;
    public TextView senhaAutorizacao;
    public TextView status;
    public TextView beneficiario;
    public TextView titular;
    public TextView solicitante;
    public TextView crm;
    public TextView dataSolicitacao;
    public TextView txtObs;
    public TextView numeroPedido;
    /**
     * btnAction is typed as AppCompatButton, so the view under btn_action must be one, or the
     * assignment throws ClassCastException.
     */
    public AppCompatButton btnAction;

    public AutorizacaoDetalheViewHolder(View convertView) {
        super(convertView);

        tipoGuia = convertView.findViewById(R.id.textview_tipo_guia);
        senhaAutorizacao = convertView.findViewById(R.id.textview_senha);
        status = convertView.findViewById(R.id.textview_situacao);
        beneficiario = convertView.findViewById(R.id.textview_beneficiario);
        titular = convertView.findViewById(R.id.textview_titular);
        solicitante = convertView.findViewById(R.id.textview_solicitante);
        crm = convertView.findViewById(R.id.textview_crm);
        dataSolicitacao = convertView.findViewById(R.id.textview_solicitacao);
        numeroPedido = convertView.findViewById(R.id.textview_numero_pedido);
        layoutObs = convertView.findViewById(R.id.layout_observacao);
        txtObs = convertView.findViewById(R.id.textview_observacoes);
        // layoutCabecalho comes from layout_cabecalho_detalhe and is a separate view from the
        // inherited cabecalho, which the parent resolves from layout_cabecalho_secao.
        layoutCabecalho = convertView.findViewById(R.id.layout_cabecalho_detalhe);
        btnAction = convertView.findViewById(R.id.btn_action);
    }

}
