/*
 * Holds one chat entry row with both an operator name and message and a user name and message,
 * each resolved once by id. It extends RecyclerView.ViewHolder directly, so unlike the holders
 * built on ItemDetalheViewHolder it has no cabecalho section header.
 */
package br.com.lannevio.saobernardo.autorizacao.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bradebex.mobile.R;

public class InteracaoChatPendenciasHolder extends RecyclerView.ViewHolder {

    public TextView operador;
    public TextView mensagemOperador;
    public TextView usuario;
    public TextView mensagemUsuario;


    public InteracaoChatPendenciasHolder(View convertView) {
        super(convertView);

        operador = convertView.findViewById(R.id.operador);
        mensagemOperador = convertView.findViewById(R.id.mensagem_operador);
        usuario = convertView.findViewById(R.id.usuario);
        mensagemUsuario = convertView.findViewById(R.id.mensagem_usuario);
    }

}
