/*
 * Shows the open pendencies of an authorization and reloads them from the service each time the
 * fragment becomes visible. The arguments supply the AutorizacaoTO and a status list, and
 * PendenciasAdapter starts with the authorization's own pendencies. refresh() cancels any running
 * Processo and starts one that fetches solicitacao/pendencias for the logged-in member. Its result
 * either fills the list under a header holding the guidance text, or shows the resolved panel,
 * whose button closes the activity. Tapping a row opens ResolucaoPendenciaActivity with the
 * pendency, the authorization and the statuses.
 */
package br.com.lannevio.saobernardo.autorizacao;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lannevio.FragmentExtended;
import br.com.lannevio.configuracao.ProcessoConfiguracao;
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO;
import br.com.lannevio.saobernardo.autorizacao.to.AutorizacaoStatusTO;
import br.com.lannevio.saobernardo.autorizacao.to.AutorizacaoTO;
import br.com.lannevio.saobernardo.autorizacao.to.PendenciaTO;
import br.com.lannevio.to.CriticaTO;
import br.com.lannevio.to.GrupoFamiliaTO;
import br.com.lannevio.util.AlertAndroid;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.RequestHelper;
import br.com.lannevio.util.RetornoListaComCriticaGenericWS;
import br.com.lannevio.util.widget.ListFragmentBase;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.bradebex.mobile.R;

