/*
 * Builds the authorization detail screen as one RecyclerView list. Position 0 is the authorization
 * header, and each later item belongs to a section named by its cabecalho text. getItemId hashes
 * that text, and getItemViewType compares hashes to find where sections start and picks the row
 * type from the title. It leaves the title and a show flag in fields that onBindViewHolder reads
 * for the same position. Each bind builds an intent, retargets it by row type and attaches it to a
 * click listener. The header bind stores its authorization in a static field used by editable
 * pending rows.
 */
package br.com.lannevio.saobernardo.autorizacao;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.lannevio.saobernardo.autorizacao.holder.AutorizacaoDetalheViewHolder;
import br.com.lannevio.saobernardo.autorizacao.holder.HistoricoPendenciaViewHolder;
import br.com.lannevio.saobernardo.autorizacao.holder.ItemDetalheViewHolder;
import br.com.lannevio.saobernardo.autorizacao.holder.ServicoItemViewHolder;
import br.com.lannevio.saobernardo.autorizacao.to.AutorizacaoDetalheItem;
import br.com.lannevio.saobernardo.autorizacao.to.AutorizacaoStatusTO;
import br.com.lannevio.saobernardo.autorizacao.to.AutorizacaoTO;
import br.com.lannevio.saobernardo.autorizacao.to.PendenciaTO;
import br.com.lannevio.saobernardo.autorizacao.to.ServicoTO;
import br.com.lannevio.saobernardo.autorizacao.to.TipoServicoTO;
import br.com.tcsistemas.common.date.DataHelper;
import br.com.tcsistemas.common.string.StringHelper;

