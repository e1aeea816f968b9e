/*
 * Fills list rows for authorization requests. Each row finds its status in the status list and its
 * service type in the type list, using indexOf on a new TO built from the row's code. The status
 * sets the row's colour, status text and action button. A status that allows inclusion opens the
 * required-documents screen, and one that allows editing opens the pending-items list with the
 * pending statuses. Rows are recycled, so every view is set on each call, with a blank or a dash
 * when a value is missing.
 */
package br.com.lannevio.saobernardo.autorizacao;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;

import br.com.lannevio.androidlib.widget.ListBaseAdapter;
import br.com.lannevio.saobernardo.autorizacao.to.AutorizacaoStatusTO;
import br.com.lannevio.saobernardo.autorizacao.to.AutorizacaoTO;
import br.com.lannevio.saobernardo.autorizacao.to.TipoServicoTO;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.tcsistemas.common.date.DataHelper;

import com.androidquery.AQuery;
import com.bradebex.mobile.R;

import java.io.Serializable;
import java.util.List;

public class AutorizacaoAdapter extends ListBaseAdapter<AutorizacaoTO> implements Filterable {

    private final List<TipoServicoTO> tiposServico;
    /**
     * Required, since the constructor rejects null. It is searched on every row to find that row's
     * status.
     */
    private List<AutorizacaoStatusTO> situacoes;
    /**
     * Only passed on to the pending-items screen when an editable row's button is clicked.
     */
    private List<AutorizacaoStatusTO> statusPendencias;

    public AutorizacaoAdapter(Context context, List<AutorizacaoTO> _lista, List<AutorizacaoStatusTO> _situacoes, List<AutorizacaoStatusTO> _statusPendencias, List<TipoServicoTO> tiposServico) {
        super(context, _lista);
        this.tiposServico = tiposServico;

        // Only the status list is checked here.
        if (_situacoes == null) {
            throw new IllegalArgumentException("As situações devem ser informada");

        }
        situacoes = _situacoes;
        statusPendencias = _statusPendencias;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        CustomizacaoCliente customizacaoCliente = new CustomizacaoCliente(context);

        // A recycled row is reused as it is, which is why each view below is set in both branches
        // of its check.
        if (view == null) {
            final LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.ly_autorizacao_item, null);
        }

        final AutorizacaoTO autorizacao = getItem(position);

        TipoServicoTO tipoServico = null;

        // A status or type not in its list gives -1 from indexOf.
        int indexSituacao = situacoes.indexOf(new AutorizacaoStatusTO(autorizacao.getStatus()));
        int indexTipo = tiposServico.indexOf(new TipoServicoTO(autorizacao.getTipoServico()));

        final AutorizacaoStatusTO status;

        if (indexSituacao >= 0) {
            status = situacoes.get(indexSituacao);
            // The found description is written back into the item, so the status text set further
            // down shows it. Otherwise the item keeps whatever description it already had.
            autorizacao.setDescricaoStatus(status.getDescricao());
        } else {
            // A status missing from the list shows as one with no colour and no action.
            status = new AutorizacaoStatusTO(autorizacao.getStatus());
        }

        if (indexTipo >= 0) {
            tipoServico = tiposServico.get(indexTipo);
        }

        AQuery aq = new AQuery(view);
        aq.id(R.id.layout_color).backgroundColor(customizacaoCliente.getFontColor(0, status.getCor()));
        aq.id(R.id.btn_action).backgroundColor(customizacaoCliente.getFontColor(0, status.getCor()));
        // The text is iniciar_pedido when the status allows inclusion and ver_pendencias
        // otherwise, even when the button ends up hidden.
        aq.id(R.id.btn_action).text(status.isInclui() ? context.getString(R.string.iniciar_pedido) : context.getString(R.string.ver_pendencias));

        if (autorizacao.getBeneficiario() == null || autorizacao.getBeneficiario().getNome() == null) {
            aq.id(R.id.linear_info_beneficiario).visibility(View.GONE);
            aq.id(R.id.linear_text_nome).visibility(View.GONE);

        } else {
            aq.id(R.id.linear_info_beneficiario).visibility(View.VISIBLE);
            aq.id(R.id.linear_text_nome).visibility(View.VISIBLE);
            aq.id(com.bradebex.saobernardo.R.id.textview_nome).text(autorizacao.getBeneficiario().getNome());
        }

        // With both flags set, the include listener is attached last and replaces the edit one.
        // The button then opens the documents screen, matching its iniciar_pedido text.
        if (status.isInclui() || status.isEdita()) {
            aq.id(R.id.btn_action).visible();

            if (status.isEdita()) {
                view.findViewById(R.id.btn_action).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), ListarPendenciasActivity.class);
                        // The item must be Parcelable and the pending-status list Serializable, or
                        // these casts fail when the button is clicked.
                        intent.putExtra("AutorizacaoTO", (Parcelable) autorizacao);
                        intent.putExtra("AutorizacaoStatusTO", (Serializable) statusPendencias);
                        getContext().startActivity(intent);
                    }
                });
            }

            if (status.isInclui()) {
                view.findViewById(R.id.btn_action).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), DocumentosExigidosActivity.class);
                        intent.putExtra("AutorizacaoTO", (Parcelable) autorizacao);
                        getContext().startActivity(intent);
                    }
                });
            }
        } else {
            aq.id(R.id.btn_action).gone();
        }


        aq.id(R.id.textview_status).text(autorizacao.getDescricaoStatus());
        aq.id(R.id.textview_status).textColor(customizacaoCliente.getFontColor(0, status.getCor()));

        // With no request date the text is cleared, so a recycled row does not keep another row's
        // date.
        if (autorizacao.getDataSolicitacao() != null) {
            String dataSolicitacao = DataHelper.format(autorizacao.getDataSolicitacao(), DataHelper.FormatoData.DDbrMMbrYYYY);
            aq.id(R.id.textview_data_solicitacao).text(dataSolicitacao);
        } else {
            aq.id(R.id.textview_data_solicitacao).text("");
        }

        if (tipoServico != null) {
            String descricao = tipoServico.getDescricao();
            // Upper-cases the first letter and lower-cases the rest, so EXAME becomes Exame.
            String capital = descricao.substring(0, 1).toUpperCase() + descricao.substring(1).toLowerCase();
            aq.id(R.id.tipo_servico).text(capital);
        } else {
            aq.id(R.id.tipo_servico).text("");
        }

        if (autorizacao.getSolicitante() == null) {
            aq.id(R.id.textview_solicitante).text("-");
        } else {
            aq.id(R.id.textview_solicitante).text(autorizacao.getSolicitante().getNome());
        }

        if (autorizacao.getId() != null) {
            aq.id(R.id.numero_solicitacao).text(String.valueOf(autorizacao.getId()));
        } else {
            aq.id(R.id.numero_solicitacao).text("-");
        }

        return view;
    }

    /**
     * Returns the inherited context field, used for inflating, strings and starting activities.
     */
    private Context getContext() {
        return context;
    }
}
