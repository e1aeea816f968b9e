/*
 * Tests SendActivity, which lets the user pick files, uploads each to an S3 bucket described by a
 * SendArquivoConfig, and returns the uploaded entries to its caller. The static helpers are public
 * for reuse by other tests. arquivo writes a file to pick, mensagem reads the visible dialog, and
 * anexa plays the whole pick, upload and conclude round trip, then delivers the result to the
 * calling activity. The tests check the key format and the stored bytes of a good upload. They
 * also check that a mandatory config refuses to finish empty and drops a file whose upload fails.
 */
package br.com.lannevio.selecionaarquivo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.lannevio.TesteBase;

import com.bradebex.mobile.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SendActivityTest extends TesteBase {

    /** A small PNG in the app's files dir, as a file the user could pick. */
    public static File arquivo(String nome, int cor) throws Exception {
        // The bitmap is 48 by 48 pixels, filled with one colour; its PNG bytes are what the upload
        // check compares against.
        Bitmap bmp = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(cor);
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), nome);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Text of the latest dialog's message (AlertAndroid's dialogs). */
    public static String mensagem() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The result is null when there is no dialog or the latest one was dismissed, so callers
        // can wait on mensagem() != null.
        return d == null || !d.isShowing() ? null : String.valueOf(((TextView) d.findViewById(android.R.id.message)).getText());
    }

    /**
     * Plays the user on the SendActivity the caller started with PEDIDO: picks URI in the system
     * picker, waits for the upload, concludes and hands the result back to the caller.
     */
    public static ArrayList<ArquivoTO> anexa(Activity chamador, Intent pedido, Uri uri) throws Exception {
        SendActivity send = abre(SendActivity.class, pedido);
        send.findViewById(R.id.button_arquivo_adicionar).performClick();
        // The add button must start the system document picker; its intent is then answered with
        // the chosen Uri as if the user had picked it.
        Intent seletor = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, seletor.getAction());
        shadowOf(send).receiveResult(seletor, Activity.RESULT_OK, new Intent().setData(uri));
        ListView lista = send.findViewById(R.id.listview_arquivos);
        int n = lista.getAdapter().getCount();
        // The new file is the last list item; its nomeEnviado stays null until the upload
        // finishes, and that is what the wait watches.
        ArquivoTO novo = (ArquivoTO) lista.getAdapter().getItem(n - 1);
        espera(() -> novo.getNomeEnviado() != null);
        screenshot(send, "send_arquivo");
        send.findViewById(R.id.button_arquivo_concluir).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
        Intent retorno = shadowOf(send).getResultIntent();
        // The same pedido the caller passed to startActivityForResult is used here, so the result
        // is delivered to that request.
        shadowOf(chamador).receiveResult(pedido, Activity.RESULT_OK, retorno);
        return (ArrayList<ArquivoTO>) retorno.getSerializableExtra(SendActivity.RETORNO_PARAM);
    }

    /** The config as IncluirPedidoAutorizacaoActivity builds it from configuracao/listar (obrigatorio). */
    private Intent pedido(String pool) {
        // The string given to the config becomes the first segment of the uploaded key, as the
        // pattern in enviaAoS3 shows.
        SendArquivoConfig c = new SendArquivoConfig("com.bradebex.saobernardo");
        c.setIdentityPoolId(pool);
        c.setBucketName("saobernardo-anexos");
        c.setPoolRegion("us-east-1");
        c.setRegionName("sa-east-1");
        c.setWarningText("Fotografe o documento");
        c.setEmptyText("Nenhum arquivo");
        // With obrigatorio on, concluding with an empty list is refused.
        c.setObrigatorio(true);
        return new Intent(ctx, SendActivity.class).putExtra(SendActivity.PARAM, c);
    }

    @Test
    public void enviaAoS3EDevolveAChave() throws Exception {
        Activity chamador = abre(Activity.class, new Intent());
        Intent pedido = pedido("us-east-1:3f0c2a8e-5b7d-4c1e-9a6f-2d8b4e7c1a90");
        chamador.startActivityForResult(pedido, 1);
        File f = arquivo("pedido medico.png", Color.BLUE);
        ArrayList<ArquivoTO> r = anexa(chamador, pedido, Uri.fromFile(f));
        assertEquals(1, r.size());
        String chave = r.get(0).getNomeEnviado();
        // The key is prefix, pool id, a number, an underscore and the file name with its space
        // turned into an underscore: the prefix, then us-east-1:..., then digits followed by
        // _pedido_medico.png.
        assertTrue(chave, chave.matches("com\\.bradebex\\.saobernardo/us-east-1:[-0-9a-f]+/\\d+_pedido_medico\\.png"));
        assertEquals("png", r.get(0).getExtensao());
        // The size is the file length written as a decimal string.
        assertEquals(String.valueOf(f.length()), r.get(0).getTamanho());
        // The stand-in holds the same bytes under bucket/key.
        HttpURLConnection c = (HttpURLConnection) new URL(servidor.url() + "saobernardo-anexos/" + chave).openConnection();
        assertArrayEquals(Files.readAllBytes(f.toPath()), c.getInputStream().readAllBytes());
    }

    /** Nothing to return while obrigatorio; a file whose upload fails leaves the list with a message. */
    @Test
    public void recusaSemArquivoEDescartaEnvioFalho() throws Exception {
        SendActivity send = abre(SendActivity.class, pedido("us-east-1:00000000-0000-0000-0000-000000000000"));
        // The warning and empty texts come from the config, and the empty view shows while no file
        // is listed.
        assertEquals("Fotografe o documento", ((TextView) send.findViewById(R.id.textview_arquivo_aviso)).getText().toString());
        assertEquals(View.VISIBLE, send.findViewById(R.id.textview_arquivo_vazio).getVisibility());
        send.findViewById(R.id.button_arquivo_concluir).performClick();
        // Concluding with no file shows arquivo_obrigatorio and leaves the screen open.
        assertEquals(send.getString(R.string.arquivo_obrigatorio), mensagem());
        assertFalse(send.isFinishing());
        // Dismissing this dialog makes mensagem return null again, so the wait below cannot be
        // satisfied by this old dialog.
        ShadowDialog.getLatestDialog().dismiss();

        send.findViewById(R.id.button_arquivo_adicionar).performClick();
        Intent seletor = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A document provider's content Uri, as the system picker returns it.
        Uri conteudo = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2Fexame.png");
        // The red PNG's bytes are registered under the content Uri, so the resolver can open it as
        // a provider would.
        shadowOf(ctx.getContentResolver()).registerInputStream(conteudo, new FileInputStream(arquivo("exame.png", Color.RED)));
        shadowOf(send).receiveResult(seletor, Activity.RESULT_OK, new Intent().setData(conteudo));
        ListView lista = send.findViewById(R.id.listview_arquivos);
        // The file joins the list immediately, before its upload result is known.
        assertEquals(1, lista.getAdapter().getCount());
        espera(() -> mensagem() != null);
        assertTrue(mensagem(), mensagem().contains("_exame.png"));
        // The failure message names the file by its _exame.png suffix, and the failed entry is
        // removed, leaving the list empty.
        assertEquals(0, lista.getAdapter().getCount());
    }
}
