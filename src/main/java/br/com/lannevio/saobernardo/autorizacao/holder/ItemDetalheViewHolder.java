/*
 * Base holder that resolves the section header layout of a detail row. Each subclass constructor
 * shown here calls it first, so cabecalho is available to all of them.
 */
package br.com.lannevio.saobernardo.autorizacao.holder;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bradebex.mobile.R;

public class ItemDetalheViewHolder extends RecyclerView.ViewHolder{

    public LinearLayout cabecalho;
    public ItemDetalheViewHolder(View convertView) {
        super(convertView);
        cabecalho = convertView.findViewById(R.id.layout_cabecalho_secao);
    }
}
