package br.com.lannevio.util;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.configuracao.ProcessoConfiguracao;

import com.bradebex.mobile.BuildConfig;
import com.bradebex.mobile.R;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

/**
 * The operator's customisation: the server address (one setting, "pref_url_servidor") and the
 * configuration that ProcessoConfiguracao stores ("pref_configuracao"). Each getter reads the
 * stored configuration again, so a refresh shows at once; missing keys come from resources.
 */
public class CustomizacaoCliente {

    public static final String PREF_URL_SERVIDOR = "pref_url_servidor";

    private final Context context;

    public CustomizacaoCliente(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The server address, ending with "/". */
    public String getUrlServidor() {
        String url = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_URL_SERVIDOR, context.getString(R.string.url_servidor));
        return url.endsWith("/") ? url : url + "/";
    }

    public String getUrlBaseLogin() {
        return getUrlServidor() + "login/";
    }

    public String getUrlBaseAutorizacao() {
        return getUrlServidor() + "autorizacao/";
    }

    /** The server address without the final "/" (S3 and Cognito are at its root). */
    public String getUrlEndpointAws() {
        String url = getUrlServidor();
        return url.substring(0, url.length() - 1);
    }

    public String getIdOperadora() {
        return context.getString(R.string.id_operadora);
    }

    public String getMsHash() {
        return context.getString(R.string.ms_hash);
    }

    /** The theme colour ("cor_tema") with the given opacity (0 to 1). */
    public int getFontColorTheme(float alpha) {
        int cor = parseCor(texto("cor_tema", null), ContextCompat.getColor(context, R.color.theme_color));
        return Color.argb(Math.round(alpha * 255), Color.red(cor), Color.green(cor), Color.blue(cor));
    }

    /**
     * The colour cor ("#RRGGBB"); when it is missing or invalid, padrao, or the theme colour when
     * padrao is 0.
     */
    public int getFontColor(int padrao, String cor) {
        return parseCor(cor, padrao != 0 ? padrao : getFontColorTheme(1f));
    }

    /** True when the configuration asks for a newer version than this one. */
    public boolean needUpgrade() {
        JsonNode no = getConfiguracao().get("versao_minima");
        int versaoMinima = no != null && !no.isNull() ? no.asInt(0) : context.getResources().getInteger(R.integer.config_versao_minima);
        return versaoMinima > BuildConfig.VERSION_CODE;
    }

    public boolean getBloqueiaFuncionalidadeAsBoolean() {
        return simNao("bloqueia_funcionalidade", R.bool.config_bloqueia_funcionalidade);
    }

    public String getMensagemBloqueioFuncionalidade() {
        return texto("mensagem_bloqueio", context.getString(R.string.config_mensagem_bloqueio));
    }

    public boolean getUtilizaLoginAsBoolean() {
        return simNao("utiliza_login", R.bool.config_utiliza_login);
    }

    public String getMensagemBoasVindas() {
        return texto("mensagem_boas_vindas", context.getString(R.string.config_mensagem_boas_vindas));
    }

    public boolean hasFuncionalidadeInbox() {
        return simNao("inbox", R.bool.config_inbox);
    }

    public boolean isUtilizarTokenCartaoUnimed() {
        return simNao("utilizar_token_cartao", R.bool.config_utilizar_token_cartao);
    }

    /** Seconds between two pages of the carousel. */
    public int getDelayCarrossel() {
        JsonNode no = getConfiguracao().get("delay_carrossel");
        int delay = no != null ? no.asInt(0) : 0;
        return delay > 0 ? delay : context.getResources().getInteger(R.integer.config_delay_carrossel);
    }

    /**
     * The dashboard features: the first two are the highlights. Unknown codigos are skipped; with
     * fewer than two left, the default list is used.
     */
    public List<FuncionalidadeTP> getFuncionalidadeListDashboard() {
        List<FuncionalidadeTP> lista = new ArrayList<>();
        JsonNode no = getConfiguracao().get("funcionalidades_dashboard");
        if (no != null && no.isArray()) {
            for (JsonNode item : no) {
                FuncionalidadeTP f = FuncionalidadeTP.fromCodigo(item.asInt(-1));
                if (f != null && !lista.contains(f)) {
                    lista.add(f);
                }
            }
        }
        if (lista.size() < 2) {
            lista.clear();
            for (int codigo : context.getResources().getIntArray(R.array.config_funcionalidades_dashboard)) {
                lista.add(FuncionalidadeTP.fromCodigo(codigo));
            }
        }
        return lista;
    }

    /** The label of the feature in "labels", or its own label. */
    public String getLabelDashboard(FuncionalidadeTP funcionalidade) {
        JsonNode labels = getConfiguracao().get("labels");
        JsonNode label = labels != null ? labels.get(String.valueOf(funcionalidade.getCodigo())) : null;
        if (label != null && !label.asText().trim().isEmpty()) {
            return label.asText();
        }
        return context.getString(funcionalidade.getResLabel());
    }

    private JsonNode getConfiguracao() {
        String json = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(ProcessoConfiguracao.PREF_CONFIGURACAO, null);
        if (json != null) {
            try {
                JsonNode no = ProcessoConfiguracao.mapper.readTree(json);
                if (no != null && no.isObject()) {
                    return no;
                }
            } catch (Exception e) {
                LogHelper.log(e);
            }
        }
        return ProcessoConfiguracao.mapper.createObjectNode();
    }

    private String texto(String chave, String padrao) {
        JsonNode no = getConfiguracao().get(chave);
        return no != null && !no.isNull() ? no.asText() : padrao;
    }

    private boolean simNao(String chave, int resPadrao) {
        String valor = texto(chave, null);
        if (valor == null) {
            return context.getResources().getBoolean(resPadrao);
        }
        return "S".equalsIgnoreCase(valor.trim()) || "true".equalsIgnoreCase(valor.trim());
    }

    private static int parseCor(String cor, int padrao) {
        if (cor == null || cor.trim().isEmpty()) {
            return padrao;
        }
        cor = cor.trim();
        try {
            return Color.parseColor(cor.startsWith("#") ? cor : "#" + cor);
        } catch (IllegalArgumentException e) {
            return padrao;
        }
    }
}
