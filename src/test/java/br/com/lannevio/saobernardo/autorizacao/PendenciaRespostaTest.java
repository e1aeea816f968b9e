/*
 * Follows request 1001 from the authorization list to its detail, its pendency list and the
 * pendency reply, against the test server. detalhe1001 opens the list the way the app does and
 * returns the detail's intent; pendencias opens the detail and returns the pendency list's intent.
 * The pendency list's controller is paused and stopped while the reply screen opens twice from one
 * intent: once with the server unreachable, to check that the retry also loads the upload
 * settings, then normally, to send text and an attachment. Resuming the list afterwards must
 * reveal the resolved-pendencies section.
 */
package br.com.lannevio.saobernardo.autorizacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.lannevio.TesteBase;
import br.com.lannevio.autorizacao.AutorizacaoActivity;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.common.OpenFuncionalidade;
import br.com.lannevio.saobernardo.autorizacao.to.PendenciaTO;
import br.com.lannevio.selecionaarquivo.ArquivoTO;

import com.bradebex.mobile.R;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Request 1001 (Pendente): its detail, its open pendency 501 and the reply with an attachment. */
public class PendenciaRespostaTest extends TesteBase {

    /**
     * Reads the text of the latest dialog's standard message view and dismisses it, so a later
     * check finds a new dialog; a dialog without android.R.id.message throws NullPointerException
     * here.
     */
    static String critica() {
        Dialog d = ShadowDialog.getLatestDialog();
        String m = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        d.dismiss();
        return m;
    }

    /** Opens the list as the app does and taps request 1001; returns the detail's intent. */
    private Intent detalhe1001() throws Exception {
        logaTitular();
        // OpenFuncionalidade is started from a throwaway Activity; the list intent it starts is
        // what proximaActivity returns next.
        new OpenFuncionalidade(FuncionalidadeTP.AUTORIZACAO).abre(Robolectric.buildActivity(Activity.class).setup().get());
        AutorizacaoActivity a = abre(AutorizacaoActivity.class, proximaActivity());
        ListView lista = a.findViewById(R.id.listview);
        espera(() -> lista.getAdapter() != null && lista.getCount() > 2);
        // Position 1 is clicked with a newly built row view; the detail's intent is the next
        // activity started.
        lista.performItemClick(lista.getAdapter().getView(1, null, lista), 1, 1);
        return proximaActivity();
    }

    /** The pendency list opened by the detail's "Ver pendências" button. */
    private Intent pendencias(Intent detalhe) throws Exception {
        DetalheAutorizacaoActivity d = abre(DetalheAutorizacaoActivity.class, detalhe);
        RecyclerView rv = d.findViewById(R.id.listView);
        // Four items and at least one laid-out child must be present, since the button is read
        // from the first child.
        espera(() -> rv.getAdapter().getItemCount() == 4 && rv.getChildCount() > 0);
        TextView botao = rv.getChildAt(0).findViewById(R.id.btn_action);
        assertEquals("Ver pendências", botao.getText().toString());
        screenshot(d, "autorizacao_detalhe");
        botao.performClick();
        return proximaActivity();
    }

    @Test
    public void respondePendencia() throws Exception {
        Intent detalhe = detalhe1001();
        // The detail's title extra carries the service type's description, not the request id.
        assertEquals("Consultas e exames", detalhe.getStringExtra("AutorizacaoActivityTitle"));
        ActivityController<ListarPendenciasActivity> lc = Robolectric.buildActivity(ListarPendenciasActivity.class, pendencias(detalhe)).setup();
        ListView lista = lc.get().findViewById(R.id.listview);
        // The header appears once loading ends; the list then holds exactly one pendency, which
        // sits at position 1, right after the header.
        espera(() -> lista.getHeaderViewsCount() == 1);
        assertEquals(1, lista.getCount() - lista.getHeaderViewsCount() - lista.getFooterViewsCount());
        PendenciaTO p = (PendenciaTO) lista.getItemAtPosition(1);
        assertEquals("501", p.getId());
        screenshot(lc.get(), "autorizacao_pendencias");
        lista.performItemClick(lista.getAdapter().getView(1, null, lista), 1, 1);
        Intent pedido = proximaActivity();
        // Pausing and stopping the list stands for it being covered by the reply screen; it is
        // restarted below.
        lc.pause().stop();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // opened while the server can't be reached: "Tentar novamente" loads the upload settings
        // as well as the pendency, so the attach button then opens the picker
        apontaServidor(SERVIDOR_INACESSIVEL);
        // The previous dialog is kept so the wait can tell when the error dialog appears.
        Dialog antes = ShadowDialog.getLatestDialog();
        ResolucaoPendenciaActivity semRede = abre(ResolucaoPendenciaActivity.class, pedido);
        espera(() -> ShadowDialog.getLatestDialog() != antes);
        // The server is pointed back before the positive button is pressed, so the retry succeeds.
        apontaServidor(servidor.url());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ListView chatSemRede = semRede.findViewById(R.id.listview);
        espera(() -> chatSemRede.getAdapter() != null && chatSemRede.getCount() > chatSemRede.getFooterViewsCount());
        semRede.findViewById(R.id.btn_camera).performClick();
        // Right after the retry, the attach button opens the file picker, which shows the upload
        // settings were loaded along with the pendency.
        assertEquals(br.com.lannevio.selecionaarquivo.SendActivity.class.getName(), proximaActivity().getComponent().getClassName());

        ResolucaoPendenciaActivity r = abre(ResolucaoPendenciaActivity.class, pedido);
        ListView chat = r.findViewById(R.id.listview);
        espera(() -> chat.getAdapter() != null && chat.getCount() > chat.getFooterViewsCount());
        shadowOf(r).clickMenuItem(R.id.menu_enviar);
        // Sending before adding anything shows this message instead of sending.
        assertEquals("Anexe o laudo do ortopedista.", critica());
        r.findViewById(R.id.btn_camera).performClick();
        Intent envio = proximaActivity();
        ArquivoTO laudo = new ArquivoTO();
        laudo.setFilePath("/tmp/laudo.png");
        laudo.setExtensao("png");
        laudo.setNomeEnviado("pendencias/laudo.png");
        ArrayList<ArquivoTO> anexos = new ArrayList<>();
        anexos.add(laudo);
        // No picker is run: the screen gets RESULT_OK with a one-file list under the extra key the
        // picker's result uses.
        shadowOf(r).receiveResult(envio, Activity.RESULT_OK, new Intent().putExtra("br.com.lannevio.sendarquivo.retornoparam", anexos));
        ((EditText) r.findViewById(R.id.resposta)).setText("Segue o laudo.");
        espera(() -> true);
        screenshot(r, "autorizacao_resposta");
        shadowOf(r).clickMenuItem(R.id.menu_enviar);
        // A successful send finishes the reply screen.
        espera(r::isFinishing);

        // back on the list, the answered pendency is gone from the open ones
        lc.restart().resume();
        View resolvidas = lc.get().findViewById(R.id.layout_pendencias_resolvidas);
        // The resolved-pendencies section is hidden until the resumed list reloads and shows it.
        espera(() -> resolvidas.getVisibility() == View.VISIBLE);
        screenshot(lc.get(), "autorizacao_pendencias_resolvidas");
    }
}