import java.io.Serializable;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PendenciaListFragment extends ListFragmentBase {

    /**
     * Tag for logs, also passed to RequestHelper with each request.
     */
    private static String TAG = "PendenciaListFragment";

    private AutorizacaoTO autorizacaoTO;
    private List<AutorizacaoStatusTO> statusPendencias;
    private LinearLayout pendenciasResolvidas;
    private PendenciasAdapter adapter;
    private Processo processo;

    private CustomizacaoCliente customizacaoCliente;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        init(inflater);
        autorizacaoTO = getArguments().getParcelable("AutorizacaoTO");
        // The status list is not changed here; it is only handed to the adapter and to the
        // resolution screen.
        statusPendencias = (List<AutorizacaoStatusTO>) getArguments().getSerializable("AutorizacaoStatusTO");
        customizacaoCliente = new CustomizacaoCliente(getContext());
        // Rows from the authorization passed in show until the first response replaces them.
        adapter = new PendenciasAdapter(getContext(), autorizacaoTO.getPendencias(), statusPendencias);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Read through adapterView.getAdapter() rather than the field: once a header view
                // is added, ListView wraps the adapter and position counts the header.
                PendenciaTO pendenciaTO = (PendenciaTO) adapterView.getAdapter().getItem(position);
                Intent intent = new Intent(getContext(), ResolucaoPendenciaActivity.class);
                intent.putExtra("PendenciaTO", pendenciaTO);
                intent.putExtra("AutorizacaoTO", (Parcelable) autorizacaoTO);
                intent.putExtra("AutorizacaoStatusTO", (Serializable) statusPendencias);
                startActivity(intent);
            }
        });

        // Panel shown only when the service reports no pendencies; its concluir text finishes the
        // activity.
        pendenciasResolvidas = mainView.findViewById(R.id.layout_pendencias_resolvidas);
        TextView txtConcluir = pendenciasResolvidas.findViewById(R.id.textview_concluir);
        txtConcluir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // On first display both this call and onResume run refresh(); the second cancels the first
        // task, so only one result is shown.
        refresh();
        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * Cancelling here makes onPostExecute skip its work, so a late response does not touch the
     * views of a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (processo != null) {
            processo.cancel(true);
        }
    }

    /**
     * Hides the list and panel before loading, so old rows are not shown while the new request
     * runs.
     */
    @Override
    protected void refresh() {
        hideAll();
        if (processo != null) {
            processo.cancel(true);
        }
        processo = new Processo();
        processo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected int getLayout() {
        return R.layout.ly_listagem_only_saobernardo;
    }

    public class Processo extends AsyncTask<String, String, Boolean> {

        private RetornoListaComCriticaGenericWS<ListaPendencias, CriticaTO> retornoWS;

        @Override
        protected void onPreExecute() {
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                // Offline, no request is made and false leads to the retry dialog.
                if (FragmentExtended.isOnline(getContext())) {
                    try {
                        ObjectMapper objectMapper = ProcessoConfiguracao.mapper;
                        JavaType javaType = objectMapper.getTypeFactory().
                                constructParametricType(RetornoListaComCriticaGenericWS.class, ListaPendencias.class, CriticaTO.class);

                        GrupoFamiliaDAO dao = new GrupoFamiliaDAO(getContext());
                        // The logged-in group's MATRI is sent as both chave_beneficiario and
                        // chave_paciente.
                        GrupoFamiliaTO grupoFamiliaTO = dao.findLogado();

                        String idOperadora = customizacaoCliente.getIdOperadora();

                        Map<String, String> mParams = new HashMap<>();
                        mParams.put("id_operadora", idOperadora);
                        mParams.put("id_solicitacao", autorizacaoTO.getId());
                        mParams.put("chave_beneficiario", grupoFamiliaTO.getLoginTO().getMATRI());
                        mParams.put("chave_paciente", grupoFamiliaTO.getLoginTO().getMATRI());

                        String url = customizacaoCliente.getUrlBaseAutorizacao() + "solicitacao/pendencias";

                        RequestHelper requestHelper = new RequestHelper(getContext());
                        String json = requestHelper.get(TAG, url, mParams);

                        retornoWS = objectMapper.readValue(json, javaType);

                        return true;
                    } catch (UnknownHostException e) {
                        LogHelper.log(e);
                    }
                }
            } catch (Exception e) {
                LogHelper.log(e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Results of a cancelled task are ignored, so only the newest refresh updates the
            // screen.
            if (!isCancelled()) {
                if (!result) {
                    AlertAndroid.showRetryDialog(getActivity(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            refresh();
                        }
                    });
                } else {
                    if (retornoWS != null && !retornoWS.getStatus()) {
                        AlertAndroid.showCriticaDialog(getContext(),
                                retornoWS.getCriticaList());
                    } else if (retornoWS.getData() != null && !retornoWS.getData().isEmpty()) {

                        ListaPendencias listaPendencias = retornoWS.getData().get(0);
                        if (!listaPendencias.getPendencias().isEmpty()) { // HA PENDENCIAS NOVAS RELACIONADAS A AUTORIZACAO
                            pendenciasResolvidas.setVisibility(View.GONE);

                            // The header is added only once, so on later refreshes it keeps the
                            // guidance text from the first response.
                            if (listView.getHeaderViewsCount() == 0) {
                                View headerView = LayoutInflater.from(getContext()).inflate(R.layout.ly_autorizacao_header_list_view, null);
                                TextView headerTextView = headerView.findViewById(R.id.texto_cabecalho);
                                headerTextView.setText(listaPendencias.getTexto());
                                // Passing false makes the header not selectable; positions still
                                // count it, which the click listener handles.
                                listView.addHeaderView(headerView, null, false);
                            }

                            // Stores the new list in autorizacaoTO too, so the intent built on a
                            // row click carries the refreshed pendencies.
                            autorizacaoTO.setPendencias(listaPendencias.getPendencias());
                            adapter.setLista(listaPendencias.getPendencias());
                            adapter.notifyDataSetChanged();

                            showListview();
                        } else {
                            // An empty pendency list hides the list and shows the resolved panel.
                            hideAll();
                            pendenciasResolvidas.setVisibility(View.VISIBLE);
                        }
                    } else if (retornoWS.getCriticaList() != null && !retornoWS.getCriticaList().isEmpty()) {
                        try {
                            CriticaTO criticaTO = retornoWS.getCriticaList().get(0);
                            AlertAndroid.showCriticaDialog(getContext(), criticaTO.getDescricao());
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                }
            }
        }
    }

    /**
     * Item of the pendencias response, of which only the first is used; texto_orientacao fills
     * texto, other unknown JSON fields are ignored, and texto becomes the list header.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ListaPendencias {

        @JsonProperty("texto_orientacao")
        private String texto;
        private List<PendenciaTO> pendencias;


        public String getTexto() {
            return texto;
        }

        public void setTexto(String texto) {
            this.texto = texto;
        }

        public List<PendenciaTO> getPendencias() {
            return pendencias;
        }

        public void setPendencias(List<PendenciaTO> pendencias) {
            this.pendencias = pendencias;
        }
    }

}
