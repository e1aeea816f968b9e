/*
 * Opens, from the holder's authorization list, the details of three requests in turn and checks
 * each header's senha and section titles. For request 1001 it inspects the open and answered
 * pendency rows and how they rebind. It then replies to the open pendency from
 * ResolucaoPendenciaActivity screens. A blank reply is refused where text is required. A first
 * reply with an attachment returns to the pendency list and turns the detail to under analysis. A
 * second screen on the same pendency gets the server's critique. The tall-screen qualifier lets
 * getChildAt index every row, since all of them are laid out.
 */
package br.com.lannevio.saobernardo.autorizacao;

import static br.com.lannevio.saobernardo.autorizacao.PendenciaRespostaTest.critica;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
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
import br.com.lannevio.saobernardo.autorizacao.holder.ItemDetalheViewHolder;
import br.com.lannevio.saobernardo.autorizacao.to.PendenciaTO;
import br.com.lannevio.selecionaarquivo.ArquivoTO;

import com.bradebex.mobile.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Detail of request 1001 on a tall screen (every row laid out) and replies started from it. */
@Config(qualifiers = "w360dp-h1600dp-xhdpi")
public class DetalheAutorizacaoTest extends TesteBase {

    private ResolucaoPendenciaActivity resolucao(Intent pedido) throws Exception {
        // The reply screen counts as loaded once its chat list has at least one row besides its
        // footers.
        ResolucaoPendenciaActivity r = abre(ResolucaoPendenciaActivity.class, pedido);
        ListView chat = r.findViewById(R.id.listview);
        espera(() -> chat.getAdapter() != null && chat.getCount() > chat.getFooterViewsCount());
        return r;
    }

    private void anexa(ResolucaoPendenciaActivity r, String texto) throws Exception {
        // The result goes to the activity the camera button started, as a one-item attachment
        // list, before the reply text is typed.
        r.findViewById(R.id.btn_camera).performClick();
        ArquivoTO laudo = new ArquivoTO();
        laudo.setFilePath("/tmp/laudo.png");
        laudo.setNomeEnviado("pendencias/laudo.png");
        ArrayList<ArquivoTO> anexos = new ArrayList<>();
        anexos.add(laudo);
        shadowOf(r).receiveResult(proximaActivity(), Activity.RESULT_OK, new Intent().putExtra("br.com.lannevio.sendarquivo.retornoparam", anexos));
        ((EditText) r.findViewById(R.id.resposta)).setText(texto);
    }

    /** Opens the detail of the list's row as a tap does and waits for its rows. */
    private ActivityController<DetalheAutorizacaoActivity> detalhe(ListView lista, int posicao, int linhas) throws Exception {
        // A fresh row view from the adapter serves as the clicked view, so the detail is started
        // by the list's item click.
        lista.performItemClick(lista.getAdapter().getView(posicao, null, lista), posicao, posicao);
        ActivityController<DetalheAutorizacaoActivity> dc =
                Robolectric.buildActivity(DetalheAutorizacaoActivity.class, proximaActivity()).setup();
        RecyclerView rv = dc.get().findViewById(R.id.listView);
        // linhas is the expected child count, for example 4 for position 1: the header, one
        // service and two pendencies, read as children 0 to 3 below.
        espera(() -> rv.getChildCount() == linhas);
        return dc;
    }

    private static void confere(ActivityController<DetalheAutorizacaoActivity> dc, String senha, String... secoes) {
        confere((RecyclerView) dc.get().findViewById(R.id.listView), senha, secoes);
    }

    /** The header's senha and the section titles shown, in order. */
    private static void confere(RecyclerView rv, String senha, String... secoes) {
        // Child 0 is the header, so section rows are scanned from index 1.
        assertEquals(senha, ((TextView) rv.getChildAt(0).findViewById(R.id.textview_senha)).getText().toString());
        List<String> vistas = new ArrayList<>();
        for (int i = 1; i < rv.getChildCount(); i++) {
            View cab = rv.getChildAt(i).findViewById(R.id.layout_cabecalho_secao);
            // Rows whose section header is hidden continue the section above them and are skipped.
            if (cab.getVisibility() == View.VISIBLE) {
                vistas.add(((TextView) cab.findViewById(R.id.textview_cabecalho)).getText().toString());
            }
        }
        // The comparison is ordered, so a title shown twice or out of order fails.
        assertEquals(List.of(secoes), vistas);
    }

