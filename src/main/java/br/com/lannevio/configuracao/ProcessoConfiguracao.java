/*
 * Runs the configuration request on a background thread through RequestHelper.get, sending
 * id_operadora from CustomizacaoCliente, and parses the reply as a RetornoListaComCriticaGenericWS
 * of JsonNode. Only the first data item is written back as text, and only when the status is true
 * and that item is a JSON object. onPostExecute then broadcasts on the main thread. Any exception
 * is logged and reported as false, so no broadcast follows.
 */
package br.com.lannevio.configuracao;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.lannevio.util.Actions;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.RequestHelper;
import br.com.lannevio.util.RetornoListaComCriticaGenericWS;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the operator's configuration from the server, stores it as JSON text in the preference
 * "pref_configuracao" and broadcasts Actions.getRefreshConfiguracao(). On failure the stored one
 * stays. Also holds the app's shared ObjectMapper.
 */
public class ProcessoConfiguracao extends AsyncTask<Void, Void, Boolean> {

    /**
     * Each successful load replaces the whole stored value under this key.
     */
    public static final String PREF_CONFIGURACAO = "pref_configuracao";

    /** Shared mapper; it ignores JSON properties that the classes do not have. */
    public static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final Context context;

    public ProcessoConfiguracao(Context context) {
        // The application context is kept so the task, which can outlive the screen that started
        // it, does not hold that screen. The fallback covers a context whose
        // getApplicationContext() returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            CustomizacaoCliente customizacaoCliente = new CustomizacaoCliente(context);
            Map<String, String> parametros = new HashMap<>();
            parametros.put("id_operadora", customizacaoCliente.getIdOperadora());
            String json = new RequestHelper(context).get("ProcessoConfiguracao",
                    customizacaoCliente.getUrlBaseLogin() + "configuracao", parametros);

            RetornoListaComCriticaGenericWS<JsonNode, JsonNode> retorno = mapper.readValue(json,
                    mapper.getTypeFactory().constructParametricType(RetornoListaComCriticaGenericWS.class, JsonNode.class, JsonNode.class));
            // Example: status true with data [{...}, {...}] stores only the first object. Data [],
            // or a first item that is an array or a plain value, returns false.
            if (retorno.getStatus() && retorno.getData() != null && !retorno.getData().isEmpty()
                    && retorno.getData().get(0).isObject()) {
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putString(PREF_CONFIGURACAO, mapper.writeValueAsString(retorno.getData().get(0)))
                        .apply();
                return true;
            }
        } catch (Exception e) {
            LogHelper.log(e);
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean sucesso) {
        if (sucesso) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Actions.getRefreshConfiguracao()));
        }
    }
}
