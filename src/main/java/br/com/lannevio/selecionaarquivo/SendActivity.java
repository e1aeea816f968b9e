/*
 * Lets the user build a list of attachments and uploads each one as soon as it is picked. A picked
 * document goes from onActivityResult through copiar, which copies it into private storage, to
 * enviar, which starts an Envio task; that task builds the shared S3 client once through getS3
 * and, back on the main thread, either records the key or drops the file. The list arquivos, the
 * sets enviando and envios and the adapter are shared by these steps and changed only on the main
 * thread; only getS3 and the fields it sets run on workers. The adapter must exist before any
 * enviar call, and concluir refuses to finish while enviando is not empty.
 */
package br.com.lannevio.selecionaarquivo;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.lannevio.util.AlertAndroid;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.bradebex.mobile.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Chooses files and uploads them to S3. Reads a SendArquivoConfig under PARAM and starts from its
 * arquivosIniciais; each added file is copied into the app's files dir and uploaded at once, with
 * Cognito (identity pool) credentials, to the configured bucket at
 * CustomizacaoCliente.getUrlEndpointAws(). The S3 key is kept in ArquivoTO.nomeEnviado. Concluir
 * returns the whole list under RETORNO_PARAM with RESULT_OK; back returns RESULT_CANCELED.
 */
public class SendActivity extends AppCompatActivity {

    public static final String PARAM = "br.com.lannevio.sendarquivo.param";
    /**
     * Extra of the result Intent that holds an ArrayList<ArquivoTO>; it is set only when concluir
     * ends with RESULT_OK.
     */
    public static final String RETORNO_PARAM = "br.com.lannevio.sendarquivo.retornoparam";
    /**
     * Bundle key under which onSaveInstanceState keeps arquivos across recreation; enviando is not
     * saved, so running uploads restart in onCreate.
     */
    private static final String STATE_ARQUIVOS = "arquivos";
    private static final int REQUEST_ARQUIVO = 1;
    private static final String[] TIPOS = {"image/*", "application/pdf", "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document"};

