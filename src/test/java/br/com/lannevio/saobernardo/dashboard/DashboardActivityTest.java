/*
 * Drives DashboardActivity end to end under Robolectric against the test server from TesteBase.
 * The tests cover the start without a login, the start with the holder logged in, a configuration
 * that demands an update and blocks features, and a start asked to open a feature the user's
 * family may not use. Each test reads views, the latest dialog or toast and the next started
 * activity to see where a click led. The helpers share the application's main looper, so whether a
 * looper idle comes before a read decides what the read can see.
 */
package br.com.lannevio.saobernardo.dashboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import br.com.lannevio.TesteBase;
import br.com.lannevio.autorizacao.AutorizacaoActivity;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.common.OpenFuncionalidade;
import br.com.lannevio.configuracao.PreferenciasActivity;
import br.com.lannevio.configuracao.ProcessoConfiguracao;
import br.com.lannevio.inbox.InboxActivity;
import br.com.lannevio.login.login.LoginActivity;
import br.com.lannevio.persistencia.dao.UsuarioDAO;

import com.bradebex.mobile.R;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class DashboardActivityTest extends TesteBase {

    /** The start as the launcher opens it, once the operator's configuration holding this text is stored. */
    DashboardActivity inicio(String configuracao) throws InterruptedException {
        DashboardActivity dash = abre(DashboardActivity.class, lancador());
        // The start counts as ready only once the preference under PREF_CONFIGURACAO holds the
        // given text, so later assertions see a configuration that was already stored or has just
        // been fetched.
        espera(() -> PreferenceManager.getDefaultSharedPreferences(ctx)
                .getString(ProcessoConfiguracao.PREF_CONFIGURACAO, "").contains(configuracao));
        return dash;
    }

    static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String dialogo() {
        // Pending main-looper tasks run first, so a dialog posted by the last click is shown
        // before its message view is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void inicioSemLoginBoasVindasEDestaque() throws Exception {
        DashboardActivity dash = inicio("boas_vindas");
        assertEquals("Efetue seu login", texto(dash, R.id.textview_nome));
        // The badge stays hidden while no message has arrived.
        assertEquals(View.GONE, dash.findViewById(R.id.textview_badge).getVisibility());

        // 2 s after the first start the welcome message reaches the badge through the push receiver
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The badge shows 1 only once the welcome message has arrived.
        espera(() -> "1".equals(texto(dash, R.id.textview_badge)));
        assertEquals("Bem-vindo ao aplicativo da São Bernardo Saúde!", texto(dash, R.id.textview_mensagem));
        screenshot(dash, "inicio_sem_login");

        // its notification opens the running start again, which opens the inbox
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // The notification's saved intent goes straight to onNewIntent, as a tap would deliver it
        // to the running start; the start then opens the inbox.
        dash.onNewIntent(shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent());
        assertEquals(InboxActivity.class.getName(), proximaActivity().getComponent().getClassName());
        // the welcome comes only after the first start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three more seconds add no second notification.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // the features' pages open them too; they show no tile of a feature the app has no screen for
        ViewGroup pagina = (ViewGroup) ((ViewGroup) dash.findViewById(R.id.pager_funcionalidade)).getChildAt(0);
        // The second tile is INVISIBLE rather than GONE, so it keeps its slot in the page layout
        // while offering no click.
        assertEquals(View.INVISIBLE, pagina.getChildAt(1).getVisibility());
        pagina.getChildAt(0).performClick();
        assertEquals(InboxActivity.class.getName(), proximaActivity().getComponent().getClassName());

        // a highlight that needs login opens the login screen, which continues to it
        dash.findViewById(R.id.layout_destaque1).performClick();
        Intent login = proximaActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The chosen feature travels as the login.redirect extra, which is how the login screen
        // knows where to continue.
        assertEquals(FuncionalidadeTP.AUTORIZACAO, login.getSerializableExtra("login.redirect"));
        // recreated (rotation), the start does not open the notification's feature again
        dash.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The proof is that the started-activity queue is empty after idling.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // with the network down the carousel never gets its pages; leaving the start still ends
        // its auto-scroll
        apontaServidor(SERVIDOR_INACESSIVEL);
        // The activity is built directly and its controller kept, so the test can drive pause,
        // stop and destroy in that order.
        ActivityController<DashboardActivity> semRede = Robolectric.buildActivity(DashboardActivity.class, lancador()).setup();
        Thread rolagem = null;
        for (androidx.fragment.app.Fragment f : semRede.get().getSupportFragmentManager().getFragments()) {
            // The private thread field of the DashboardFragment is read by reflection, so renaming
            // processoAutoScrollCarrossel breaks this test.
            if (f instanceof DashboardFragment) rolagem = ReflectionHelpers.getField(f, "processoAutoScrollCarrossel");
        }
        // The scroll thread runs even though the carousel got no pages.
        assertTrue(rolagem.isAlive());
        semRede.pause().stop().destroy();
        // A final copy is needed because the lambda below cannot capture rolagem, which is
        // assigned inside the loop.
        Thread fim = rolagem;
        espera(() -> !fim.isAlive());
    }

    @Test
    public void comLoginAbreFuncionalidadeESai() throws Exception {
        logaTitular();
        // Any stored JSON object contains a brace, so this waits for whatever configuration
        // arrives rather than a specific value.
        DashboardActivity dash = inicio("{");
        espera(() -> "SÃO BERNARDO ESSENCIAL".equals(texto(dash, R.id.textview_plano)));
        assertEquals("MARIA APARECIDA DA SILVA", texto(dash, R.id.textview_nome));
        screenshot(dash, "inicio_com_login");
        dash.findViewById(R.id.layout_destaque1).performClick();
        assertEquals(AutorizacaoActivity.class.getName(), proximaActivity().getComponent().getClassName());
        // so does the carousel's first item
        ViewPager carrossel = dash.findViewById(R.id.pager);
        // Carousel pages are added after the start opens, so clicking child 0 before one exists
        // would fail.
        espera(() -> carrossel.getChildCount() > 0);
        carrossel.getChildAt(0).performClick();
        assertEquals(AutorizacaoActivity.class.getName(), proximaActivity().getComponent().getClassName());

        // For a logged-in user, the login area opens PreferenciasActivity instead of the login
        // screen.
        dash.findViewById(R.id.layout_login).performClick();
        PreferenciasActivity pref = abre(PreferenciasActivity.class, proximaActivity());
        assertEquals("MARIA APARECIDA DA SILVA", texto(pref, R.id.textview_nome));
        screenshot(pref, "preferencias");
        pref.findViewById(R.id.button_sair).performClick();
        // The logout's effects are only visible after the looper runs: the stored user is gone and
        // the still-open start shows the logged-out name again.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(new UsuarioDAO(ctx).findUsuario());
        assertEquals("Efetue seu login", texto(dash, R.id.textview_nome));
    }

    @Test
    public void configuracaoPedeAtualizacaoEBloqueia() throws Exception {
        // A minimum version of 9999 is above the app's own, so an update is requested; blocking is
        // on and the dashboard lists features 2 and 3.
        servidor.configura("versao_minima", 9999);
        servidor.configura("bloqueia_funcionalidade", "S");
        servidor.configura("funcionalidades_dashboard", Arrays.asList(2, 3));
        String versaoInvalida = ctx.getString(R.string.versao_invalida);
        // the refreshed configuration asks for the update
        DashboardActivity primeiro = inicio("9999");
        // On a first start the update request only appears once the fetched configuration is in,
        // so the test waits for the invalidVersion fragment.
        espera(() -> primeiro.getSupportFragmentManager().findFragmentByTag("invalidVersion") != null);
        assertEquals(versaoInvalida, dialogo());

        // a start with the stored configuration asks at once; the network is not blocked, the rest is
        DashboardActivity dash = inicio("9999");
        // With 9999 already stored, the second start shows the fragment without any wait.
        assertNotNull(dash.getSupportFragmentManager().findFragmentByTag("invalidVersion"));
        dash.findViewById(R.id.layout_destaque1).performClick();
        // The first highlight repeats the update request instead of opening its feature.
        assertEquals(versaoInvalida, dialogo());
        dash.findViewById(R.id.layout_destaque2).performClick();
        // The second highlight is refused with the unavailable message.
        assertEquals("Esta funcionalidade está temporariamente indisponível.", dialogo());
        // No click started any activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void funcionalidadeSemPermissaoMostraAcessoNegado() throws Exception {
        String negado = ctx.getString(R.string.acesso_negado);
        // openFuncionalidadePara makes the start open AUTORIZACAO by itself, and without a user
        // that first sends it to login.
        Intent abrir = new Intent(ctx, DashboardActivity.class)
                .putExtra("openFuncionalidadePara", new OpenFuncionalidade(FuncionalidadeTP.AUTORIZACAO));
        abre(DashboardActivity.class, abrir);
        Intent login = proximaActivity();
        assertEquals(FuncionalidadeTP.AUTORIZACAO, login.getSerializableExtra("login.redirect"));
        // family 2 has authorizations off: the login ends without opening them
        LoginActivity la = primeiroAcesso(login, "10/09/1995", "271.828.182-05", "segredo1");
        // The login finishes itself, shows the denied toast and starts nothing.
        espera(la::isFinishing);
        assertEquals(negado, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Now that the user is logged in, the same request is refused by the start with a dialog
        // instead of a toast.
        abre(DashboardActivity.class, abrir);
        assertEquals(negado, dialogo());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
