/*
 * Requests the plan description for idPlano on a background thread, sending id_operadora from
 * CustomizacaoCliente, and writes it through UsuarioDAO.atualizaPlano. Only a successful write
 * makes onPostExecute broadcast Actions.getLoginAction(). A null idPlano, a false status, empty
 * data, a first item without a non-null "descricao", or any exception gives false and leaves the
 * stored plan as it was.
 */
package br.com.lannevio.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.lannevio.configuracao.ProcessoConfiguracao;
import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.to.AlertaTO;
import br.com.lannevio.util.Actions;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.RequestHelper;
import br.com.lannevio.util.RetornoListaComCriticaGenericWS;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;
import java.util.Map;

/**
 * Busca a descrição do plano do usuário logado, grava no usuário e avisa a tela inicial.
 */
public class ProcessoPlanoLogin extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "ProcessoPlanoLogin";

    private final Context context;
    private final CustomizacaoCliente customizacaoCliente;
    private final String idPlano;

    public ProcessoPlanoLogin(Activity activity, CustomizacaoCliente customizacaoCliente, String idPlano) {
        // a tela de login costuma fechar antes do fim da busca
        this.context = activity.getApplicationContext();
        this.customizacaoCliente = customizacaoCliente;
        this.idPlano = idPlano;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (idPlano == null) {
            // Without a plan id no request is made.
            return false;
        }
        try {
            Map<String, String> params2 = new HashMap<>();
            params2.put("id_operadora", customizacaoCliente.getIdOperadora());
            params2.put("id_plano", idPlano);

            String json = new RequestHelper(context).get(TAG, customizacaoCliente.getUrlBaseLogin() + "plano", params2);
            RetornoListaComCriticaGenericWS<ObjectNode, AlertaTO> retorno = ProcessoConfiguracao.mapper.readValue(json,
                    ProcessoConfiguracao.mapper.getTypeFactory().constructParametricType(RetornoListaComCriticaGenericWS.class, ObjectNode.class, AlertaTO.class));

            // hasNonNull rejects both a missing field and "descricao": null, so asText below never
            // sees a JSON null. Example: data [{"descricao": "Plano A"}] stores "Plano A".
            if (!retorno.getStatus() || retorno.getData() == null || retorno.getData().isEmpty()
                    || !retorno.getData().get(0).hasNonNull("descricao")) {
                return false;
            }
            // The write happens on the background thread, before the broadcast in onPostExecute,
            // so receivers already read the new plan.
            new UsuarioDAO(context).atualizaPlano(retorno.getData().get(0).get("descricao").asText());
            return true;
        } catch (Exception e) {
            LogHelper.log(e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean atualizado) {
        if (atualizado) {
            // This runs on the main thread. The application context still works after the login
            // screen has closed.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Actions.getLoginAction()));
        }
    }
}