    private SendArquivoConfig config;
    private ArrayList<ArquivoTO> arquivos;
    /** Files whose upload is running, by identity. */
    private final Set<ArquivoTO> enviando = new HashSet<>();
    /**
     * Running tasks, kept so onDestroy can cancel each; a task removes itself in onPostExecute.
     */
    private final Set<Envio> envios = new HashSet<>();
    private ArquivoAdapter adapter;
    /**
     * Built lazily by getS3 on a worker thread and reused by every later upload; identityId is
     * filled in the same call and goes into each key.
     */
    private AmazonS3Client s3;
    private String identityId;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_send_arquivo);
        setTitle(R.string.arquivo_titulo);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The caller must put a SendArquivoConfig under PARAM; without it config is null and the
        // lines below that read it throw.
        config = (SendArquivoConfig) getIntent().getSerializableExtra(PARAM);
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ARQUIVOS)) {
            // A restored list holds new ArquivoTO objects, which fits enviando starting empty,
            // since that set matches files by identity.
            arquivos = (ArrayList<ArquivoTO>) savedInstanceState.getSerializable(STATE_ARQUIVOS);
        } else {
            // A new list, so adding or removing files leaves the list inside config as it was,
            // though both share the same ArquivoTO objects.
            arquivos = new ArrayList<>(config.getArquivosIniciais());
        }

        TextView aviso = findViewById(R.id.textview_arquivo_aviso);
        aviso.setText(config.getWarningText());
        // Null or "" hides the warning instead of leaving an empty gap.
        aviso.setVisibility(TextUtils.isEmpty(config.getWarningText()) ? View.GONE : View.VISIBLE);
        TextView vazio = findViewById(R.id.textview_arquivo_vazio);
        vazio.setText(config.getEmptyText());

        ListView listView = findViewById(R.id.listview_arquivos);
        // The ListView shows this text in place of the list whenever the adapter has no items.
        listView.setEmptyView(vazio);
        // The adapter wraps arquivos itself rather than a copy, so every change to the list shows
        // after notifyDataSetChanged; it must be set before the loop below, because enviar calls
        // it.
        adapter = new ArquivoAdapter();
        listView.setAdapter(adapter);

        findViewById(R.id.button_arquivo_adicionar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                escolherArquivo();
            }
        });
        findViewById(R.id.button_arquivo_concluir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                concluir();
            }
        });

        // Any file without a key is uploaded again here: initial files not yet sent and, after
        // recreation, files whose upload was cancelled in onDestroy before it ended.
        for (ArquivoTO arquivo : arquivos) {
            if (arquivo.getNomeEnviado() == null) {
                enviar(arquivo);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_ARQUIVOS, arquivos);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts the worker and, as AsyncTask does for cancelled tasks, skips
        // onPostExecute, so no task touches the list or shows a dialog after the activity is gone.
        for (Envio envio : envios) {
            envio.cancel(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void escolherArquivo() {
        // OPEN_DOCUMENT is tried first; when no activity handles it, the same intent, extras
        // included, is turned into GET_CONTENT and shown through a chooser.
        Intent it = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        it.addCategory(Intent.CATEGORY_OPENABLE);
        it.setType("*/*");
        it.putExtra(Intent.EXTRA_MIME_TYPES, TIPOS);
        try {
            startActivityForResult(it, REQUEST_ARQUIVO);
        } catch (ActivityNotFoundException e) {
            it.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(it, getString(R.string.arquivo_adicionar)), REQUEST_ARQUIVO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other requests, a cancelled picker and a result that carries no Uri.
        if (requestCode != REQUEST_ARQUIVO || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try {
            // The file joins the list only after the copy succeeds; an IOException leaves the list
            // unchanged and shows the read-error dialog.
            ArquivoTO arquivo = copiar(data.getData());
            arquivos.add(arquivo);
            adapter.notifyDataSetChanged();
            enviar(arquivo);
        } catch (IOException e) {
            LogHelper.log(e);
            AlertAndroid.showCriticaDialog(this, R.string.arquivo_erro_leitura);
        }
    }

    /**
     * Copies the picked content to files/anexos/<time>_<name>, so the path stays readable after
     * the picker's permission ends.
     */
    private ArquivoTO copiar(Uri uri) throws IOException {
        String nome = null;
        // Asks the provider for the display name; the query may return null or an empty cursor, in
        // both cases nome stays null.
        Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    nome = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        if (TextUtils.isEmpty(nome)) {
            // Fallback when the provider gives no name: the last path segment, cut to its last
            // part, or "arquivo" when the Uri has no segment.
            nome = uri.getLastPathSegment() != null ? new File(uri.getLastPathSegment()).getName() : "arquivo";
        }
        // Keeps letters, digits, dot, underscore and hyphen and turns each other character into
        // "_": "Exame médico.pdf" becomes "Exame_m_dico.pdf".
        nome = nome.replaceAll("[^A-Za-z0-9._-]", "_");
        // An extension is taken only when the last dot is past position 0: "a.PDF" gives "pdf",
        // while ".pdf" and "relatorio" give null and fall to the MIME type below.
        String extensao = nome.lastIndexOf('.') > 0 ? nome.substring(nome.lastIndexOf('.') + 1).toLowerCase() : null;
        if (extensao == null) {
            // Extension from the provider's MIME type: "relatorio" of type application/pdf becomes
            // "relatorio.pdf"; when no extension is found, extensao stays null and the name is
            // unchanged.
            extensao = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
            if (extensao != null) {
                nome = nome + "." + extensao;
            }
        }

        File pasta = new File(getFilesDir(), "anexos");
        // Creates the folder on first use; only failing to create a missing folder is an error.
        if (!pasta.isDirectory() && !pasta.mkdirs()) {
            throw new IOException("Sem acesso a " + pasta);
        }
        // The millisecond prefix keeps two picks with the same name apart, as in
        // "<millis>_relatorio.pdf"; this file name also ends the S3 key.
        File destino = new File(pasta, System.currentTimeMillis() + "_" + nome);
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Sem conteúdo: " + uri);
        }
        // Both streams are closed by try-with-resources, also when a read or write throws; the
        // copy moves 8192 bytes at a time until read returns -1.
        try (InputStream entrada = in; OutputStream saida = new FileOutputStream(destino)) {
            byte[] buffer = new byte[8192];
            int lidos;
            while ((lidos = entrada.read(buffer)) != -1) {
                saida.write(buffer, 0, lidos);
            }
        }

        ArquivoTO arquivo = new ArquivoTO();
        arquivo.setFilePath(destino.getAbsolutePath());
        arquivo.setExtensao(extensao);
        // Size in bytes as decimal text, which ArquivoAdapter.tamanho parses back to show it.
        arquivo.setTamanho(String.valueOf(destino.length()));
        return arquivo;
    }

    private void enviar(ArquivoTO arquivo) {
        Envio envio = new Envio(arquivo);
        // The file is marked as sending and the list refreshed before the task starts, so its row
        // shows the sending state at once.
        enviando.add(arquivo);
        envios.add(envio);
        adapter.notifyDataSetChanged();
        // The thread pool lets several uploads run at the same time instead of one after another
        // on AsyncTask's serial executor.
        envio.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void concluir() {
        // Pending uploads are checked first; once enviando is empty, each listed file has either
        // got its key or been dropped on failure.
        if (!enviando.isEmpty()) {
            AlertAndroid.showCriticaDialog(this, R.string.arquivo_aguarde_envio);
        } else if (config.isObrigatorio() && arquivos.isEmpty()) {
            AlertAndroid.showCriticaDialog(this, R.string.arquivo_obrigatorio);
        } else {
            Intent data = new Intent();
            // A copy of the list goes into the result, apart from the list the adapter wraps.
            data.putExtra(RETORNO_PARAM, new ArrayList<>(arquivos));
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Builds the clients once (off the main thread). Both the Cognito and the S3 client get
     * setRegion first (it resets the endpoint) and then the configured endpoint; the 7-argument
     * provider sends GetId and GetCredentialsForIdentity through that Cognito client.
     */
    private synchronized AmazonS3Client getS3() {
        if (s3 == null) {
            String endpoint = new CustomizacaoCliente(this).getUrlEndpointAws();
            AmazonCognitoIdentityClient cognito = new AmazonCognitoIdentityClient(new AnonymousAWSCredentials(), new ClientConfiguration());
            // Regions.fromName throws on an unknown name; called from doInBackground, that reaches
            // its catch and the file is dropped.
            cognito.setRegion(Region.getRegion(Regions.fromName(config.getPoolRegion())));
            cognito.setEndpoint(endpoint);
            CognitoCachingCredentialsProvider credenciais = new CognitoCachingCredentialsProvider(getApplicationContext(),
                    null, config.getIdentityPoolId(), null, null, cognito, null);
            // getIdentityId may call the service (GetId) on first use, one more reason this method
            // runs only on worker threads.
            identityId = credenciais.getIdentityId();

            AmazonS3Client cliente = new AmazonS3Client(credenciais, new ClientConfiguration());
            cliente.setRegion(Region.getRegion(Regions.fromName(config.getRegionName())));
            cliente.setEndpoint(endpoint);
            // Requests are signed for config.getRegionName() whatever host the endpoint has.
            cliente.setSignerRegionOverride(config.getRegionName());
            // Path-style access puts the bucket in the URL path instead of the host name, so
            // requests go to the configured endpoint host as it is.
            cliente.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
            s3 = cliente;
        }
        return s3;
    }

    /**
     * Uploads one file; the key is pacote/identityId/fileName. A failed upload drops the file from
     * the list and says so.
     */
    private class Envio extends AsyncTask<Void, Void, String> {
        private final ArquivoTO arquivo;

        Envio(ArquivoTO arquivo) {
            this.arquivo = arquivo;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                // getS3 runs first because it also sets identityId, which the key needs.
                AmazonS3Client cliente = getS3();
                File file = new File(arquivo.getFilePath());
                // A key looks like pacote/identityId/<millis>_relatorio.pdf, with the file name
                // copiar chose.
                String key = config.getPacote() + "/" + identityId + "/" + file.getName();
                cliente.putObject(config.getBucketName(), key, file);
                return key;
            } catch (Exception e) {
                LogHelper.log(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String key) {
            // Runs on the main thread; both sets are cleared before the list changes, so the row
            // no longer shows as sending.
            envios.remove(this);
            enviando.remove(arquivo);
            if (key != null) {
                arquivo.setNomeEnviado(key);
            } else {
                // A failed file leaves the list, so concluir never returns it; the dialog names
                // its local file.
                arquivos.remove(arquivo);
                AlertAndroid.showCriticaDialog(SendActivity.this,
                        getString(R.string.arquivo_erro_envio, new File(arquivo.getFilePath()).getName()));
            }
            adapter.notifyDataSetChanged();
        }
    }

    private class ArquivoAdapter extends ArrayAdapter<ArquivoTO> {

        ArquivoAdapter() {
            super(SendActivity.this, 0, arquivos);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when the ListView has none to reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.ly_send_arquivo_item, parent, false);
            }
            ArquivoTO arquivo = getItem(position);
            ((TextView) convertView.findViewById(R.id.textview_arquivo_nome)).setText(new File(arquivo.getFilePath()).getName());

            String situacao;
            // The sending state wins over the other two, so a file sent again after recreation
            // shows as sending.
            if (enviando.contains(arquivo)) {
                situacao = getString(R.string.arquivo_enviando);
            } else if (arquivo.getNomeEnviado() != null) {
                situacao = getString(R.string.arquivo_enviado);
            } else {
                situacao = getString(R.string.arquivo_nao_enviado);
            }
            ((TextView) convertView.findViewById(R.id.textview_arquivo_situacao)).setText(tamanho(arquivo) + situacao);
            return convertView;
        }

        private String tamanho(ArquivoTO arquivo) {
            try {
                // Null or non-numeric sizes, such as the server's text of remote files, make
                // parseLong throw NumberFormatException, so such rows show only their state.
                return Formatter.formatShortFileSize(getContext(), Long.parseLong(arquivo.getTamanho())) + " · ";
            } catch (NumberFormatException e) {
                return "";
            }
        }
    }
}
