/*
 * Tests CustomizacaoCliente, which derives server URLs and client settings from shared
 * preferences. It reads the server address under PREF_URL_SERVIDOR and the JSON configuration
 * under ProcessoConfiguracao.PREF_CONFIGURACAO. The tests check the defaults with nothing stored,
 * how each stored JSON field is read, and that preference changes are seen by an existing
 * instance.
 */
package br.com.lannevio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;

import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.configuracao.ProcessoConfiguracao;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomizacaoClienteTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    private void configuracao(String json) {
        // commit writes synchronously, so a read right after sees the new JSON.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(ProcessoConfiguracao.PREF_CONFIGURACAO, json).commit();
    }

    @Test
    public void enderecosSaemDeUmaConfiguracao() {
        CustomizacaoCliente c = new CustomizacaoCliente(ctx);
        // With no stored server address, the login base comes from a built-in default.
        assertEquals("http://127.0.0.1:8089/login/", c.getUrlBaseLogin());
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(CustomizacaoCliente.PREF_URL_SERVIDOR, "http://127.0.0.1:9000").commit();
        // The instance was built before the address was stored and still uses it, so the address
        // is read on each call. The /autorizacao/ and /login/ suffixes are appended to it.
        assertEquals("http://127.0.0.1:9000/autorizacao/", c.getUrlBaseAutorizacao());
        assertEquals("http://127.0.0.1:9000/login/", c.getUrlBaseLogin());
        // The AWS endpoint is the bare address, with no path added.
        assertEquals("http://127.0.0.1:9000", c.getUrlEndpointAws());
    }

    @Test
    public void semConfiguracaoValemOsRecursos() {
        CustomizacaoCliente c = new CustomizacaoCliente(ctx);
        // With no configuration stored: no upgrade, no blocking, login in use, a carousel delay of
        // 5, and the three default dashboard features.
        assertFalse(c.needUpgrade());
        assertFalse(c.getBloqueiaFuncionalidadeAsBoolean());
        assertTrue(c.getUtilizaLoginAsBoolean());
        assertEquals(5, c.getDelayCarrossel());
        assertEquals(Arrays.asList(FuncionalidadeTP.AUTORIZACAO, FuncionalidadeTP.TOKEN, FuncionalidadeTP.INBOX),
                c.getFuncionalidadeListDashboard());
        assertEquals("Token", c.getLabelDashboard(FuncionalidadeTP.TOKEN));
    }

    @Test
    public void leAConfiguracaoGuardada() {
        configuracao("{\"versao_minima\":9999,\"bloqueia_funcionalidade\":\"S\",\"utiliza_login\":\"N\",\"delay_carrossel\":2,"
                + "\"funcionalidades_dashboard\":[4,99,1],\"labels\":{\"4\":\"Meu token\"},\"cor_tema\":\"#102030\"}");
        CustomizacaoCliente c = new CustomizacaoCliente(ctx);
        assertTrue(c.needUpgrade());
        assertTrue(c.getBloqueiaFuncionalidadeAsBoolean());
        assertFalse(c.getUtilizaLoginAsBoolean());
        assertEquals(2, c.getDelayCarrossel());
        // unknown codigos are skipped
        assertEquals(Arrays.asList(FuncionalidadeTP.TOKEN, FuncionalidadeTP.INBOX), c.getFuncionalidadeListDashboard());
        assertEquals("Meu token", c.getLabelDashboard(FuncionalidadeTP.TOKEN));
        // cor_tema #102030 with factor 0.5 gives alpha 0.5 times 255, 127.5, which comes out as
        // 128.
        assertEquals(Color.argb(128, 0x10, 0x20, 0x30), c.getFontColorTheme(0.5f));
        // a status colour that is not a colour gives the default, or the theme colour
        assertEquals(Color.RED, c.getFontColor(Color.RED, "azul"));
        // With no status colour and a default of 0, the result is the theme colour.
        assertEquals(Color.rgb(0x10, 0x20, 0x30), c.getFontColor(0, null));
        assertEquals(Color.rgb(0xAA, 0xBB, 0xCC), c.getFontColor(0, "#AABBCC"));

        // fewer than two known highlights: the default list
        configuracao("{\"funcionalidades_dashboard\":[3]}");
        // The instance built before this commit sees the new JSON too.
        assertEquals(3, c.getFuncionalidadeListDashboard().size());
    }
}