    @Test
    public void secoesERespostaPeloDetalhe() throws Exception {
        logaTitular();
        // Storage permission is granted before any screen opens, ahead of the attachment steps
        // later on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new OpenFuncionalidade(FuncionalidadeTP.AUTORIZACAO).abre(Robolectric.buildActivity(Activity.class).setup().get());
        AutorizacaoActivity a = abre(AutorizacaoActivity.class, proximaActivity());
        ListView lista = a.findViewById(R.id.listview);
        espera(() -> lista.getAdapter() != null && lista.getCount() > 2);
        // details opened one after another: each shows its senha and each section title once,
        // on the first row of its kind
        confere(detalhe(lista, 4, 2), "-", "SERVIÇOS SOLICITADOS");
        confere(detalhe(lista, 3, 3), "834221", "SERVIÇOS SOLICITADOS", "HISTÓRICO DE PENDÊNCIAS");
        ActivityController<DetalheAutorizacaoActivity> dc = detalhe(lista, 1, 4);
        DetalheAutorizacaoActivity d = dc.get();
        RecyclerView rv = d.findViewById(R.id.listView);
        screenshot(d, "autorizacao_detalhe_inteiro");
        confere(rv, "-", "SERVIÇOS SOLICITADOS", "HISTÓRICO DE PENDÊNCIAS");

        // the service's data; open vs answered pendency
        assertEquals("41101170", ((TextView) rv.getChildAt(1).findViewById(R.id.textview_codigo_servico)).getText().toString());
        // Children 2 and 3 are the two pendencies. The open one shows an arrow and the answered
        // one a check icon, with no click listener.
        View aberta = rv.getChildAt(2), respondida = rv.getChildAt(3);
        assertEquals("Aberta", ((TextView) aberta.findViewById(R.id.textview_status)).getText().toString());
        assertEquals(View.VISIBLE, aberta.findViewById(R.id.arrow_right).getVisibility());
        assertEquals("Respondida", ((TextView) respondida.findViewById(R.id.textview_status)).getText().toString());
        assertEquals(View.VISIBLE, respondida.findViewById(R.id.icon_cell_confirm).getVisibility());
        assertFalse(respondida.hasOnClickListeners());
        // the open pendency's row reused for the answered one takes no tap; rows bound again from
        // the bottom up, as when they scroll back in from above, keep their titles
        AutorizacaoDetalheAdapter adaptador = (AutorizacaoDetalheAdapter) rv.getAdapter();
        // Binding position 3 into the open row's holder must remove its listener, or a recycled
        // answered pendency would still open the reply screen.
        adaptador.bindViewHolder((ItemDetalheViewHolder) rv.getChildViewHolder(aberta), 3);
        assertFalse(aberta.hasOnClickListeners());
        // Positions 3, 2 and 1 are rebound in reverse, so each row's title must be decided without
        // the row above having just been bound.
        for (int i = 3; i >= 1; i--) {
            adaptador.bindViewHolder((ItemDetalheViewHolder) rv.getChildViewHolder(rv.getChildAt(i)), i);
        }
        confere(rv, "-", "SERVIÇOS SOLICITADOS", "HISTÓRICO DE PENDÊNCIAS");

        aberta.performClick();
        Intent pedido = proximaActivity();
        assertEquals(ResolucaoPendenciaActivity.class.getName(), pedido.getComponent().getClassName());
        assertTrue(pedido.getBooleanExtra("PendenciaTO_From_Detalhes", false));

        // a pendency that requires text refuses a blank reply
        Intent comTexto = new Intent(pedido);
        // The required-text rule is checked on a copy of the intent, so pedido, reused by r1 and
        // r2, keeps the original pendency.
        PendenciaTO p = (PendenciaTO) comTexto.getSerializableExtra("PendenciaTO");
        p.setExigeObservacao(true);
        comTexto.putExtra("PendenciaTO", p);
        ResolucaoPendenciaActivity r = resolucao(comTexto);
        shadowOf(r).clickMenuItem(R.id.menu_enviar);
        assertEquals("Preencha o campo de resposta.", critica());

        // two screens on the same pendency: the first reply goes back to the pendency list, the
        // second gets the server's critique and stays open
        ResolucaoPendenciaActivity r1 = resolucao(pedido), r2 = resolucao(pedido);
        anexa(r1, "Segue o laudo.");
        shadowOf(r1).clickMenuItem(R.id.menu_enviar);
        espera(r1::isFinishing);
        Intent volta = proximaActivity();
        assertEquals(ListarPendenciasActivity.class.getName(), volta.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP brings back an existing pendency list and drops what is above
        // it, instead of stacking a new one.
        assertTrue((volta.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // back on the detail, the request is now under analysis
        dc.pause().stop().restart().resume();
        espera(() -> rv.getChildCount() == 4 && "Em análise".equals(((TextView) rv.getChildAt(0).findViewById(R.id.textview_situacao)).getText().toString()));
        // With the request under analysis, the header's action button is gone.
        assertEquals(View.GONE, rv.getChildAt(0).findViewById(R.id.btn_action).getVisibility());
        confere(rv, "-", "SERVIÇOS SOLICITADOS", "HISTÓRICO DE PENDÊNCIAS");
        anexa(r2, "De novo.");
        shadowOf(r2).clickMenuItem(R.id.menu_enviar);
        // The critique is read only once the latest dialog is showing.
        espera(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertEquals("A pendência \"Enviar laudo do ortopedista\" já foi respondida.", critica());
        assertFalse(r2.isFinishing());
    }
}
