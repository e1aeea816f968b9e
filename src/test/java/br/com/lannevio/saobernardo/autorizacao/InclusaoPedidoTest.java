/*
 * Runs the new-request flow against the test server: the list's add menu, the presentation screen,
 * member choice, service-type choice, the answer screen, then the conclusion screen with its
 * protocol. ateIncluir walks the shared path and returns a controller for the answer screen, so a
 * test can drive its lifecycle or recreate later screens. One test sends as the holder with text
 * and an image, checks the protocol survives recreation without creating a second request, and
 * finds the new request in the list. The other logs in by first access as another member, is
 * refused locally when sending empty, and then by the server, returning to the list in a cleared
 * task.
 */
package br.com.lannevio.saobernardo.autorizacao;

import static br.com.lannevio.selecionaarquivo.SendActivityTest.anexa;
import static br.com.lannevio.selecionaarquivo.SendActivityTest.arquivo;
import static br.com.lannevio.selecionaarquivo.SendActivityTest.mensagem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import br.com.lannevio.TesteBase;
import br.com.lannevio.autorizacao.AutorizacaoActivity;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.saobernardo.autorizacao.to.TipoServicoTO;
import br.com.lannevio.to.GrupoFamiliaTO;

import com.bradebex.mobile.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class InclusaoPedidoTest extends TesteBase {

    /** Taps the radio of the row whose text is TEXTO (the list has a header). */
    private static void marca(ListView lv, int radio, String texto) {
        // The bounds skip the header and footer, and i stays a ListView position, which is what
        // both getItemAtPosition and the header-wrapping adapter from getAdapter expect.
        for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++) {
            Object item = lv.getItemAtPosition(i);
            // Any item that is not a GrupoFamiliaTO is cast to TipoServicoTO, so only the member
            // and type lists can be searched; another item type throws ClassCastException.
            String nome = item instanceof GrupoFamiliaTO ? ((GrupoFamiliaTO) item).getNome() : ((TipoServicoTO) item).getDescricao();
            if (texto.equals(nome)) {
                // The radio clicked is on a newly built row view, not the one on screen; the
                // screen's state changes only through the adapter's listener.
                lv.getAdapter().getView(i, null, lv).findViewById(radio).performClick();
                return;
            }
        }
        // A missing text fails the test with its name instead of clicking nothing.
        throw new AssertionError(texto + " não está na lista");
    }

    /** From the list's add menu to the answer screen, for MEMBRO and service TIPO. */
    private ActivityController<IncluirPedidoAutorizacaoActivity> ateIncluir(String membro, String tipo) throws Exception {
        Activity lista = abre(AutorizacaoActivity.class, new Intent(ctx, FuncionalidadeTP.AUTORIZACAO.getFuncionalidadeClazz(ctx)));
        espera(() -> ((ListView) lista.findViewById(R.id.listview)).getAdapter() != null);
        shadowOf(lista).clickMenuItem(R.id.menu_add);

        Intent paraApresentacao = proximaActivity();
        // Each loading screen is first opened and left while loading, then opened fresh with the
        // same intent for the real step.
        saiDuranteCarga(ApresentacaoActivity.class, paraApresentacao);
        ApresentacaoActivity apresentacao = abre(ApresentacaoActivity.class, paraApresentacao);
        View continuar = apresentacao.findViewById(R.id.btn_action);
        // The continue button turns visible only once loading is done, so the topic rows are read
        // after that point.
        espera(() -> continuar.getVisibility() == View.VISIBLE);
        ListView topicos = apresentacao.findViewById(R.id.listview);
        assertEquals(3, topicos.getCount());
        // every line of a topic lies within its row's padding, which clips what passes it
        for (int i = 0; i < topicos.getChildCount(); i++) {
            View linha = topicos.getChildAt(i);
            assertTrue(linha.findViewById(R.id.textview_topico_texto).getBottom() <= linha.getHeight() - linha.getPaddingBottom());
        }
        // The member's first letter goes into each screenshot name so the two tests, with
        // different members, do not overwrite each other's images.
        screenshot(apresentacao, "apresentacao_" + membro.charAt(0));
        continuar.performClick();

        ListaBeneficiariosActivity membros = abre(ListaBeneficiariosActivity.class, proximaActivity());
        ListView lvm = membros.findViewById(R.id.listview);
        View botao = membros.findViewById(R.id.button);
        // The continue button stays disabled until a member's radio is marked.
        assertFalse(botao.isEnabled());
        marca(lvm, R.id.radio_beneficiario, membro);
        assertTrue(botao.isEnabled());
        screenshot(membros, "beneficiarios_" + membro.charAt(0));
        botao.performClick();

        Intent paraTipos = proximaActivity();
        saiDuranteCarga(ListaTiposActivity.class, paraTipos);
        ListaTiposActivity tipos = abre(ListaTiposActivity.class, paraTipos);
        ListView lvt = tipos.findViewById(R.id.listview);
        // Five types must be loaded, not counting the footer, before one is marked.
        espera(() -> lvt.getAdapter() != null && lvt.getCount() - lvt.getFooterViewsCount() == 5);
        marca(lvt, R.id.radio, tipo);
        screenshot(tipos, "tipos_" + membro.charAt(0));
        tipos.findViewById(R.id.button).performClick();
        // Built with buildActivity instead of abre so the caller keeps the controller and can
        // pause, stop, restart and resume the screen.
        return Robolectric.buildActivity(IncluirPedidoAutorizacaoActivity.class, proximaActivity()).setup();
    }

    @Test
    public void novoPedidoComAnexo() throws Exception {
        logaTitular();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<IncluirPedidoAutorizacaoActivity> ic = ateIncluir("ANA BEATRIZ DA SILVA", "Consultas e exames");
        IncluirPedidoAutorizacaoActivity incluir = ic.get();
        incluir.findViewById(R.id.btn_camera).performClick();
        anexa(incluir, proximaActivity(), Uri.fromFile(arquivo("pedido.png", Color.GREEN)));
        // Once an image is attached, the hint to send images is hidden and the strip gets one
        // child.
        assertEquals(View.GONE, incluir.findViewById(R.id.textview_enviar_imagens).getVisibility());
        RecyclerView imagens = incluir.findViewById(R.id.lista_imagens);
        espera(() -> imagens.getChildCount() == 1);
        ((EditText) incluir.findViewById(R.id.resposta)).setText("Consulta com cardiologista");
        screenshot(incluir, "incluir_pedido");
        // the action bar's send item: off while the next screen opens, on again once the member
        // comes back from it to correct the request
        incluir.findViewById(R.id.menu_enviar).performClick();
        // Here the menu item's own view is clicked, unlike clickMenuItem elsewhere, so its enabled
        // state can be read back from the same view.
        assertFalse(incluir.findViewById(R.id.menu_enviar).isEnabled());
        // The conclusion intent is taken before the lifecycle cycle, which stands for leaving to
        // that screen and coming back.
        Intent conclusao = proximaActivity();
        ic.pause().stop().restart().resume();
        espera(() -> incluir.findViewById(R.id.menu_enviar).isEnabled());

        // A controller is kept so the conclusion screen can be recreated below.
        ActivityController<ConclusaoInclusaoActivity> cc = Robolectric.buildActivity(ConclusaoInclusaoActivity.class, conclusao).setup();
        ConclusaoInclusaoActivity fim = cc.get();
        TextView protocolo = fim.findViewById(R.id.textview_protocolo);
        espera(() -> protocolo.getText().length() > 0);
        String hoje = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // The protocol is "#37", then today's date as yyyyMMdd, then 1006, which is also the id
        // the new request has in the list.
        assertEquals("#37" + hoje + "1006", protocolo.getText().toString());
        // the screen made again (e.g. turned) shows the same request and sends no other
        fim = cc.recreate().get();
        TextView protocoloDeNovo = fim.findViewById(R.id.textview_protocolo);
        espera(() -> protocoloDeNovo.getText().length() > 0);
        assertEquals("#37" + hoje + "1006", protocoloDeNovo.getText().toString());
        assertTrue(((TextView) fim.findViewById(R.id.textview_data)).getText().toString()
                .contains(new SimpleDateFormat("dd/MM/yyyy").format(new Date())));
        screenshot(fim, "conclusao_inclusao");
        fim.findViewById(R.id.button).performClick();
        Intent volta = proximaActivity();
        assertEquals(AutorizacaoActivity.class.getName(), volta.getComponent().getClassName());

        // The new request is in the list, waiting for its required document.
        Activity lista = abre(AutorizacaoActivity.class, volta);
        ListView lv = lista.findViewById(R.id.listview);
        espera(() -> DocumentosExigidosTest.posicao(lv, "1006") >= 0);
        // No request 1007 exists, so neither the return to the answer screen nor the recreation
        // sent a second request.
        assertEquals(-1, DocumentosExigidosTest.posicao(lv, "1007"));
    }

    /** A daughter may list the family but only ask for herself: the server refuses. */
    @Test
    public void servidorRecusaPedidoParaOutroMembro() throws Exception {
        // First access logs in a member other than the holder; the wait holds until that user is
        // stored.
        primeiroAcesso("20/11/2012", "314.159.265-90", "segredo1");
        espera(() -> new UsuarioDAO(ctx).findUsuario() != null);
        // The activities started during login are dropped, so each later proximaActivity returns
        // an intent from this flow.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        IncluirPedidoAutorizacaoActivity incluir = ateIncluir("MARIA APARECIDA DA SILVA", "Terapias").get();
        shadowOf(incluir).clickMenuItem(R.id.menu_enviar);
        // An empty send is refused on the device with this message before anything reaches the
        // server.
        assertEquals("Preencha o campo de resposta ou envie imagens.", mensagem());
        // The refusal is dismissed before sending again, so the server's reply is what the next
        // message check sees.
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) incluir.findViewById(R.id.resposta)).setText("Fisioterapia para minha mãe");
        shadowOf(incluir).clickMenuItem(R.id.menu_enviar);

        ConclusaoInclusaoActivity fim = abre(ConclusaoInclusaoActivity.class, proximaActivity());
        espera(() -> mensagem() != null);
        // Only the trimmed text is compared.
        assertEquals("Você só pode pedir autorizações para você mesmo.", mensagem().trim());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        espera(fim::isFinishing);
        Intent volta = proximaActivity();
        assertEquals(AutorizacaoActivity.class.getName(), volta.getComponent().getClassName());
        // The way back carries FLAG_ACTIVITY_CLEAR_TASK, so the list opens in a new task instead
        // of on top of the refused flow.
        assertTrue((volta.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
