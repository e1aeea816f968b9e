/*
 * Exercises the token screen reached from the dashboard's second highlight for a logged-in holder,
 * in both display modes selected by the stored flag utilizar_token_cartao. abreToken opens the
 * dashboard, waits until the saved configuration JSON contains the expected flag, taps the
 * highlight and opens the activity it started. The server's configuration therefore has to change
 * before abreToken is called again. With S the six-digit token is shown as text and the QR image
 * is gone; with N the QR image is shown, decoded with ZXing and compared with its content
 * description.
 */
package br.com.lannevio.cartaovirtual.token;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lannevio.TesteBase;
import br.com.lannevio.configuracao.ProcessoConfiguracao;
import br.com.lannevio.saobernardo.dashboard.DashboardActivity;

import com.bradebex.mobile.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;

public class TokenActivityTest extends TesteBase {

    /** The token screen as the home screen's highlight opens it, once this configuration is stored. */
    TokenActivity abreToken(String configuracao) throws InterruptedException {
        DashboardActivity dash = abre(DashboardActivity.class, new Intent(ctx, DashboardActivity.class));
        // Waiting on the stored preference ties the tap to the configuration just served, since
        // the test's expectations for each mode depend on that flag.
        espera(() -> PreferenceManager.getDefaultSharedPreferences(ctx)
                .getString(ProcessoConfiguracao.PREF_CONFIGURACAO, "").contains(configuracao));
        dash.findViewById(R.id.layout_destaque2).performClick();
        return abre(TokenActivity.class, proximaActivity());
    }

    @Test
    public void tokenDoUsuarioLogadoEmTextoOuQrCode() throws Exception {
        logaTitular();
        TokenActivity tela = abreToken("\"utilizar_token_cartao\":\"S\"");
        TextView token = tela.findViewById(R.id.textview_token);
        espera(() -> token.getVisibility() == View.VISIBLE);
        assertTrue(token.getText().toString().matches("\\d{6}"));
        assertEquals(View.GONE, tela.findViewById(R.id.imageview_qrcode).getVisibility());
        assertEquals("MARIA APARECIDA DA SILVA", ((TextView) tela.findViewById(R.id.textview_nome)).getText().toString());
        assertTrue(((TextView) tela.findViewById(R.id.textview_validade)).getText().toString().matches("\\D*\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
        assertEquals(ctx.getString(R.string.title_token), tela.getTitle().toString());
        screenshot(tela, "token_texto");

        // The test server is switched to N before reopening, so the next dashboard load stores the
        // flag that abreToken waits for.
        servidor.configura("utilizar_token_cartao", "N");
        tela = abreToken("\"utilizar_token_cartao\":\"N\"");
        ImageView qr = tela.findViewById(R.id.imageview_qrcode);
        espera(() -> qr.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tela.findViewById(R.id.textview_token).getVisibility());
        assertEquals(ctx.getString(R.string.title_qrcode), tela.getTitle().toString());
        // the QR code holds the token
        Bitmap bmp = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // getPixels fills ARGB ints row by row with a stride equal to the width, which is the
        // width × height layout RGBLuminanceSource takes.
        int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        String lido = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), pixels)))).getText();
        assertTrue(lido.matches("\\d{6}"));
        assertEquals(lido, qr.getContentDescription().toString());
        screenshot(tela, "token_qrcode");
    }
}
