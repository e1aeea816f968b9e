/*
 * Shows one pending item of an authorization request as a chat of auditor texts and user replies,
 * and lets the user answer it with text and attached files. The activity hands its intent extras
 * to Frag, which first loads configuration with ProcessoConfig; only when that succeeds does
 * refresh run Processo, which fetches the pending item's detail and fills the list through
 * fillFields. Sending goes through ProcessoEnviar, which posts the reply and the uploaded file
 * names and then closes or replaces the screen. The tasks share fragment fields such as
 * configuracaoTO, anexos, pendenciaTO and autorizacaoTO; each task cancels its earlier instance
 * before a new one starts, and onDestroy cancels all three.
 */
package br.com.lannevio.saobernardo.autorizacao;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.FragmentExtended;
import br.com.lannevio.configuracao.ProcessoConfiguracao;
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO;
import br.com.lannevio.saobernardo.autorizacao.to.AutorizacaoStatusTO;
import br.com.lannevio.saobernardo.autorizacao.to.AutorizacaoTO;
import br.com.lannevio.saobernardo.autorizacao.to.ConfiguracaoTO;
import br.com.lannevio.saobernardo.autorizacao.to.PendenciaTO;
import br.com.lannevio.selecionaarquivo.SendActivity;
import br.com.lannevio.selecionaarquivo.SendArquivoConfig;
import br.com.lannevio.to.CriticaTO;
import br.com.lannevio.to.GrupoFamiliaTO;
import br.com.lannevio.util.AlertAndroid;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.RequestHelper;
import br.com.lannevio.util.RetornoListaComCriticaGenericWS;
import br.com.lannevio.util.widget.ListFragmentBase;
import br.com.tcsistemas.common.string.StringHelper;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.bradebex.mobile.R;

import java.io.Serializable;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_OK;
import static android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP;

/**
 * Hosts Frag; the fragment does all loading, display and sending.
 */
public class ResolucaoPendenciaActivity extends ContainerFragActivity{
    private final static String TAG = "ResolucaoPendencia";

    @Override
    public Fragment getFragment() {
        Fragment frag = new Frag();

        // Falls back to an empty Bundle so setArguments always gets one, but Frag dereferences the
        // PendenciaTO, AutorizacaoTO and AutorizacaoStatusTO extras in onCreateView, so a bare
        // bundle fails there.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle == null){
            bundle = new Bundle();
        }

        frag.setArguments(bundle);

