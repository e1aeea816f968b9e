/*
 * Shows the final step of an authorization request. The embedded fragment posts the collected
 * request to the authorization service, then shows one of three outcomes: the returned protocol
 * and date, a retry dialog, or the service's critique messages. The activity hands its intent
 * extras to the fragment as arguments. The fragment reads the family member, service type,
 * attachments and free text from them before building the request. An AsyncTask sends the request,
 * and the parsed response it keeps between the background and UI threads decides which outcome is
 * shown. Back and the screen's button both return to the authorization list.
 */
package br.com.lannevio.saobernardo.autorizacao;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.FragmentExtended;
import br.com.lannevio.autorizacao.AutorizacaoActivity;
import br.com.lannevio.configuracao.ProcessoConfiguracao;
import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.saobernardo.autorizacao.to.TipoServicoTO;
import br.com.lannevio.selecionaarquivo.ArquivoTO;
import br.com.lannevio.to.CriticaTO;
import br.com.lannevio.to.GrupoFamiliaTO;
import br.com.lannevio.to.UsuarioTO;
import br.com.lannevio.util.AlertAndroid;
import br.com.lannevio.util.AnalyticsHelper;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.HasDescription;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.RequestHelper;
import br.com.lannevio.util.RetornoListaComCriticaGenericWS;
import br.com.tcsistemas.common.date.DataHelper;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.bradebex.mobile.R;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConclusaoInclusaoActivity extends ContainerFragActivity {


    @Override
    public String getActivityTitle() {
        return getString(R.string.concluido);
    }

    @Override
    public Fragment getFragment() {
        Fragment frag = new ConclusaoFragment();
        // The fragment reads all of its request data from these arguments, so this activity must
        // be started with extras holding them.
        frag.setArguments(getIntent().getExtras());
        return frag;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar returns null when the theme provides no action bar, hence the check
        // before hiding it.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not return to the previous screen; it goes to the authorization list, the same
        // as the screen's button.
        backToList();
    }

    public void backToList() {
        Intent intent = new Intent(this, AutorizacaoActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings an AutorizacaoActivity already in the back stack to the
        // front and closes everything above it, this screen included; without one in the stack a
        // new one is started.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Reads the request data from its arguments, sends it as soon as its first view is created,
     * and fills protocol and date from the response.
     */
    public static class ConclusaoFragment extends FragmentExtended {

        /**
         * Free text from the AutorizacaoTO argument, sent as the request's observacao.
         */
        private String resposta;
        private TextView protocolo;
        private TextView data;
        private View progress;
        private View contentView;
        /**
         * The running or finished request. It survives view recreation because the fragment is
         * retained, and it is replaced on each retry.
         */
        private Processo processo;
        private GrupoFamiliaTO grupoFamiliaTO;
        private TipoServicoTO tipoServicoTO;
        private View button;
        /**
         * Passed to RequestHelper as the tag of the POST request.
         */
        private static String TAG = "IncluirPedidoAutorizacao";
        private CustomizacaoCliente customizacaoCliente;
        private LinearLayout mLinearProtocolo;
        /**
         * Attachments whose uploaded names go out as documentos_exigidos entries; null or empty
         * sends none.
         */
        private List<ArquivoTO> anexos;


        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            customizacaoCliente = new CustomizacaoCliente(getActivity());
            View view = inflater.inflate(R.layout.ly_atualizacao_conclusao, null, false);
            new AnalyticsHelper(getActivity()).trackScreen("Conclusão Solicitação Autorização");
            // A missing key yields null here. A null grupoFamiliaTO or tipoServicoTO makes the
            // background request throw, which ends in the retry dialog.
            grupoFamiliaTO = (GrupoFamiliaTO) getArguments().getSerializable("GrupoFamiliaTOParam");
            tipoServicoTO = (TipoServicoTO) getArguments().getSerializable("TipoServicoTO");
            anexos = (List<ArquivoTO>) getArguments().getSerializable("AnexoTO");
            resposta = getArguments().getString("AutorizacaoTO");

            // The view fields are reassigned for every new view, so a task that finishes later
            // writes into the current views, not discarded ones.
            protocolo = view.findViewById(R.id.textview_protocolo);
            data = view.findViewById(R.id.textview_data);
            progress = view.findViewById(com.bradebex.saobernardo.R.id.progress);
            contentView = view.findViewById(R.id.main_content);
            mLinearProtocolo = view.findViewById(R.id.linear_protocolo);
            mLinearProtocolo.setVisibility(View.GONE);
            button = view.findViewById(R.id.button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ConclusaoInclusaoActivity) getActivity()).backToList();
                }
            });

            // The fragment outlives a recreated activity, so the request is posted for its first
            // view only; a later view shows the outcome of that same request.
            setRetainInstance(true);
            // First view of this fragment instance: start the request.
            if (processo == null) {
                refresh();
            } else if (processo.getStatus() == AsyncTask.Status.FINISHED) {
                try {
                    processo.onPostExecute(processo.get());
                } catch (Exception e) {
                    LogHelper.log(e);
                }
            }
            return view;
        }

        /**
         * Cancels any previous task before starting a new one, so only the newest request can
         * update the screen. The thread pool executor runs it instead of AsyncTask's default
         * serial executor.
         */
        protected void refresh() {
            if (processo != null) {
                processo.cancel(true);
            }
            processo = new Processo();
            processo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        /**
         * Without a result or protocol the protocol text is hidden; without a date the date text
         * keeps its layout value. For example, protocol 12345 is shown as #12345.
         */
        private void fillFields(ConclusaoInclusaoActivity.Retorno retorno, Date date) {
            if (retorno == null || retorno.getProtocolo() == null) {
                protocolo.setVisibility(View.GONE);
            } else {
                protocolo.setText("#" + retorno.getProtocolo());
            }
            if (date != null) {
                data.setText(getString(R.string.data_solicitacao__, DataHelper.format(date)));
            }

        }

        /**
         * Same steps as refresh; called from the offline retry dialog.
         */
        private void enviarSolicitacao() {

            if (processo != null) {
                processo.cancel(true);
            }
            processo = new Processo();
            processo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }

        /**
         * Posts the request in the background. True means a response was received and parsed;
         * false means offline or any exception. The parsed response stays in retornoWS for
         * onPostExecute.
         */
        public class Processo extends AsyncTask<String, String, Boolean> {

            private RetornoListaComCriticaGenericWS<ConclusaoInclusaoActivity.Retorno, CriticaTO> retornoWS;

            @Override
            protected Boolean doInBackground(String... strings) {
                try {

                    // When offline, no request is made: a retry dialog that re-sends through
                    // enviarSolicitacao is requested, and the task returns false.
                    if (FragmentExtended.isOnline(getContext())) {
                        try {
                            ObjectMapper mapper = ProcessoConfiguracao.mapper;
                            // The parametric type tells Jackson the generic types of
                            // RetornoListaComCriticaGenericWS. Without it, the data and critique
                            // lists would be read as plain maps instead of Retorno and CriticaTO.
                            JavaType javaType = mapper.getTypeFactory().constructParametricType(RetornoListaComCriticaGenericWS.class,
                                    ConclusaoInclusaoActivity.Retorno.class, CriticaTO.class);

                            // The logged-in user's registration is the beneficiary key, while the
                            // chosen family member's registration is the patient key.
                            UsuarioTO usuarioTO = new UsuarioDAO(getContext()).findUsuario();
                            String idOperadora = customizacaoCliente.getIdOperadora();
                            Map<String, String> params = new HashMap<>();
                            params.put("id_operadora", idOperadora);
                            params.put("chave_beneficiario", usuarioTO.getMatricula());
                            params.put("chave_paciente", grupoFamiliaTO.getMatricula());
                            params.put("id_tipo_servico", String.valueOf(tipoServicoTO.getId()));
                            params.put("observacao", resposta);


                            if (anexos != null && !anexos.isEmpty()) {
                                // Keys are indexed from 0. Two attachments give
                                // documentos_exigidos[0][url] and documentos_exigidos[1][url],
                                // each holding that attachment's getNomeEnviado value.
                                int i = 0;
                                for (ArquivoTO anexo : anexos) {
                                    String nome = "documentos_exigidos[" + i + "][url]";
                                    params.put(nome, String.valueOf(anexo.getNomeEnviado()));
                                    i++;
                                }
                            }

                            // The path is appended directly to the base URL, so that base must end
                            // with a separator.
                            String url = customizacaoCliente.getUrlBaseAutorizacao() + "solicitacao/incluir";
                            RequestHelper requestHelper = new RequestHelper(getContext());
                            String json = requestHelper.post(TAG, url, params);

                            // Any network or parse exception is caught below and turns into false.
                            retornoWS = mapper.readValue(json, javaType);
                            return true;

                        } catch (Exception e) {
                            LogHelper.log(e);

                        }
                    } else {
                        AlertAndroid.showRetryDialog((ListaTiposActivity) getContext(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                enviarSolicitacao();
                            }
                        });
                    }
                } catch (Exception e) {
                    LogHelper.log(e);
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // A cancelled task shows nothing, including when its result is replayed from
                // onCreateView.
                if (!isCancelled()) {
                    // False: offer a retry that starts a fresh request through refresh.
                    if (!result) {
                        AlertAndroid.showRetryDialog(getActivity(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                refresh();
                            }
                        });
                    } else if (retornoWS != null && !retornoWS.getStatus()) {
                        String msgCritica = "";
                        if (retornoWS.getCriticaList() != null && retornoWS.getCriticaList().size() > 0) {
                            // Each description is followed by a line break, so critiques A and B
                            // give A, newline, B, newline. A null or empty list gives an empty
                            // message.
                            for (HasDescription msg : retornoWS.getCriticaList()) {
                                msgCritica = msgCritica + msg.getDescricao() + "\n";
                            }
                        }
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext(), R.style.accentThemeColorDialogTheme);
                        // The dialog cannot be cancelled, so OK is the only way out. OK restarts
                        // the authorization list with CLEAR_TASK and NEW_TASK, dropping this whole
                        // request flow from the back stack, and then finishes this activity.
                        alertDialogBuilder.setCancelable(false)
                                .setTitle(R.string.atencao)
                                .setMessage(msgCritica)
                                .setPositiveButton(R.string.ok, (dialog, id) -> {
                                    Intent i = new Intent(getContext(), AutorizacaoActivity.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getContext().startActivity(i);
                                    getActivity().finish();
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    } else {
                        // Success: swap the progress bar for the content.
                        progress.setVisibility(View.GONE);
                        contentView.setVisibility(View.VISIBLE);
                        // A null parsed body hides the protocol and leaves the date text
                        // unchanged.
                        if (retornoWS == null) {
                            fillFields(null, null);
                        } else {
                            // Only the first data entry is displayed; without one the protocol is
                            // hidden. dtRetorno supplies the request date.
                            fillFields(retornoWS.getData() != null && !retornoWS.getData().isEmpty() ? retornoWS.getData().get(0) : null, retornoWS.getDtRetorno());
                        }
                    }
                }
            }
        }
    }

    /**
     * Element type of the response's data list. Unknown JSON fields are ignored, and id_protocolo
     * fills protocolo.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Retorno implements Serializable {
        public static final String PARAM = "Retorno";
        private String solicitacao;
        @JsonProperty(value = "id_protocolo")
        private String protocolo;
        private String observacao;

        public String getSolicitacao() {
            return solicitacao;
        }

        public void setSolicitacao(String solicitacao) {
            this.solicitacao = solicitacao;
        }

        public String getProtocolo() {
            return protocolo;
        }

        public void setProtocolo(String protocolo) {
            this.protocolo = protocolo;
        }

        public String getObservacao() {
            return observacao;
        }

        public void setObservacao(String observacao) {
            this.observacao = observacao;
        }
    }
}
