/*
 * Checks the local persistence DAOs against Robolectric's application context, with no UI
 * involved. The first test stores a login through UsuarioDAO.persisteLogin. It then reads back the
 * user, the logged-in family member, the members who are not blocked and the permissions, and
 * finally logs out. The second test stores inbox messages and notifications and checks
 * newest-first ordering, counting by feature and removal by feature.
 */
package br.com.lannevio.persistencia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.login.LoginParsedTO;
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO;
import br.com.lannevio.persistencia.dao.InboxDAO;
import br.com.lannevio.persistencia.dao.NotificacaoInboxDAO;
import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.persistencia.po.InboxPO;
import br.com.lannevio.to.GrupoFamiliaTO;
import br.com.lannevio.to.InboxTO;
import br.com.lannevio.to.NotificacaoInboxTO;
import br.com.lannevio.to.UsuarioTO;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * The stored login JSON carries the same MATRI as the member's matrícula, so the member
     * findLogado returns can be identified through getLoginTO().getMATRI().
     */
    private static GrupoFamiliaTO membro(String nome, String matricula, boolean bloqueado) {
        GrupoFamiliaTO to = new GrupoFamiliaTO();
        to.setNome(nome);
        to.setMatricula(matricula);
        to.setBloqueado(bloqueado);
        to.setJsonRetornoLogin("{\"MATRI\":\"" + matricula + "\",\"LOGIN\":\"" + nome + "\"}");
        return to;
    }

    @Test
    public void loginGuardaUsuarioGrupoEPermissoes() {
        UsuarioTO usuario = new UsuarioTO();
        usuario.setNome("JOSE");
        usuario.setMatricula("002");
        LoginParsedTO login = new LoginParsedTO();
        login.setUsuarioLogado(usuario);
        // There are three members and the third is blocked, so findAtivo expects two; the second
        // has the logged user's matrícula 002, which findLogado is expected to return.
        login.setGrupoList(Arrays.asList(membro("MARIA", "001", false), membro("JOSE", "002", false), membro("ANA", "003", true)));
        // Only AUTORIZACAO is stored, as false. TOKEN has no entry, yet hasPermissao is expected
        // to return true for it, so a missing code reads as allowed.
        login.setPermissoes(Collections.singletonMap(FuncionalidadeTP.AUTORIZACAO.getCodigo(), false));
        UsuarioDAO usuarioDAO = new UsuarioDAO(ctx);
        usuarioDAO.persisteLogin(login);

        assertEquals("JOSE", usuarioDAO.findUsuario().getNome());
        GrupoFamiliaDAO grupoDAO = new GrupoFamiliaDAO(ctx);
        assertEquals("002", grupoDAO.findLogado().getLoginTO().getMATRI());
        assertEquals(2, grupoDAO.findAtivo().size());
        assertFalse(usuarioDAO.hasPermissao(FuncionalidadeTP.AUTORIZACAO.getCodigo()));
        assertTrue(usuarioDAO.hasPermissao(FuncionalidadeTP.TOKEN.getCodigo()));

        // After logout the user and the logged member are gone, and AUTORIZACAO reads true again,
        // as a code with no stored entry does.
        usuarioDAO.logout();
        assertNull(usuarioDAO.findUsuario());
        assertNull(grupoDAO.findLogado());
        assertTrue(usuarioDAO.hasPermissao(FuncionalidadeTP.AUTORIZACAO.getCodigo()));
    }

    @Test
    public void mensagensENotificacoes() {
        InboxDAO inboxDAO = new InboxDAO(ctx);
        for (String mensagem : new String[]{"antiga", "nova"}) {
            InboxTO to = new InboxTO();
            to.fillBoasVindas(mensagem);
            // The send dates are 1000 and 2000 ms. findAll is expected newest first, so "nova" is
            // at index 0 even though it was stored second.
            to.setDtEnvio(new Date("antiga".equals(mensagem) ? 1000L : 2000L));
            inboxDAO.create(new InboxPO(to));
        }
        List<InboxPO> todas = inboxDAO.findAll();
        assertEquals("nova", todas.get(0).getInboxTO().getMensagem());
        assertEquals("antiga", todas.get(1).getInboxTO().getMensagem());

        NotificacaoInboxDAO notificacaoDAO = new NotificacaoInboxDAO(ctx);
        // INBOX is stored twice and AUTORIZACAO once. The count for INBOX is 2, and removing by
        // INBOX leaves the single AUTORIZACAO row.
        for (FuncionalidadeTP f : new FuncionalidadeTP[]{FuncionalidadeTP.INBOX, FuncionalidadeTP.INBOX, FuncionalidadeTP.AUTORIZACAO}) {
            NotificacaoInboxTO to = new NotificacaoInboxTO();
            to.setIdFuncionalidade(String.valueOf(f.getCodigo()));
            to.setMensagem("m");
            notificacaoDAO.create(to);
        }
        assertEquals(2, notificacaoDAO.countByFuncionalidade(FuncionalidadeTP.INBOX));
        notificacaoDAO.removeByFuncionalidade(FuncionalidadeTP.INBOX);
        assertEquals(0, notificacaoDAO.countByFuncionalidade(FuncionalidadeTP.INBOX));
        assertEquals(1, notificacaoDAO.countByFuncionalidade(FuncionalidadeTP.AUTORIZACAO));
    }
}
