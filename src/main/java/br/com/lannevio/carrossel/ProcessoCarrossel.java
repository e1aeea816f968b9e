/*
 * Fetches the home carousel in the background. It first checks connectivity. It then sends a GET
 * to the base login URL plus "carrossel", with id_operadora. The JSON is read into a
 * RetornoListaComCriticaGenericWS of CarrosselTO and AlertaTO. The task returns true only when the
 * response status is true and its data is not null; only then is lista filled. The class has no
 * onPostExecute, so lista is read by whoever extends or holds the task once it finishes.
 */
package br.com.lannevio.carrossel;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import br.com.lannevio.FragmentExtended;
import br.com.lannevio.configuracao.ProcessoConfiguracao;
import br.com.lannevio.to.AlertaTO;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.RequestHelper;
import br.com.lannevio.util.RetornoListaComCriticaGenericWS;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Busca no servidor os itens do carrossel da tela inicial; o resultado fica em lista.
 */
public class ProcessoCarrossel extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG_CARROSSEL = "ProcessoCarrossel";

    private final Context contexto;
    protected List<CarrosselTO> lista;

    public ProcessoCarrossel(Activity activity) {
        // The application context keeps the running task from holding the activity.
        this.contexto = activity.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // When offline, no request is made and lista stays as it was.
        if (!FragmentExtended.isOnline(contexto)) {
            return false;
        }
        try {
            CustomizacaoCliente customizacao = new CustomizacaoCliente(contexto);
            Map<String, String> parametros = new HashMap<>();
            parametros.put("id_operadora", customizacao.getIdOperadora());

            String json = new RequestHelper(contexto).get(TAG_CARROSSEL, customizacao.getUrlBaseLogin() + "carrossel", parametros);
            RetornoListaComCriticaGenericWS<CarrosselTO, AlertaTO> resposta = ProcessoConfiguracao.mapper.readValue(json,
                    ProcessoConfiguracao.mapper.getTypeFactory().constructParametricType(RetornoListaComCriticaGenericWS.class, CarrosselTO.class, AlertaTO.class));

            // A false status and missing data both count as failure, and lista is left untouched.
            if (!resposta.getStatus() || resposta.getData() == null) {
                return false;
            }
            lista = resposta.getData();
            return true;
        } catch (Exception e) {
            LogHelper.log(e);
            return false;
        }
    }
}
