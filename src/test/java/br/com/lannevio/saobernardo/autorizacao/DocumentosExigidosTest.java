package br.com.lannevio.saobernardo.autorizacao;

import static br.com.lannevio.selecionaarquivo.SendActivityTest.anexa;
import static br.com.lannevio.selecionaarquivo.SendActivityTest.arquivo;
import static br.com.lannevio.selecionaarquivo.SendActivityTest.mensagem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.lannevio.TesteBase;
import br.com.lannevio.autorizacao.AutorizacaoActivity;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.saobernardo.autorizacao.to.AutorizacaoTO;
import br.com.lannevio.saobernardo.autorizacao.to.DocumentoTO;

import com.bradebex.mobile.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class DocumentosExigidosTest extends TesteBase {

    /** Position of the request ID in the list, or -1. */
    static int posicao(ListView lista, String id) {
        ListAdapter a = lista.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (a.getItem(i) instanceof AutorizacaoTO && id.equals(((AutorizacaoTO) a.getItem(i)).getId())) return i;
        }
        return -1;
    }

    /** The holder's list, then 1002's "iniciar pedido" button: its required documents. */
    private DocumentosExigidosActivity abreDocumentos() throws Exception {
        logaTitular();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity lista = abre(AutorizacaoActivity.class, new Intent(ctx, FuncionalidadeTP.AUTORIZACAO.getFuncionalidadeClazz(ctx)));
        ListView lv = lista.findViewById(R.id.listview);
        espera(() -> posicao(lv, "1002") >= 0);
        lv.getAdapter().getView(posicao(lv, "1002"), null, lv).findViewById(R.id.btn_action).performClick();
        DocumentosExigidosActivity docs = abre(DocumentosExigidosActivity.class, proximaActivity());
        ListView lvd = docs.findViewById(R.id.listview);
        espera(() -> lvd.getAdapter() != null && lvd.getCount() - lvd.getFooterViewsCount() == 3);
        return docs;
    }

    /** Opens the initial request of the document in row 1, once its upload settings are loaded. */
    private PedidoInicialActivity abrePedido(ListView lvd, Intent[] it) throws Exception {
        lvd.performItemClick(lvd.getChildAt(1), 1, 0);
        it[0] = proximaActivity();
        PedidoInicialActivity pedido = abre(PedidoInicialActivity.class, it[0]);
        espera(() -> !ShadowDialog.getLatestDialog().isShowing());
        return pedido;
    }

    @Test
    public void enviaOsDocumentosEConclui() throws Exception {
        DocumentosExigidosActivity docs = abreDocumentos();
        ListView lvd = docs.findViewById(R.id.listview);
        screenshot(docs, "documentos_exigidos");
        String[] titulos = {"Laudo com justificativa", "Exames pré-operatórios"};
        for (String titulo : titulos) {
            assertEquals(titulo, ((DocumentoTO) lvd.getAdapter().getItem(1)).getTitulo());
            Intent[] it = new Intent[1];
            PedidoInicialActivity pedido = abrePedido(lvd, it);
            assertEquals(titulo, ((TextView) pedido.findViewById(R.id.mensagem_operador)).getText().toString());
            pedido.findViewById(R.id.btn_camera).performClick();
            anexa(pedido, proximaActivity(), Uri.fromFile(arquivo("doc.png", Color.RED)));
            ((EditText) pedido.findViewById(R.id.resposta)).setText("Segue: " + titulo);
            screenshot(pedido, "pedido_inicial");
            shadowOf(pedido).clickMenuItem(R.id.menu_enviar);
            espera(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            espera(pedido::isFinishing);
            shadowOf(docs).receiveResult(it[0], shadowOf(pedido).getResultCode(), shadowOf(pedido).getResultIntent());
        }
        assertTrue(docs.isFinishing());
        ConclusaoSolicitacaoActivity fim = abre(ConclusaoSolicitacaoActivity.class, proximaActivity());
        screenshot(fim, "conclusao_solicitacao");
        fim.findViewById(R.id.concluir).performClick();

        // Back in the list, the server has the documents and the request is in analysis.
        Activity nova = abre(AutorizacaoActivity.class, proximaActivity());
        ListView lv2 = nova.findViewById(R.id.listview);
        espera(() -> posicao(lv2, "1002") >= 0);
        assertEquals("Em análise", ((AutorizacaoTO) lv2.getAdapter().getItem(posicao(lv2, "1002"))).getDescricaoStatus());
    }

    /** Each row waits for the member; nothing is sent without text or file, and going back keeps the list. */
    @Test
    public void pedidoVazioRecusadoEVoltaMantemLista() throws Exception {
        DocumentosExigidosActivity docs = abreDocumentos();
        ListView lvd = docs.findViewById(R.id.listview);
        // a pull offers no reload here: the list keeps its one header
        puxa(lvd);
        assertEquals(1, lvd.getHeaderViewsCount());
        View linha = lvd.getChildAt(2);
        assertEquals("Exames pré-operatórios", ((TextView) linha.findViewById(R.id.textview_titulo)).getText().toString());
        assertEquals("Aguardando resposta do beneficiário", ((TextView) linha.findViewById(R.id.textview_status)).getText().toString());
        assertEquals(View.GONE, linha.findViewById(R.id.icon_cell_confirm).getVisibility());

        Intent[] it = new Intent[1];
        PedidoInicialActivity pedido = abrePedido(lvd, it);
        // a pull on the conversation sends nothing: the half-typed reply stays in its box
        digita(pedido.findViewById(R.id.resposta), "Segue o");
        puxa(pedido.findViewById(R.id.listview));
        assertEquals(View.VISIBLE, pedido.findViewById(R.id.layout_balao_resposta).getVisibility());
        assertEquals("Segue o", ((EditText) pedido.findViewById(R.id.resposta)).getText().toString());
        ((EditText) pedido.findViewById(R.id.resposta)).setText("   ");
        shadowOf(pedido).clickMenuItem(R.id.menu_enviar);
        assertEquals("Preencha o campo de resposta ou envie imagens.", mensagem());
        assertFalse(pedido.isFinishing());
        // Back without sending: the list keeps both documents.
        shadowOf(docs).receiveResult(it[0], Activity.RESULT_CANCELED, null);
        assertEquals(3, lvd.getCount() - lvd.getFooterViewsCount());
        assertFalse(docs.isFinishing());
        // a document opened while the server can't be reached: with the retry cancelled, the
        // attach button loads the upload settings again, and once they are there it opens the picker
        apontaServidor(SERVIDOR_INACESSIVEL);
        android.app.Dialog antes = ShadowDialog.getLatestDialog();
        PedidoInicialActivity semConfig = abre(PedidoInicialActivity.class, it[0]);
        espera(() -> ShadowDialog.getLatestDialog() != antes && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        apontaServidor(servidor.url());
        semConfig.findViewById(R.id.btn_camera).performClick();
        espera(() -> !ShadowDialog.getLatestDialog().isShowing());
        semConfig.findViewById(R.id.btn_camera).performClick();
        assertEquals(br.com.lannevio.selecionaarquivo.SendActivity.class.getName(), proximaActivity().getComponent().getClassName());
        // leaving the documents list while it loads
        saiDuranteCarga(DocumentosExigidosActivity.class, docs.getIntent());
        // a document that came without an id goes on to the next screen without one
        DocumentoTO semId = parcelado(br.com.lannevio.configuracao.ProcessoConfiguracao.mapper.readValue("{\"titulo\": \"Laudo\"}", DocumentoTO.class));
        assertNull(semId.getIdDocumento());
        assertEquals("Laudo", semId.getTitulo());
    }
}
