/*
 * Parses a refused server reply into RetornoListaComCriticaGenericWS with the shared
 * ProcessoConfiguracao mapper. It then passes the critique list to AlertAndroid.showCriticaDialog
 * from a background thread and reads the dialog that ends up on the main looper.
 */
package br.com.lannevio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import br.com.lannevio.configuracao.ProcessoConfiguracao;
import br.com.lannevio.to.CriticaTO;

import com.fasterxml.jackson.databind.JavaType;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class RetornoCriticaTest {

    /** A refused reply: the critiques reach the user as one dialog, also when asked for off the UI thread. */
    @Test
    public void criticasDoServidorViramUmDialogo() throws Exception {
        String json = "{\"status\":false,\"data\":[],\"criticaList\":[{\"descricao\":\"CPF não encontrado\"},"
                + "{\"descricao\":\"Data de nascimento não confere\"}],\"dtRetorno\":\"2026-12-17T10:20:30\",\"extra\":1}";
        // The generic type is built explicitly, with Object for the data items and CriticaTO for
        // the critiques, because Jackson cannot see generic arguments from a raw class and would
        // leave the critiques as maps.
        JavaType tipo = ProcessoConfiguracao.mapper.getTypeFactory()
                .constructParametricType(RetornoListaComCriticaGenericWS.class, Object.class, CriticaTO.class);
        RetornoListaComCriticaGenericWS<Object, CriticaTO> retorno = ProcessoConfiguracao.mapper.readValue(json, tipo);
        assertFalse(retorno.getStatus());
        // dtRetorno has no zone, and it is expected to equal that wall-clock time in the default
        // time zone.
        assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 17, 10, 20, 30).getTime(), retorno.getDtRetorno());

        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // An AppCompat theme is set so AppCompat dialogs can be built on this activity.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        Thread fundo = new Thread(() -> AlertAndroid.showCriticaDialog(activity, retorno.getCriticaList()));
        fundo.start();
        // join makes sure the background call has returned; anything it posted to the main looper
        // runs in the idle that follows.
        fundo.join();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialogo = ShadowDialog.getLatestDialog();
        TextView mensagem = dialogo.findViewById(android.R.id.message);
        // The two descriptions appear in list order, one per line.
        assertEquals("CPF não encontrado\nData de nascimento não confere", mensagem.getText().toString());
    }
}
