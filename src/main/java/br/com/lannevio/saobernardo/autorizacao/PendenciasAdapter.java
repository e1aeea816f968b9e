/*
 * Binds each pending item to a recycled or newly inflated row, showing its title and the
 * description of its status. The status description comes from a list of statuses given to the
 * constructor, looked up by building a probe status from the item's status value.
 */
package br.com.lannevio.saobernardo.autorizacao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.lannevio.androidlib.widget.ListBaseAdapter;
import br.com.lannevio.saobernardo.autorizacao.to.AutorizacaoStatusTO;
import br.com.lannevio.saobernardo.autorizacao.to.PendenciaTO;

import com.androidquery.AQuery;
import com.bradebex.mobile.R;

import java.util.List;

public class PendenciasAdapter extends ListBaseAdapter<PendenciaTO> {
	
	private List<AutorizacaoStatusTO> statusPendencias;
	
	public PendenciasAdapter(Context context, List<PendenciaTO> lista, List<AutorizacaoStatusTO> statusPendencias) {
		super(context, lista);
		this.statusPendencias = statusPendencias;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PendenciaTO item = this.getItem(position);
		View view;

		// Android hands back an earlier row here when it can, so inflation happens only when no
		// row is available for reuse.
		if (convertView != null) {
            view = convertView;
        } else {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.ly_autorizacao_item_detalhe_pendencia_e_pedidos, null);
        }
		
		// indexOf matches by AutorizacaoStatusTO.equals against a probe built from the item's
		// status. If nothing matches it returns -1 and the get below throws.
		int indexStatus = statusPendencias.indexOf(new AutorizacaoStatusTO(item.getStatus()));
		AutorizacaoStatusTO status = statusPendencias.get(indexStatus);
		
		AQuery aq = new AQuery(view);
		aq.id(R.id.textview_titulo).text(item.getTitulo());
		aq.id(R.id.textview_status).text(status.getDescricao());
		// Both visibilities are set on every bind, because a reused row keeps whatever visibility
		// it had before.
		aq.id(R.id.icon_cell_confirm).gone();
		aq.id(R.id.arrow_right).visible();
		
		return view;
	}

}
