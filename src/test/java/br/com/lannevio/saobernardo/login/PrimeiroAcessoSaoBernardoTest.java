/*
 * Tests the first-access flow on LoginActivity, which creates a login from birth date, CPF and
 * password. Local form errors only warn with a toast, while refusals from the server come back as
 * a critique dialog. The successful case starts from a dashboard highlight, so it also checks that
 * the stored user, the next screen and the still-open dashboard all reflect the new login.
 */
package br.com.lannevio.saobernardo.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import br.com.lannevio.TesteBase;
import br.com.lannevio.cartaovirtual.token.TokenActivity;
import br.com.lannevio.consulta.CriticaFrag;
import br.com.lannevio.login.login.LoginActivity;
import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.saobernardo.dashboard.DashboardActivity;

import com.bradebex.mobile.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PrimeiroAcessoSaoBernardoTest extends TesteBase {

    /** The server's critique shown on the login screen. */
    String critica(LoginActivity la) throws InterruptedException {
        // The critique shows up after the server replies, so the wait is for a CriticaFrag among
        // the login's fragments; only then is the latest dialog's message read.
        espera(() -> la.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CriticaFrag));
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void primeiroAcessoGuardaLoginEAbreFuncionalidade() throws Exception {
        DashboardActivity dash = abre(DashboardActivity.class, new Intent(ctx, DashboardActivity.class));
        // With no login, the second highlight opens LoginActivity, which proximaActivity returns
        // and primeiroAcesso fills in.
        dash.findViewById(R.id.layout_destaque2).performClick();
        // typed digits only: the mask writes the separators
        LoginActivity la = primeiroAcesso(proximaActivity(), "15031980", "52998224725", "segredo1");
        assertEquals("15/03/1980", ((EditText) la.findViewById(R.id.edittext_nascimento)).getText().toString());
        screenshot(la, "primeiro_acesso");
        espera(la::isFinishing);
        assertEquals(ctx.getString(R.string.usuario_criado_com_sucesso), ShadowToast.getTextOfLatestToast());
        // RESULT_OK returns the success to the caller. The next started activity is then
        // TokenActivity, the highlight's feature, and the dashboard, still open, shows the new
        // plan and name.
        assertEquals(Activity.RESULT_OK, shadowOf(la).getResultCode());
        // The enrolment number comes from the server's reply and is stored with the user.
        assertEquals("0037000100001", new UsuarioDAO(ctx).findUsuario().getMatricula());
        assertEquals(TokenActivity.class.getName(), proximaActivity().getComponent().getClassName());
        espera(() -> "SÃO BERNARDO ESSENCIAL".equals(((TextView) dash.findViewById(R.id.textview_plano)).getText().toString()));
        assertEquals("MARIA APARECIDA DA SILVA", ((TextView) dash.findViewById(R.id.textview_nome)).getText().toString());
    }

    @Test
    public void erroNoFormularioSoAvisa() throws Exception {
        LoginActivity la = abre(LoginActivity.class, new Intent(ctx, LoginActivity.class));
        int[] ids = {R.id.edittext_nascimento, R.id.edittext_documento, R.id.edittext_senha, R.id.edittext_senha_confirma};
        // Each row holds the four field values in ids order, followed by the toast expected after
        // the click. The rows cover a CPF of all equal digits, a confirmation that differs, and a
        // birth date with no year.
        String[][] casos = {
                {"15/03/1980", "111.111.111-11", "segredo1", "segredo1", ctx.getString(R.string.cpf_invalido)},
                {"15/03/1980", "529.982.247-25", "segredo1", "segredo2", ctx.getString(R.string.senha_nao_confere)},
                {"15/03", "529.982.247-25", "segredo1", "segredo1", ctx.getString(R.string.erro_nascimento_invalido)}};
        for (String[] caso : casos) {
            for (int i = 0; i < ids.length; i++) {
                digita(la.findViewById(ids[i]), caso[i]);
            }
            la.findViewById(R.id.button).performClick();
            assertEquals(caso[4], ShadowToast.getTextOfLatestToast());
        }
        // passwords of 4 characters keep the button off
        ((EditText) la.findViewById(R.id.edittext_senha)).setText("1234");
        ((EditText) la.findViewById(R.id.edittext_senha_confirma)).setText("1234");
        // Four-character passwords keep the button disabled, so no click is attempted.
        assertFalse(la.findViewById(R.id.button).isEnabled());
        // After idling there is still no stored user and the screen stays open, so none of the
        // failed cases created an account.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(new UsuarioDAO(ctx).findUsuario());
        assertFalse(la.isFinishing());
    }

    @Test
    public void servidorCriticaCpfENascimentoOuAcessoExistente() throws Exception {
        // This birth date is one day off from the one the successful test uses with the same CPF,
        // and the server refuses the pair.
        LoginActivity la = primeiroAcesso("16/03/1980", "529.982.247-25", "segredo1");
        assertEquals("Não encontramos beneficiário com este CPF e esta data de nascimento.", critica(la));
        // This CPF already has access, so the server refuses a second one.
        la = primeiroAcesso("30/01/1965", "987.654.321-00", "segredo1");
        assertEquals("Já existe acesso criado para este CPF.", critica(la));
        assertNull(new UsuarioDAO(ctx).findUsuario());
        assertFalse(la.isFinishing());
    }
}