        return frag;
    }

    @Override
    public String getActivityTitle() {
        return "Pendência";
    }

    /**
     * Attachment inside an interaction as returned by pendenciaDetalhe; ignoreUnknown lets the
     * response carry extra keys without failing deserialization.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ArquivoTO {
        @JsonProperty("descricao_do_anexo")
        private String descricao;
        @JsonProperty("tipo_arquivo")
        private String tipo;
        /**
         * Has no JsonProperty, so it binds under the JSON key matching its property name, tamanho.
         */
        private String tamanho;
        @JsonProperty("url_publica")
        private String url;


        public String getDescricao() {
            return descricao;
        }

        public void setDescricao(String descricao) {
            this.descricao = descricao;
        }

        public String getTipo() {
            return tipo;
        }

        public void setTipo(String tipo) {
            this.tipo = tipo;
        }

        public String getTamanho() {
            return tamanho;
        }

        public void setTamanho(String tamanho) {
            this.tamanho = tamanho;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * One exchange of the chat: the auditor's text, the user's answer and its attachments, as
     * rendered by ListaChatPendenciasAdapter.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class InteracaoTO {
        @JsonProperty("id_interacao")
        private String idInteracao;
        @JsonProperty("texto_do_auditor")
        private String textoAuditor;
        @JsonProperty("resposta_do_usuario")
        private String respostaUsuario;
        @JsonProperty("arquivos_anexos")
        private List<ArquivoTO> arquivos;

        public String getIdInteracao() {
            return idInteracao;
        }

        public void setIdInteracao(String idInteracao) {
            this.idInteracao = idInteracao;
        }

        public String getTextoAuditor() {
            return textoAuditor;
        }

        public void setTextoAuditor(String textoAuditor) {
            this.textoAuditor = textoAuditor;
        }

        public String getRespostaUsuario() {
            return respostaUsuario;
        }

        public void setRespostaUsuario(String respostaUsuario) {
            this.respostaUsuario = respostaUsuario;
        }

        public List<ArquivoTO> getArquivos() {
            return arquivos;
        }

        public void setArquivos(List<ArquivoTO> arquivos) {
            this.arquivos = arquivos;
        }
    }

    /**
     * Item in the data list of the solicitacao/pendenciaDetalhe response. Its interactions feed the chat list.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DetalhePendenciaTO {
        @JsonProperty("id_pendencia")
        private String idPendencia;
        @JsonProperty("interacoes")
        private List<InteracaoTO> interacoes;

        public String getIdPendencia() {
            return idPendencia;
        }

        public void setIdPendencia(String idPendencia) {
            this.idPendencia = idPendencia;
        }

        public List<InteracaoTO> getInteracoes() {
            return interacoes;
        }

        public void setInteracoes(List<InteracaoTO> interacoes) {
            this.interacoes = interacoes;
        }
    }

    public static class Frag extends ListFragmentBase {
        /**
         * Request code for the file picker; onActivityResult only handles results carrying this
         * code and passes others to super.
         */
        private static int RESULT_ARQUIVO = 1;
        private TextView status;
        private EditText resposta;
        private ImageButton btnIncluirArquivo;
        private ConfiguracaoTO configuracaoTO;
        private TextView textoAdicioneImagens;
        private  RecyclerView listaImagens;
        private AutorizacaoStatusTO statusTO;
        /**
         * The same list instance is handed to imagensAdapter, sent to SendActivity as the initial
         * files, refilled from its result and read by ProcessoEnviar, whose nomeEnviado values
         * become the posted attachment URLs.
         */
        private List<br.com.lannevio.selecionaarquivo.ArquivoTO> anexos = new ArrayList<>();
        private CustomizacaoCliente customizacaoCliente;
        private PendenciaTO pendenciaTO;
        private AutorizacaoTO autorizacaoTO;
        /**
         * Permission request code; onRequestPermissionsResult matches it to resume opening the
         * file picker.
         */
        private int REQUEST_IMAGE = 100;
        private ProcessoConfig processoConfig;
        private DetalhePendenciaTO detalhePendenciaTO;
        /**
         * Only set when the detail has a non-empty interaction list; otherwise it stays at its
         * previous value and fillFields skips building the chat adapter.
         */
        private List<InteracaoTO> interacoes;
        private ListaChatPendenciasAdapter adapter;
        private List<AutorizacaoStatusTO> listaStatus;
        private ListaImagemResolucaoPendenciaAdapter imagensAdapter;
        private ProcessoEnviar processoEnviar;
        private Processo processo;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            init(inflater);
            customizacaoCliente = new CustomizacaoCliente(getContext());

            // Keeps the keyboard hidden when the screen opens, even though the reply field is on
            // it.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            pendenciaTO = (PendenciaTO) getArguments().getSerializable("PendenciaTO");
            autorizacaoTO = getArguments().getParcelable("AutorizacaoTO");
            listaStatus = (List<AutorizacaoStatusTO>) getArguments().getSerializable("AutorizacaoStatusTO");

            // Horizontal strip of attachment thumbnails under the reply field.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            listaImagens = mainView.findViewById(R.id.lista_imagens);
            listaImagens.setLayoutManager(layoutManager);
            listaImagens.setItemAnimator(new DefaultItemAnimator());

            textoAdicioneImagens = mainView.findViewById(R.id.textview_enviar_imagens);
            // The adapter is built here but attached to listaImagens only in onActivityResult,
            // once the picker returns files.
            imagensAdapter = new ListaImagemResolucaoPendenciaAdapter(getContext(),anexos, true, textoAdicioneImagens);

            // Looks up, with a probe built from the pendency's status code, the matching entry in
            // listaStatus, which carries the description. The code must be present in the list:
            // indexOf returns -1 otherwise and get then throws.
            statusTO = listaStatus.get(listaStatus.indexOf(new AutorizacaoStatusTO(pendenciaTO.getStatus())));

            resposta = mainView.findViewById(R.id.resposta);
            btnIncluirArquivo = mainView.findViewById(R.id.btn_camera);

            listView.setBackgroundColor(getResources().getColor(R.color.bg_dark));
            listView.setDivider(null);

            btnIncluirArquivo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // From Android 6 the storage permission is asked for at run time; the picker
                    // opens right away only when it is already granted, otherwise
                    // onRequestPermissionsResult opens it later.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //Android >= 6
                        int permissionCheck = getActivity().checkSelfPermission(WRITE_EXTERNAL_STORAGE);
                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE}, REQUEST_IMAGE);
                        } else {
                            startSendActivity();
                        }
                    } else {
                        startSendActivity();
                    }
                }
            });

            // Starts the configuration load; the pending detail is fetched only after this
            // succeeds, from ProcessoConfig.onPostExecute.
            configuracao();

            // Makes the fragment contribute menu_enviar, whose item triggers validation and
            // sending.
            setHasOptionsMenu(true);

            return mainView;
        }


        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            if (requestCode == REQUEST_IMAGE) {
                // A denial or an empty result array leaves the screen as it is, with no message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSendActivity();
                }
            }
        }

        /**
         * Builds the picker settings from the bucket data in configuracaoTO, so it relies on
         * ProcessoConfig having stored a configuration first.
         */
        private void startSendActivity() {
            SendArquivoConfig sendArquivoConfig = new SendArquivoConfig("com.bradebex.saobernardo");
            sendArquivoConfig.setIdentityPoolId(configuracaoTO.getBucketS3().getPoolId());
            sendArquivoConfig.setBucketName(configuracaoTO.getBucketS3().getNome());
            sendArquivoConfig.setPoolRegion(configuracaoTO.getBucketS3().getPoolRegionId());
            sendArquivoConfig.setRegionName(configuracaoTO.getBucketS3().getRegiao());
            sendArquivoConfig.setWarningText(getString(R.string.selecionar_imagem_documento));
            sendArquivoConfig.setEmptyText(getString(R.string.nenhum_arquivo_enviado));
            sendArquivoConfig.setObrigatorio(false);
            // The cast holds because anexos is created as an ArrayList and is only cleared and
            // refilled, never replaced.
            sendArquivoConfig.setArquivosIniciais((ArrayList<br.com.lannevio.selecionaarquivo.ArquivoTO>) anexos);

            Intent it = new Intent(getActivity(), SendActivity.class);
            it.putExtra("br.com.lannevio.sendarquivo.param", sendArquivoConfig);
            startActivityForResult(it, RESULT_ARQUIVO);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The picker's list replaces the current attachments only when it is non-null and
            // non-empty; an empty return keeps the earlier ones.
            if (resultCode == RESULT_OK && requestCode == RESULT_ARQUIVO) {
                List<br.com.lannevio.selecionaarquivo.ArquivoTO> arquivos = (ArrayList<br.com.lannevio.selecionaarquivo.ArquivoTO>) data.getSerializableExtra("br.com.lannevio.sendarquivo.retornoparam");

                if (arquivos != null && arquivos.size() > 0) {
                    anexos.clear();
                    anexos.addAll(arquivos);
                    imagensAdapter.setAnexos(anexos);
                    listaImagens.setAdapter(imagensAdapter);

                    textoAdicioneImagens.setVisibility(View.GONE);
                    listaImagens.setVisibility(View.VISIBLE);
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }

        /**
         * Cancels any running configuration task first; the retry dialog of ProcessoConfig calls
         * this method again.
         */
        protected void configuracao() {
            if (processoConfig != null) {
                processoConfig.cancel(true);
            }

            processoConfig = new ProcessoConfig(getContext());
            processoConfig.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        protected void refresh() {
            // Hides the content, the reply box and the status while the progress view shows;
            // fillFields makes them visible again once the detail arrives.
            hideAll();
            mainView.findViewById(R.id.layout_balao_resposta).setVisibility(View.GONE);
            mainView.findViewById(R.id.textview_status).setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);

            if (processo != null) {
                processo.cancel(true);
            }

            processo = new Processo();
            processo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        /**
         * cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so no dialog or
         * view update runs for a destroyed fragment.
         */
        @Override
        public void onDestroy() {
            super.onDestroy();

            if (processo != null) {
                processo.cancel(true);
            }

            if (processoConfig != null) {
                processoConfig.cancel(true);
            }

            if (processoEnviar != null) {
                processoEnviar.cancel(true);
            }
        }

        /**
         * With no interactions the list keeps whatever adapter it had and the status text is not
         * set here, yet the list, reply box and status views are still shown.
         */
        private void fillFields() {
            if (interacoes != null && !interacoes.isEmpty()) {

                adapter = new ListaChatPendenciasAdapter(getContext(), interacoes);

                status = mainView.findViewById(R.id.textview_status);
                status.setText(statusTO.getDescricao());

                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

            showListview();
            mainView.findViewById(R.id.layout_balao_resposta).setVisibility(View.VISIBLE);
            mainView.findViewById(R.id.textview_status).setVisibility(View.VISIBLE);

            if (interacoes != null && !interacoes.isEmpty()) {
                // Scrolls to the newest message: with 5 interactions it scrolls to position 4.
                listView.smoothScrollToPosition(interacoes.size() - 1);
            }
        }

        @Override
        public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(R.menu.menu_enviar, menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            if (item.getItemId() == R.id.menu_enviar) {
                // Checks run in order: a blank reply when an observation is required is reported
                // first, so with both reply and files missing only the reply message appears.
                if (StringHelper.isBlank(resposta.getText().toString()) && pendenciaTO.isExigeObservacao()) {
                    AlertAndroid.showCriticaDialog(getContext(), R.string.msg_validacao_resposta);
                } else if (anexos.isEmpty() && pendenciaTO.isExigeAnexo()) {
                    // The message for missing attachments comes from the pending item's own
                    // validation data, not from a string resource.
                    AlertAndroid.showCriticaDialog(getContext(), pendenciaTO.getValidacao().getMensagem());
                } else {
                    enviarInteracao();
                }

                return true;
            }

            return super.onOptionsItemSelected(item);
        }

        private void enviarInteracao() {
            if (processoEnviar != null) {
                processoEnviar.cancel(true);
            }

            // Captures the reply text at send time; the retry dialog calls enviarInteracao again,
            // which reads the field anew.
            processoEnviar = new ProcessoEnviar(resposta.getText().toString());
            processoEnviar.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        protected int getLayout() {
            return R.layout.ly_autorizacao_resolucao_pendencia;
        }

        /**
         * Loads the configuration and stores its first item in configuracaoTO; retornoWS comes
         * from ProcessoConfiguracaoAutorizacao.
         */
        public class ProcessoConfig extends ProcessoConfiguracaoAutorizacao {
            public ProcessoConfig(Context context) {
                super(context);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (!isCancelled()) {
                    // A false result means the call did not complete, so a retry dialog restarts
                    // the load through configuracao.
                    if (!result) {
                        AlertAndroid.showRetryDialog(Frag.this.getActivity(),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        Frag.this.configuracao();
                                    }
                                });
                    } else {
                        // A service status of false shows its criticas; otherwise the first
                        // configuration item is kept and the detail load starts, while an empty
                        // data list leaves the screen waiting.
                        if (retornoWS != null && !retornoWS.getStatus()) {
                            AlertAndroid.showCriticaDialog(Frag.this.getContext(), retornoWS.getCriticaList());
                        } else {
                            if (retornoWS.getData() != null && !retornoWS.getData().isEmpty()) {
                                Frag.this.configuracaoTO = retornoWS.getData().get(0);
                                Frag.this.refresh();
                            }
                        }
                    }
                }
            }
        }

        /**
         * Fetches the pending item's detail with a GET to solicitacao/pendenciaDetalhe and hands
         * its interactions to fillFields.
         */
        public class Processo extends AsyncTask<String, String, Boolean> {
            private RetornoListaComCriticaGenericWS<DetalhePendenciaTO, CriticaTO> retornoWS;

            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    // Offline, the method falls through and returns false, which shows the retry
                    // dialog.
                    if (FragmentExtended.isOnline(getContext())) {
                        try {
                            ObjectMapper mapper = ProcessoConfiguracao.mapper;
                            JavaType type = mapper.getTypeFactory().constructParametricType(RetornoListaComCriticaGenericWS.class, DetalhePendenciaTO.class, CriticaTO.class);

                            GrupoFamiliaDAO grupoFamiliaDAO = new GrupoFamiliaDAO(getContext());
                            GrupoFamiliaTO grupoFamiliaTO = grupoFamiliaDAO.findLogado();

                            String idOperadora = customizacaoCliente.getIdOperadora();
                            Map<String, String> parameters = new HashMap<>();
                            parameters.put("id_operadora", idOperadora);
                            parameters.put("id_pendencia", String.valueOf(pendenciaTO.getId()));
                            parameters.put("id_solicitacao", autorizacaoTO.getId());
                            // The beneficiary and patient keys both carry the logged-in member's
                            // MATRI value.
                            parameters.put("chave_beneficiario", grupoFamiliaTO.getLoginTO().getMATRI());
                            parameters.put("chave_paciente", grupoFamiliaTO.getLoginTO().getMATRI());

                            String endPoint = customizacaoCliente.getUrlBaseAutorizacao() + "solicitacao/pendenciaDetalhe";
                            RequestHelper requestHelper = new RequestHelper(getContext());
                            String json = requestHelper.get(TAG, endPoint, parameters);
                            retornoWS = mapper.readValue(json, type);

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
                if (!isCancelled()) {
                    if (!result) {
                        AlertAndroid.showRetryDialog(getActivity(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                refresh();
                            }
                        });
                    } else {
                        // The status flag decides between showing the service's criticas and
                        // filling the screen.
                        if (retornoWS != null && !retornoWS.getStatus()) {
                            AlertAndroid.showCriticaDialog(getContext(), retornoWS.getCriticaList());
                        } else {
                            // Only the first data item is used, and neither field is cleared
                            // beforehand, so a refresh with empty data keeps the earlier detail
                            // and interactions on screen.
                            if (retornoWS.getData() != null && !retornoWS.getData().isEmpty()) {
                                detalhePendenciaTO = retornoWS.getData().get(0);
                            }

                            if (detalhePendenciaTO != null && detalhePendenciaTO.getInteracoes() != null && !detalhePendenciaTO.getInteracoes().isEmpty()) {
                                interacoes = detalhePendenciaTO.getInteracoes();
                            }

                            fillFields();
                        }
                    }
                }
            }
        }

        /**
         * Posts the reply to solicitacao/editar as form-style indexed keys; the parsed response is
         * only checked for its status and criticas.
         */
        public class ProcessoEnviar extends AsyncTask<String, String, Boolean> {
            private RetornoListaComCriticaGenericWS<DetalhePendenciaTO, CriticaTO> retornoWS;
            
            private String mResposta;

            public ProcessoEnviar(String resposta){
                mResposta = resposta;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    if (FragmentExtended.isOnline(getContext())) {
                        try {
                            ObjectMapper mapper = ProcessoConfiguracao.mapper;
                            JavaType type = mapper.getTypeFactory().constructParametricType(RetornoListaComCriticaGenericWS.class, DetalhePendenciaTO.class, CriticaTO.class);

                            Map<String, String> parameters = new HashMap<>();
                            parameters.put("id_solicitacao", autorizacaoTO.getId());

                            parameters.put("pendencias[0][id_pendencia]", String.valueOf(pendenciaTO.getId()));
                            parameters.put("pendencias[0][resposta_do_usuario]", String.valueOf(mResposta));

                            // Attachment keys are numbered from zero: with two files it sends
                            // pendencias[0][arquivos_anexos][0][url] and [1][url], each holding
                            // the file's uploaded name.
                            int i = 0;
                            for (br.com.lannevio.selecionaarquivo.ArquivoTO arquivo: anexos) {
                                parameters.put("pendencias[0][arquivos_anexos][" + i + "][url]", arquivo.getNomeEnviado());
                                i++;
                            }

                            String endPoint = customizacaoCliente.getUrlBaseAutorizacao() + "solicitacao/editar";
                            RequestHelper requestHelper = new RequestHelper(getContext());
                            String json = requestHelper.post(TAG, endPoint, parameters);
                            retornoWS = mapper.readValue(json, type);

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
                if (!isCancelled()) {
                    if (!result) {
                        AlertAndroid.showRetryDialog(getActivity(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                enviarInteracao();
                            }
                        });
                    } else {
                        if (retornoWS != null && !retornoWS.getStatus()) {
                            AlertAndroid.showCriticaDialog(getContext(), retornoWS.getCriticaList());
                        } else {
                            // When the flag is present and true, the pending list screen is
                            // restarted with the same request and statuses, clearing the screens
                            // above it; present but false leaves this screen open; absent simply
                            // closes it.
                            if(getArguments().containsKey("PendenciaTO_From_Detalhes")){
                                if(getArguments().getBoolean("PendenciaTO_From_Detalhes")){
                                    Intent it = new Intent(getContext(), ListarPendenciasActivity.class);
                                    it.putExtra("AutorizacaoTO", (Parcelable) autorizacaoTO);
                                    it.putExtra("AutorizacaoStatusTO", (Serializable) listaStatus);
                                    it.setFlags(FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(it);
                                    getActivity().finish();
                                }
                            }
                            else{
                                getActivity().finish();
                            }
                        }
                    }
                }
            }
        }
    }
}
