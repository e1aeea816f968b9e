/*
 * Abstract AsyncTask base whose subclasses run the login call and convert the reply with
 * parseLogin. onPreExecute adds a non-cancelable loading dialog under the tag "DialogCarregando"
 * unless one is already there. getLayoutCarteirinha makes one request per card of loginParsedTO
 * and merges each reply into that card object. RetornoLoginTO and Carteirinha are the Jackson
 * shapes of a reply item and ignore unknown JSON fields.
 */
package br.com.lannevio.login;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.configuracao.ProcessoConfiguracao;
import br.com.lannevio.to.AlertaTO;
import br.com.lannevio.to.CarteirinhaLayoutTO;
import br.com.lannevio.to.UsuarioTO;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.RequestHelper;
import br.com.lannevio.util.RetornoListaComCriticaGenericWS;

import com.bradebex.mobile.R;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base dos processos de login: mostra o carregando, guarda o retorno do servidor e sabe ler os
 * beneficiários e buscar o layout das carteirinhas. As subclasses fazem a chamada e o parse.
 */
public abstract class ProcessoLogin extends AsyncTask<UsuarioTO, Void, Boolean> {

    /**
     * Tag passed to RequestHelper.get on every layout request.
     */
    private static final String TAG_LOG = "ProcessoLogin";

    protected Activity activityExtended;
    protected FragmentManager fm;
    protected CustomizacaoCliente customizacaoCliente;
    /**
     * Kept for subclasses; nothing in this class reads it.
     */
    protected FuncionalidadeTP funcionalidadeRedirect;
    /**
     * Typed with RetornoLoginTO items and AlertaTO critiques. This class only declares it.
     */
    protected RetornoListaComCriticaGenericWS<RetornoLoginTO, AlertaTO> retorno;
    protected LoginParsedTO loginParsedTO;

    public ProcessoLogin(Activity activity, FragmentManager fm, FuncionalidadeTP funcionalidade) {
        this.activityExtended = activity;
        this.fm = fm;
        this.funcionalidadeRedirect = funcionalidade;
        this.customizacaoCliente = new CustomizacaoCliente(activity);
    }

    @Override
    protected void onPreExecute() {
        // The tag check keeps a second dialog out when the task starts again while one is showing.
        // commitAllowingStateLoss lets the add go through after the activity saved its state, at
        // the cost of the dialog not being restored.
        if (fm.findFragmentByTag("DialogCarregando") == null) {
            fm.beginTransaction().add(new DialogCarregando(), "DialogCarregando").commitAllowingStateLoss();
        }
    }

    protected abstract LoginParsedTO parseLogin(String login);

    /**
     * Texto do campo, ou null quando ausente ou nulo no JSON.
     */
    protected String getValue(ObjectNode item, String campo) {
        JsonNode node = item.get(campo);
        // Example: {"nome": null} and a missing field both give null, while {"idade": 5} gives
        // "5", because asText renders numbers as text.
        if (node == null || node.isNull()) {
            return null;
        }
        return node.asText();
    }

    /**
     * Busca no servidor o layout de cada carteirinha do retorno (pelo nickname) e o grava no próprio
     * CarteirinhaLayoutTO do loginParsedTO.
     */
    protected void getLayoutCarteirinha() throws IOException {
        if (loginParsedTO == null || loginParsedTO.getCarteirinhaLayoutTOList() == null) {
            return;
        }
        // One RequestHelper serves every card, and the requests run one after another. An
        // IOException from any of them stops the loop and leaves the later cards without a layout.
        RequestHelper requestHelper = new RequestHelper(activityExtended);
        for (CarteirinhaLayoutTO carteirinhaLayoutTO : loginParsedTO.getCarteirinhaLayoutTOList()) {
            Map<String, String> params = new HashMap<>();
            params.put("id_operadora", customizacaoCliente.getIdOperadora());
            params.put("nickname", carteirinhaLayoutTO.getNickname());

            String json = requestHelper.get(TAG_LOG, customizacaoCliente.getUrlBaseLogin() + "layoutCarteirinha", params);
            RetornoListaComCriticaGenericWS<ObjectNode, AlertaTO> retornoLayout = ProcessoConfiguracao.mapper.readValue(json,
                    ProcessoConfiguracao.mapper.getTypeFactory().constructParametricType(RetornoListaComCriticaGenericWS.class, ObjectNode.class, AlertaTO.class));

            // Only the fields present in the first data item are copied onto the card; the others
            // keep their values. A false status or empty data leaves the card as it was.
            if (retornoLayout.getStatus() && retornoLayout.getData() != null && !retornoLayout.getData().isEmpty()) {
                // preenche frente, verso e cor da fonte no próprio TO
                ProcessoConfiguracao.mapper.readerForUpdating(carteirinhaLayoutTO).readValue(retornoLayout.getData().get(0));
            }
        }
    }

    /**
     * Item de data do retorno de criarAcesso.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class RetornoLoginTO {
        private List<ObjectNode> beneficiarios;
        private ObjectNode mosia;
        private Carteirinha[] carteirinha;
        private ObjectNode acesso;

        public List<ObjectNode> getBeneficiarios() {
            return beneficiarios;
        }

        public ObjectNode getMosia() {
            return mosia;
        }

        public Carteirinha[] getCarteirinha() {
            return carteirinha;
        }

        public ObjectNode getAcesso() {
            return acesso;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Carteirinha {
        private String nome;

        public String getNome() {
            return nome;
        }
    }

    public static class DialogCarregando extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setMessage(getString(R.string.carregando));
            dialog.setIndeterminate(true);
            // setCancelable on the fragment stops both the back key and outside taps from closing
            // the dialog.
            setCancelable(false);
            return dialog;
        }
    }
}