import com.bradebex.mobile.R;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class AutorizacaoDetalheAdapter extends RecyclerView.Adapter<ItemDetalheViewHolder> {

    /**
     * Position 0 always gets VIEW_TYPE_AUTORIZACAO_DETALHE, and the other three follow the section
     * title in getItemViewType.
     */
    private static final int VIEW_TYPE_AUTORIZACAO_DETALHE = 0;
    private static final int VIEW_TYPE_SERVICOS_SOLICITADOS = 1;
    private static final int VIEW_TYPE_HISTORICO_PENDENCIAS = 2;
    private static final int VIEW_TYPE_PEDIDOS_INICIAIS = 3;

    /**
     * Position 0 must be an AutorizacaoTO, and later items are cast to ServicoTO or PendenciaTO
     * according to their section.
     */
    private List<AutorizacaoDetalheItem> lista;
    private List<TipoServicoTO> tiposServico;
    /**
     * Statuses searched by code in the header bind. Each status needs a colour string that
     * Color.parseColor accepts, or that call throws.
     */
    private List<AutorizacaoStatusTO> listaStatus;
    private String tipoGuia;
    /**
     * Statuses of pending items, sent to the pending-items screen and searched for each pending
     * row's status.
     */
    private List<AutorizacaoStatusTO> listaStatusPendencia;
    /**
     * Replaced on every bind, while each listener already attached keeps the intent built for its
     * own row.
     */
    private View.OnClickListener mPendenciaClickListener;
    /**
     * Static, so every instance shares it. It holds the authorization of the last header row
     * bound, which editable pending rows put into their intent.
     */
    private static AutorizacaoTO autorizacaoTO;

    /**
     * Given to the constructor and used only for the header's status text.
     */
    private AutorizacaoTO mAutorizacaoTO;

    public AutorizacaoDetalheAdapter(List<AutorizacaoDetalheItem> lista,
                                     List<TipoServicoTO> tiposServico,
                                     List<AutorizacaoStatusTO> listaStatus,
                                     List<AutorizacaoStatusTO> listaStatusPendencia,
                                     String tipoGuia,
                                     AutorizacaoTO autorizacaoTO){
        this.lista = lista;
        this.tiposServico = tiposServico;
        this.listaStatus = listaStatus;
        this.tipoGuia = tipoGuia;
        this.listaStatusPendencia = listaStatusPendencia;
        this.mAutorizacaoTO = autorizacaoTO;
    }

    /**
     * Taken from the parent in onCreateViewHolder and used in binds for intents, colours and
     * starting activities.
     */
    private Context context;

    /**
     * Section state shared between getItemViewType and onBindViewHolder. getItemViewType raises
     * the flag when the item starts a new section, and the bind of that item shows the section's
     * title and clears the flag.
     */
    private boolean ITEM_HEADER_SHOW;
    /**
     * Hash of the current section's title. It starts at 0, which is also the hash of an empty
     * title, so a first section with a null or empty title keeps the initial empty text.
     */
    private long ITEM_HEADER_ATUAL_ID;
    private String ITEM_HEADER_TEXTO_ATUAL = "";

    @Override
    public ItemDetalheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Kept here because binds receive no parent to take a context from.
        context = parent.getContext();

        View view;
        ItemDetalheViewHolder viewHolder;

        switch (viewType){
            case VIEW_TYPE_AUTORIZACAO_DETALHE:
                view =  inflater.inflate(R.layout.ly_autorizacoes_cabecalho_detalhe_item, parent, false);
                viewHolder = new AutorizacaoDetalheViewHolder(view);
                break;

            case VIEW_TYPE_SERVICOS_SOLICITADOS:
                view =  inflater.inflate(R.layout.ly_autorizacao_servico_solicitado_item, parent, false);
                viewHolder = new ServicoItemViewHolder(view);
                break;

            case VIEW_TYPE_PEDIDOS_INICIAIS:
            // Initial requests and pending history share one layout and holder type.
            case VIEW_TYPE_HISTORICO_PENDENCIAS:
                view =  inflater.inflate(R.layout.ly_autorizacao_item_detalhe_pendencia_e_pedidos, parent, false);
                viewHolder = new HistoricoPendenciaViewHolder(view);
                break;

            // getItemViewType returns only the four types above, so its results never reach this
            // branch.
            default:
                view =  inflater.inflate(R.layout.ly_autorizacao_servico_solicitado_item, parent, false);
                viewHolder = new ServicoItemViewHolder(view);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ItemDetalheViewHolder holder, int position) {

        AutorizacaoDetalheItem item = lista.get(position);
        // Calling getItemViewType here recomputes the shared section flag and title for this very
        // position. The header logic at the end therefore reads values for this row, not for
        // whichever position was asked about last.
        final int itemViewType = getItemViewType(position);

        // A fresh intent for each bind, aimed by default at the pending list with the pending
        // statuses. The cases below change its target and extras before a click uses it.
        final Intent intentVerPendencias = new Intent(context, ListarPendenciasActivity.class);
        intentVerPendencias.putExtra(AutorizacaoStatusTO.class.getSimpleName(), (Serializable) listaStatusPendencia);

        mPendenciaClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(intentVerPendencias);
            }
        };

        switch (itemViewType){
            case VIEW_TYPE_AUTORIZACAO_DETALHE:

                AutorizacaoTO autorizacao = (AutorizacaoTO) item;
                // Stored statically for pending rows, which carry no authorization of their own.
                autorizacaoTO = autorizacao;
                intentVerPendencias.putExtra(AutorizacaoTO.class.getSimpleName(), (Parcelable) autorizacao);

                //sitação do status
                int positionStatus = listaStatus.indexOf(new AutorizacaoStatusTO(autorizacao.getStatus()));

                // The header is not drawn without its status, so an unknown code throws.
                if(positionStatus < 0)
                    throw new IndexOutOfBoundsException("Status não encontrado");

                AutorizacaoStatusTO status = listaStatus.get(positionStatus);
                int cor = Color.parseColor(status.getCor());

                AutorizacaoDetalheViewHolder auto = (AutorizacaoDetalheViewHolder) holder;
                auto.layoutCabecalho.setBackgroundColor(cor);
                auto.status.setTextColor(cor);

                if(!status.isEdita() && !status.isInclui()){
                    auto.btnAction.setVisibility(View.GONE);
                }else{

                    // The default is the pending list with ver_pendencias. Inclusion switches to
                    // the documents screen and iniciar_pedido, and wins when both flags are set.
                    int textoBtn = R.string.ver_pendencias;

                    if(status.isInclui()){
                        intentVerPendencias.setClass(context, DocumentosExigidosActivity.class);
                        textoBtn = R.string.iniciar_pedido;
                    }

                    auto.btnAction.setText(textoBtn);
                    auto.btnAction.setBackgroundColor(cor);
                    auto.btnAction.setOnClickListener(mPendenciaClickListener);
                }

                // The header item must carry a beneficiary and a solicitante. Only the
                // solicitante's name and CRM are checked for null.
                String textoCarteirinha = "Cartão - " + autorizacao.getBeneficiario().getChave();

                auto.tipoGuia.setText(tipoGuia);
                auto.senhaAutorizacao.setText(autorizacao.getSenha() != null ? autorizacao.getSenha() : "-");
                // The status text comes from the constructor's authorization, not from the bound
                // item.
                auto.status.setText(mAutorizacaoTO.getDescricaoStatus());
                auto.beneficiario.setText(autorizacao.getBeneficiario().getNome());
                auto.titular.setText(textoCarteirinha);

                if (autorizacao.getId() != null) {
                    auto.numeroPedido.setText(String.valueOf(autorizacao.getId()));
                } else {
                    auto.numeroPedido.setText("-");
                }

                String nomeSolicitante = autorizacao.getSolicitante().getNome();
                if(nomeSolicitante != null){
                    auto.solicitante.setText(nomeSolicitante);
                }else{
                    auto.solicitante.setText("-");
                }

                String crm = autorizacao.getSolicitante().getCrm();
                if(crm != null){
                    auto.crm.setText("CRM - " + crm);
                }else{
                    auto.crm.setVisibility(View.GONE);
                }

                String dataSolicitacao = "";
                if(autorizacao.getDataSolicitacao()!=null)
                    dataSolicitacao = DataHelper.format(autorizacao.getDataSolicitacao());

                auto.dataSolicitacao.setText(dataSolicitacao);

                if(autorizacao.getObservacao()!=null) {
                    auto.layoutObs.setVisibility(View.VISIBLE);
                    auto.txtObs.setText(autorizacao.getObservacao());
                }else{
                    auto.layoutObs.setVisibility(View.GONE);
                }
                break;

            case VIEW_TYPE_SERVICOS_SOLICITADOS:
                ServicoItemViewHolder servicoHolder = (ServicoItemViewHolder) holder;

                servicoHolder.tipoServico.setText(((ServicoTO) item).getDescricao());
                servicoHolder.codigo.setText(((ServicoTO) item).getProcedimento());
                servicoHolder.qtdAutorizada.setText(String.valueOf(((ServicoTO) item).getQtdAutorizada()));
                servicoHolder.qtdSolicitada.setText(String.valueOf(((ServicoTO) item).getQtdSolicitada()));

                Date dtLiberacao = ((ServicoTO) item).getDtLiberacao();
                if (dtLiberacao != null) {
                    servicoHolder.dtLiberacao.setText(DataHelper.format(dtLiberacao, DataHelper.FormatoData.DDbrMMbrYYYY.getFormato()));
                } else {
                    // Without a release date a dash shows, so a reused row does not keep another's date.
                    servicoHolder.dtLiberacao.setText("-");
                }


                break;
            case VIEW_TYPE_HISTORICO_PENDENCIAS:

                PendenciaTO pendenciaTO = (PendenciaTO) item;
                // The pending item's status must be in listaStatusPendencia, since indexOf gives
                // -1 otherwise and get(-1) throws.
                int positionStatusPendencia = listaStatusPendencia.indexOf(new AutorizacaoStatusTO(pendenciaTO.getStatus()));
                AutorizacaoStatusTO statusPendencia = listaStatusPendencia.get(positionStatusPendencia);

                HistoricoPendenciaViewHolder hp = (HistoricoPendenciaViewHolder) holder;

                hp.titulo.setText(pendenciaTO.getTitulo());
                hp.status.setText(statusPendencia.getDescricao());

                // Non-editable pendencies show a check mark and have their click listener removed.
                // This matters because a recycled holder may still carry an editable row's
                // listener.
                if(!statusPendencia.isEdita()){
                    hp.iconCellConfirm.setVisibility(View.VISIBLE);
                    hp.iconArrowRight.setVisibility(View.GONE);
                    holder.itemView.setOnClickListener(null);
                }else{
                    hp.iconCellConfirm.setVisibility(View.GONE);
                    hp.iconArrowRight.setVisibility(View.VISIBLE);

                    DrawableCompat.setTint(hp.iconArrowRight.getDrawable(), context.getResources().getColor(R.color.theme_color));

                    // A click on an editable pendency opens the resolution screen. The intent
                    // carries the stored header authorization, this pendency and a flag marking
                    // that it came from the details screen.
                    intentVerPendencias.putExtra(AutorizacaoTO.class.getSimpleName(), (Parcelable) autorizacaoTO);
                    intentVerPendencias.setClass(context, ResolucaoPendenciaActivity.class);
                    intentVerPendencias.putExtra(PendenciaTO.class.getSimpleName(), pendenciaTO);
                    intentVerPendencias.putExtra("PendenciaTO_From_Detalhes", true);

                    holder.itemView.setOnClickListener(mPendenciaClickListener);
                }

                break;

            default:
                break;
        }

        //Cabeçalhos diferentes para cada tipo
        if (itemViewType != VIEW_TYPE_AUTORIZACAO_DETALHE && ITEM_HEADER_SHOW) {
            // The title is shown on the row whose getItemViewType call raised the flag, and
            // clearing it means only this bind uses it.
            ITEM_HEADER_SHOW = false;
            ((TextView) holder.cabecalho.findViewById(R.id.textview_cabecalho)).setText(ITEM_HEADER_TEXTO_ATUAL);
            holder.cabecalho.setVisibility(View.VISIBLE);
        } else if (holder.cabecalho != null) {
            holder.cabecalho.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Position 0 leaves the shared section fields untouched.
        if(position == 0) {
            return VIEW_TYPE_AUTORIZACAO_DETALHE;
        }else {

            // Item ids are header hashes, so an id other than the previous item's marks a new
            // section, in whatever order rows are bound. For example, with headers A, A, B, a title
            // is flagged at the first A and at B.
            ITEM_HEADER_SHOW = getItemId(position) != getItemId(position - 1);
            // The title text is reloaded only when the hash changes. Equal hashes come from equal
            // titles unless two titles collide, so after this step the text matches this
            // position's header.
            if (getItemId(position) != ITEM_HEADER_ATUAL_ID) {
                ITEM_HEADER_ATUAL_ID = getItemId(position);
                ITEM_HEADER_TEXTO_ATUAL = lista.get(position).getCabecalho();
            }

            // The view type follows the current section's title. Any text other than the two known
            // titles gives VIEW_TYPE_PEDIDOS_INICIAIS.
            switch (ITEM_HEADER_TEXTO_ATUAL) {

                case "SERVIÇOS SOLICITADOS":
                    return VIEW_TYPE_SERVICOS_SOLICITADOS;

                case "HISTÓRICO DE PENDÊNCIAS":
                    return VIEW_TYPE_HISTORICO_PENDENCIAS;

                default:
                    return VIEW_TYPE_PEDIDOS_INICIAIS;
            }
        }

    }

    @Override
    public long getItemId(int position) {
        // A null header counts as an empty one and hashes to 0.
        String cabecalho = (String) StringHelper.coalesce(lista.get(position).getCabecalho(), "");
        return cabecalho.hashCode();
    }

    @Override
    public int getItemCount() {
        return lista.size();
    }

}
