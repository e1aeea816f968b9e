/*
 * Lets the user answer a document request with a text reply and attached images, then posts both
 * to the authorization service. The hosting activity hands its intent extras to Frag, which reads
 * the DocumentoTO and AutorizacaoTO from them and shows the document title as a single chat
 * bubble. Frag also starts ProcessoConfig to load the upload settings into configuracaoTO. The
 * camera button or the prompt text opens SendActivity built from those settings, after the storage
 * permission on Android M and later, and the files it returns replace anexos. The send menu item
 * runs Processo, which posts the reply and files to solicitacao/editar and, on success, returns
 * the DocumentoTO to the caller with RESULT_OK.
 */
package br.com.lannevio.saobernardo.autorizacao;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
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
import br.com.lannevio.saobernardo.autorizacao.to.AutorizacaoTO;
import br.com.lannevio.saobernardo.autorizacao.to.ConfiguracaoTO;
import br.com.lannevio.saobernardo.autorizacao.to.DocumentoTO;
import br.com.lannevio.selecionaarquivo.ArquivoTO;
import br.com.lannevio.selecionaarquivo.SendActivity;
import br.com.lannevio.selecionaarquivo.SendArquivoConfig;
import br.com.lannevio.to.CriticaTO;
import br.com.lannevio.util.AlertAndroid;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.RequestHelper;
import br.com.lannevio.util.RetornoListaComCriticaGenericWS;
import br.com.lannevio.util.widget.ListFragmentBase;
import br.com.tcsistemas.common.string.StringHelper;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.bradebex.mobile.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PedidoInicialActivity extends ContainerFragActivity {

    private static final String TAG = "PedidoInicial";


    /**
     * Passes the launching intent's extras to the fragment, or an empty Bundle when there are
     * none, so getArguments() in Frag is never null; Frag still needs the DocumentoTO and
     * AutorizacaoTO keys inside it.
     */
    @Override
    public Fragment getFragment() {
        PedidoInicialActivity.Frag f = new PedidoInicialActivity.Frag();
        Bundle params = getIntent().getExtras();
        if (params == null) {
            params = new Bundle();
        }
        f.setArguments(params);
        return f;
    }

    @Override
    public String getActivityTitle() {
        return "Pedido inicial";
    }

    /**
     * Holds the state shared by the UI callbacks and the two background tasks; every task callback
     * runs on the main thread, so the fields are read and written there.
     */
    public static class Frag extends ListFragmentBase {

        private RecyclerView listaImagens;

        private TextView textoAdicioneImagens;
        private EditText resposta;
        private AutorizacaoTO autorizacaoTO;
        private ConfiguracaoTO configuracaoTO;

        private CustomizacaoCliente customizacaoCliente;

        /**
         * Attachments currently chosen. They are filled from SendActivity results, handed back to
         * SendActivity as its starting files, and read by Processo to build the
         * documentos_exigidos fields. The list is cleared and refilled in place, so the adapter
         * given this same list sees the changes.
         */
        private List<ArquivoTO> anexos = new ArrayList<>();
        private ListaImagemResolucaoPendenciaAdapter imagensAdapter;

        /**
         * Each task field keeps the latest run so the next run can cancel it first.
         */
        private ProcessoConfig processoConfig;
        private Processo processo;

        /**
         * Request code for the SendActivity result, matched in onActivityResult.
         */
        private static int RESULT_ARQUIVO = 1;
        private ImageButton btnIncluirArquivo;
        private DocumentoTO documentoTO;
        /**
         * Request code for the storage permission prompt, matched in onRequestPermissionsResult.
         */
        private int REQUEST_IMAGE = 100;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            init(inflater);
            customizacaoCliente = new CustomizacaoCliente(getContext());
            // documentoTO must be present: its title is read just below and its id is sent with
            // attachments.
            documentoTO = getArguments().getParcelable("DocumentoTO");
            autorizacaoTO = getArguments().getParcelable("AutorizacaoTO");

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            // Thumbnails scroll sideways in one row.
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            listaImagens = mainView.findViewById(R.id.lista_imagens);
            textoAdicioneImagens = mainView.findViewById(R.id.textview_enviar_imagens);
            resposta = mainView.findViewById(R.id.resposta);
            listaImagens.setLayoutManager(linearLayoutManager);
            listaImagens.setItemAnimator(new DefaultItemAnimator());
            // The adapter is not attached to listaImagens here; onActivityResult attaches it on
            // the first non-empty result from the picker.
            imagensAdapter = new ListaImagemResolucaoPendenciaAdapter(getContext(), anexos, true, textoAdicioneImagens);

            TextView txtStatus = mainView.findViewById(R.id.textview_status);
            txtStatus.setText(R.string.aguardando_resposta_do_beneficiario);
            txtStatus.setVisibility(View.VISIBLE);

            // A single interaction built from the document title fills the chat-style list, so the
            // screen shows what is being asked for.
            List<ResolucaoPendenciaActivity.InteracaoTO> interacaoTOList = new ArrayList<>();
            ResolucaoPendenciaActivity.InteracaoTO interacaoTO = new ResolucaoPendenciaActivity.InteracaoTO();
            interacaoTO.setTextoAuditor(documentoTO.getTitulo());
            interacaoTOList.add(interacaoTO);

            ListaChatPendenciasAdapter adapter = new ListaChatPendenciasAdapter(getContext(), interacaoTOList);
            listView.setAdapter(adapter);
            listView.setBackgroundColor(getResources().getColor(R.color.bg_dark));
            listView.setDivider(null);


            // startSendActivity reads configuracaoTO.getBucketS3(), so it relies on this load
            // having finished with a non-empty result; until then it starts this load again.
            configuracao();

            btnIncluirArquivo  = mainView.findViewById(R.id.btn_camera);

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Runtime permission checks exist only from API 23 (M); on older versions the
                    // permission is granted at install, so the picker opens at once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // The answer arrives in onRequestPermissionsResult under
                            // REQUEST_IMAGE.
                            requestPermissions(
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_IMAGE);
                        }else {
                            startSendActivity();
                        }

                    } else {
                        startSendActivity();
                    }
                }
            };

            btnIncluirArquivo.setOnClickListener(onClickListener);
            textoAdicioneImagens.setOnClickListener(onClickListener);

            // Without this, onCreateOptionsMenu is not called and the send item never appears.
            setHasOptionsMenu(true);

            return mainView;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode == REQUEST_IMAGE) {
                // Continues only when the one permission asked for was granted; a denial, or an
                // interrupted prompt with an empty grantResults, does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSendActivity();
                }
            }
        }

        /**
         * Loads the upload settings. An earlier load is cancelled, since an AsyncTask runs only
         * once and only the newest task's onPostExecute should update configuracaoTO.
         */
        protected void configuracao() {
            if (processoConfig != null) {
                processoConfig.cancel(true);
            }
            processoConfig = new ProcessoConfig(getContext());
            processoConfig.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        /**
         * Opens the file picker configured with the loaded upload settings and the current
         * attachments.
         */
        private void startSendActivity() {
            // With no settings yet it starts another load and returns; nothing calls this method
            // again when that load ends, so the user must tap once more.
            if (configuracaoTO == null) {
                configuracao();
                return;
            }
            SendArquivoConfig sendArquivoConfig = new SendArquivoConfig("com.bradebex.saobernardo");
            // The pool id, bucket name and both regions all come from the bucket in the loaded
            // settings.
            sendArquivoConfig.setIdentityPoolId(configuracaoTO.getBucketS3().getPoolId());
            sendArquivoConfig.setBucketName(configuracaoTO.getBucketS3().getNome());
            sendArquivoConfig.setPoolRegion(configuracaoTO.getBucketS3().getPoolRegionId());
            sendArquivoConfig.setRegionName(configuracaoTO.getBucketS3().getRegiao());
            sendArquivoConfig.setWarningText(getString(R.string.selecionar_imagem_documento));
            sendArquivoConfig.setEmptyText(getString(R.string.nenhum_arquivo_enviado));
            sendArquivoConfig.setObrigatorio(false);
            // Reopening the picker starts from the files already chosen; anexos is created as an
            // ArrayList and only cleared and refilled, so the cast holds.
            sendArquivoConfig.setArquivosIniciais((ArrayList) anexos);
            Intent intent = new Intent(getActivity(), SendActivity.class);
            intent.putExtra("br.com.lannevio.sendarquivo.param", sendArquivoConfig);
            startActivityForResult(intent, RESULT_ARQUIVO);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Other request codes and non-OK results go to the superclass.
            if (resultCode == Activity.RESULT_OK && requestCode == RESULT_ARQUIVO) {
                List<ArquivoTO> arquivos = (ArrayList<ArquivoTO>) data.getSerializableExtra("br.com.lannevio.sendarquivo.retornoparam");
                // A missing or empty list keeps the earlier attachments; only a non-empty result
                // replaces them.
                if (arquivos != null && arquivos.size() > 0) {
                    anexos.clear();
                    anexos.addAll(arquivos);

                    imagensAdapter.setAnexos(anexos);
                    // Attaching the adapter here is what makes the strip show anything; after
                    // that, the prompt text is hidden and the strip shown.
                    listaImagens.setAdapter(imagensAdapter);
                    textoAdicioneImagens.setVisibility(View.GONE);
                    listaImagens.setVisibility(View.VISIBLE);
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(R.menu.menu_enviar, menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == R.id.menu_enviar) {
                // Sending needs a non-blank reply or at least one attachment; for example, a blank
                // reply with two images is sent, while a blank reply with none shows the warning.
                if (StringHelper.isBlank(resposta.getText().toString()) && anexos.isEmpty()) {
                    AlertAndroid.showCriticaDialog(getContext(),
                            "Preencha o campo de resposta ou envie imagens."
                    );
                } else {
                    enviarInteracao();
                }
                return true;
            }
            return super.onOptionsItemSelected(item);
        }

        /**
         * Cancels any running send before starting a new one, so only the newest task's
         * onPostExecute reaches the UI.
         */
        private void enviarInteracao() {
            if (processo != null) {
                processo.cancel(true);
            }
            processo = new Processo();
            processo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        /**
         * The retry dialog calls this, which resends the same reply text and attachments.
         */
        @Override
        protected void refresh() {
            enviarInteracao();
        }

        @Override
        protected int getLayout() {
            return R.layout.ly_autorizacao_resolucao_pendencia;
        }

        /**
         * Posts the reply and attachments and, on success, closes the activity with the
         * DocumentoTO as its result.
         */
        public class Processo extends AsyncTask<String, String, Boolean> {

            private RetornoListaComCriticaGenericWS<Retorno, CriticaTO> retornoWS;

            @Override
            protected void onPreExecute() {
                // Hides the list, reply bubble and status while the spinner shows; onPostExecute
                // only hides the spinner, so these stay hidden.
                hideAll();
                mainView.findViewById(R.id.layout_balao_resposta).setVisibility(View.GONE);
                mainView.findViewById(R.id.textview_status).setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            protected Boolean doInBackground(String... strings) {
                try {
                    // Offline, or an error while checking, returns false without a request, which
                    // leads to the retry dialog.
                    if (!FragmentExtended.isOnline(getContext())) {
                        return false;
                    }
                } catch (Exception e) {
                    LogHelper.log(e);
                    return false;
                }
                try {
                    ObjectMapper objectMapper = ProcessoConfiguracao.mapper;
                    JavaType javaType = objectMapper.getTypeFactory().
                            constructParametricType(RetornoListaComCriticaGenericWS.class, Retorno.class, CriticaTO.class);

                    String idOperadora = customizacaoCliente.getIdOperadora();

                    Map<String, String> mParams = new HashMap<>();
                    mParams.put("id_operadora", idOperadora);
                    mParams.put("id_solicitacao", autorizacaoTO.getId());
                    mParams.put("observacao", resposta.getText().toString());

                    // Files become indexed form keys under the one document at index 0. For
                    // example, two files give documentos_exigidos[0][arquivos_anexos][0][url] and
                    // [1][url], each holding the name the picker reported as sent, plus the
                    // document id.
                    if (anexos != null && !anexos.isEmpty()) {
                        mParams.put("documentos_exigidos[0][id_documento]", String.valueOf(documentoTO.getIdDocumento()));

                        int pos = 0;
                        for (ArquivoTO arquivoTO : anexos) {
                            mParams.put("documentos_exigidos[0][arquivos_anexos][" + pos + "]" +
                                    "[url]", String.valueOf(arquivoTO.getNomeEnviado()));
                            pos++;
                        }


                    }

                    String url = customizacaoCliente.getUrlBaseAutorizacao() + "solicitacao/editar";

                    RequestHelper requestHelper = new RequestHelper(getContext());
                    // Any exception from the request or the parsing below is logged and makes the
                    // task return false.
                    String json = requestHelper.post(TAG, url, mParams);

                    // The response becomes a wrapper holding Retorno rows and CriticaTO messages.
                    retornoWS = objectMapper.readValue(json, javaType);

                    return true;
                } catch (Exception e) {
                    LogHelper.log(e);
                }

                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // A cancelled task's result is dropped, so a superseded send shows no dialogs.
                if (!isCancelled()) {
                    progress.setVisibility(View.GONE);
                    if (!result) {
                        AlertAndroid.showRetryDialog(getActivity(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                refresh();
                            }
                        });
                    } else {
                        // A false status shows the server's messages; non-empty data counts as
                        // success; a true status with no data shows nothing.
                        if (retornoWS != null && !retornoWS.getStatus()) {
                            AlertAndroid.showCriticaDialog(getContext(),
                                    retornoWS.getCriticaList());
                        } else if (retornoWS.getData() != null && !retornoWS.getData().isEmpty()) {

                            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    // Returned under the same key it arrived with, so the caller
                                    // can tell which document was answered.
                                    intent.putExtra("DocumentoTO", (Parcelable) documentoTO);
                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                    getActivity().finish();
                                }
                            };

                            AlertAndroid.showConfirmDialog(getActivity(), R.string.sucesso, R.string.solicitacao_realizada, onClickListener);
                        }
                    }
                }
            }
        }

        /**
         * Row type for the editar response; the code here checks only whether rows exist and never
         * reads observacao.
         */
        public static class Retorno {

            private String observacao;
            public String getObservacao() {
                return observacao;
            }

            public void setObservacao(String observacao) {
                this.observacao = observacao;
            }
        }

        /**
         * Loads the upload settings through ProcessoConfiguracaoAutorizacao, whose retornoWS it
         * reads. It adds a blocking progress dialog and stores the first returned item in
         * configuracaoTO.
         */
        public class ProcessoConfig extends ProcessoConfiguracaoAutorizacao {

            private ProgressDialog progressDialog;
            private Context context;

            public ProcessoConfig(Context context) {
                super(context);
                this.context = context;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog uses the context given at construction, which is the fragment's
                // context from configuracao().
                progressDialog = new ProgressDialog(context);
                progressDialog.setTitle(R.string.atencao);
                // Not cancelable, so the user waits until the settings load ends.
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            /**
             * A load cancelled by a newer one closes its own progress dialog.
             */
            @Override
            protected void onCancelled() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // A cancelled load skips this; its dialog was already closed in onCancelled.
                if (!isCancelled()) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (!result) {
                        AlertAndroid.showRetryDialog(getActivity(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retrying goes through configuracao(), which cancels this task
                                // and starts a fresh one, since an AsyncTask cannot run twice.
                                configuracao();
                            }
                        });
                    } else {
                        if (retornoWS != null && !retornoWS.getStatus()) {
                            AlertAndroid.showCriticaDialog(getContext(),
                                    retornoWS.getCriticaList());
                        } else if (retornoWS.getData() != null && !retornoWS.getData().isEmpty()) {
                            // Only the first returned item is kept; startSendActivity reads its
                            // bucket.
                            configuracaoTO = retornoWS.getData().get(0);
                        }
                    }
                }
            }
        }
    }
}
