/*
 * Shows the details of one authorization. It starts from the AutorizacaoTO in its arguments, asks
 * the authorization service for that authorization's detail using the logged-in member's login
 * data, and lists the result in a RecyclerView. The rows are the authorization itself first, then
 * its services, then its pending items. One AutorizacaoDetalheAdapter draws them and also receives
 * the service types, status lists and title from the arguments. Each refresh cancels the previous
 * AsyncTask and starts a new one, which hides the content behind a progress bar while it runs.
 * Failures open a retry dialog, and service critiques open a critique dialog.
 */
package br.com.lannevio.saobernardo.autorizacao;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.lannevio.FragmentExtended;
import br.com.lannevio.configuracao.ProcessoConfiguracao;
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO;
import br.com.lannevio.saobernardo.autorizacao.to.AutorizacaoDetalheItem;
import br.com.lannevio.saobernardo.autorizacao.to.AutorizacaoStatusTO;
import br.com.lannevio.saobernardo.autorizacao.to.AutorizacaoTO;
import br.com.lannevio.saobernardo.autorizacao.to.PendenciaTO;
import br.com.lannevio.saobernardo.autorizacao.to.ServicoTO;
import br.com.lannevio.saobernardo.autorizacao.to.TipoServicoTO;
import br.com.lannevio.to.CriticaTO;
import br.com.lannevio.to.GrupoFamiliaTO;
import br.com.lannevio.util.AlertAndroid;
import br.com.lannevio.util.AsynctaskHelper;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.RequestHelper;
import br.com.lannevio.util.RetornoListaComCriticaGenericWS;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.bradebex.mobile.R;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetalheAutorizacaoFragment extends Fragment {

    private static final String TAG = "detalheAutorizacao";
    private RecyclerView recyclerView;
    /**
     * Rows for the adapter, refilled by fillFields in a fixed order.
     */
    private List<AutorizacaoDetalheItem> lista;
    private Processo processo;
    private ProgressBar progress;
    private LinearLayout mainContent;
    private CustomizacaoCliente customizacaoCliente;
    private AutorizacaoDetalheAdapter servicoAdapter;
    /**
     * Starts as the authorization from the arguments, and its id is what the detail request asks
     * for. It is replaced by the first entry the service returns.
     */
    private AutorizacaoTO autorizacao;
    private String tipoServicoTitulo;
    private List<AutorizacaoStatusTO> statusList;
    private List<AutorizacaoStatusTO> statusPendenciaList;
    private List<TipoServicoTO> tipoServicoList;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ly_autorizacao_detalhe_saobernardo, null);
        autorizacao = getArguments().getParcelable("AutorizacaoTO");
        tipoServicoTitulo = getArguments().getString("AutorizacaoActivityTitle");
        // These lists come in as Serializable casts and are null when their keys are absent; they
        // only reach the adapter.
        statusList = (List<AutorizacaoStatusTO>) getArguments().getSerializable("AutorizacaoStatusTO");
        statusPendenciaList = (List<AutorizacaoStatusTO>) getArguments().getSerializable("PARAM_PENDENCIA");
        tipoServicoList = (List<TipoServicoTO>) getArguments().getSerializable("TipoServicoTO");
        customizacaoCliente = new CustomizacaoCliente(getContext());
        mainContent = view.findViewById(R.id.main_content);
        progress = view.findViewById(com.bradebex.saobernardo.R.id.progress);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView = view.findViewById(R.id.listView);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with an empty list so the RecyclerView has one before the first
        // response; fillFields later builds a new adapter.
        lista = new ArrayList<>();
        servicoAdapter = new AutorizacaoDetalheAdapter(lista, tipoServicoList, statusList, statusPendenciaList, tipoServicoTitulo, autorizacao);
        recyclerView.setAdapter(servicoAdapter);

        // onResume follows the first onCreateView, so this task is cancelled there and replaced by
        // another.
        refresh();
        return view;
    }

    /**
     * Cancelling here sends a late result to onCancelled instead of onPostExecute, so the destroyed
     * views are left alone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (processo != null) {
            processo.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches the detail again each time the fragment resumes.
        refresh();
    }


    /**
     * Cancelling the previous task keeps an older response from overwriting a newer one.
     * AsynctaskHelper runs the new task with no parameters.
     */
    private void refresh() {
        if (processo != null) {
            processo.cancel(true);
        }
        processo = new Processo();
        AsynctaskHelper.executeAsyncTask(processo, new Void[0]);
    }

    /**
     * With 2 services and 1 pending item, the list ends with 4 rows. The new adapter is attached
     * before the rows after the first are added, so notifyDataSetChanged is what makes it draw the
     * full list. Finally the progress bar gives way to the content.
     */
    private void fillFields() {

        // Clearing first keeps repeated refreshes from duplicating rows.
        lista.clear();
        lista.add(autorizacao);

        servicoAdapter = new AutorizacaoDetalheAdapter(lista, tipoServicoList, statusList, statusPendenciaList, tipoServicoTitulo, autorizacao);
        recyclerView.setAdapter(servicoAdapter);

        if (autorizacao.getServicos() != null && !autorizacao.getServicos().isEmpty()) {
            for (ServicoTO servico : autorizacao.getServicos()) {
                lista.add(servico);
            }
        }
        if (autorizacao.getPendencias() != null && !autorizacao.getPendencias().isEmpty()) {
            for (PendenciaTO pendencia : autorizacao.getPendencias()) {
                lista.add(pendencia);
            }
        }
        servicoAdapter.notifyDataSetChanged();
        progress.setVisibility(View.GONE);
        mainContent.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the detail. True means a response was received and parsed; false means offline or
     * any exception.
     */
    public class Processo extends AsyncTask<Void, String, Boolean> {

        private RetornoListaComCriticaGenericWS<AutorizacaoTO, CriticaTO> retornoWS;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the request, so the content stays hidden while loading.
            progress.setVisibility(View.VISIBLE);
            mainContent.setVisibility(View.GONE);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // Offline skips the request and returns false, which leads to the retry dialog.
                if (FragmentExtended.isOnline(getContext())) {
                    try {
                        ObjectMapper mapper = ProcessoConfiguracao.mapper;
                        JavaType javaType = mapper.getTypeFactory().constructParametricType(RetornoListaComCriticaGenericWS.class,
                                AutorizacaoTO.class, CriticaTO.class);

                        GrupoFamiliaDAO grupoFamiliaDAO = new GrupoFamiliaDAO(getContext());
                        // The logged-in member's login record supplies the matricula for both
                        // chave_beneficiario and x_matricula, plus the internal system id and the
                        // login.
                        GrupoFamiliaTO grupoFamiliaTO = grupoFamiliaDAO.findLogado();

                        String idOperadora = customizacaoCliente.getIdOperadora();

                        Map<String, String> params = new HashMap<>();
                        params.put("id_operadora", idOperadora);
                        params.put("id_solicitacao", autorizacao.getId());
                        params.put("chave_beneficiario", grupoFamiliaTO.getLoginTO().getMATRI());
                        params.put("x_matricula", grupoFamiliaTO.getLoginTO().getMATRI());
                        params.put("x_id_sistema_interno", grupoFamiliaTO.getLoginTO().getID_SISTEMA_INTERNO());
                        params.put("x_login", grupoFamiliaTO.getLoginTO().getLOGIN());

                        String url = customizacaoCliente.getUrlBaseAutorizacao() + "solicitacao/detalhe";
                        RequestHelper requestHelper = new RequestHelper(getContext());
                        // Sent as a GET with the params map, tagged with TAG.
                        String json = requestHelper.get(TAG, url, params);
                        retornoWS = mapper.readValue(json, javaType);
                        return true;
                    } catch (UnknownHostException e1) {
                        LogHelper.log(e1);
                    }
                }
            } catch (Exception e) {
                LogHelper.log(e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!isCancelled()) {
                if (!result) {
                    AlertAndroid.showRetryDialog(getActivity(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            refresh();
                        }
                    });
                } else if (retornoWS != null && !retornoWS.getStatus()) {
                    // On critiques fillFields is not reached, so the progress bar stays up and the
                    // content stays hidden.
                    AlertAndroid.showCriticaDialog(getContext(), retornoWS.getCriticaList());
                } else {

                    // The first data entry becomes the shown authorization, keeping the status
                    // read from it. With no data, the authorization from the arguments is shown as
                    // passed in.
                    if (retornoWS.getData() != null && !retornoWS.getData().isEmpty()) {
                        int status = retornoWS.getData().get(0).getStatus();
                        autorizacao = retornoWS.getData().get(0);
                        autorizacao.setStatus(status);
                    }

                    if (autorizacao != null) {
                        fillFields();
                    }
                }
            }
        }
    }
}
