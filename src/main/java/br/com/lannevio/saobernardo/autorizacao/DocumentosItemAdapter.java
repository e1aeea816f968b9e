/*
 * Draws each required document as a row with its title, a fixed "awaiting beneficiary" status, the
 * confirm icon hidden and the arrow shown. A recycled convertView is reused, and the layout is
 * inflated only when none is given.
 */
package br.com.lannevio.saobernardo.autorizacao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.lannevio.androidlib.widget.ListBaseAdapter;
import br.com.lannevio.saobernardo.autorizacao.to.DocumentoTO;

import com.androidquery.AQuery;
import com.bradebex.mobile.R;

import java.util.List;

public class DocumentosItemAdapter extends ListBaseAdapter<DocumentoTO> {
	private List<DocumentoTO> lista;
	private Context context;

	public DocumentosItemAdapter(Context context, List<DocumentoTO> lista) {
		super(context, lista);
		this.context = context;
		this.lista = lista;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DocumentoTO documentoTO = getItem(position);
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(
					R.layout.ly_autorizacao_item_detalhe_pendencia_e_pedidos,
					null);
		}
		// Every field is set on each call, because a recycled row may still show the state of the
		// item it held before.
		AQuery query = new AQuery(convertView);
		query.id(R.id.textview_titulo).text(documentoTO.getTitulo());
		query.id(R.id.textview_status).text("Aguardando resposta do beneficiário");
		query.id(R.id.icon_cell_confirm).gone();
		query.id(R.id.arrow_right).visible();
		return convertView;
	}
}
