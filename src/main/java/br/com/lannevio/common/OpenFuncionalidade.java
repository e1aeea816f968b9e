package br.com.lannevio.common;

import android.app.Activity;
import android.content.Intent;

import br.com.lannevio.login.login.LoginActivity;
import br.com.lannevio.persistencia.dao.UsuarioDAO;

import java.io.Serializable;

/**
 * A request to open a feature, passed along in intents (for example from a notification).
 */
public class OpenFuncionalidade implements Serializable {

    private final FuncionalidadeTP funcionalidade;

    public OpenFuncionalidade(FuncionalidadeTP funcionalidade) {
        this.funcionalidade = funcionalidade;
    }

    public FuncionalidadeTP getFuncionalidade() {
        return funcionalidade;
    }

    /**
     * Opens the feature. With nobody logged, a feature that needs login opens the login screen,
     * which continues to it ("login.redirect"). A feature the logged user may not use throws.
     */
    public void abre(Activity activity) throws SemPermissaoException {
        UsuarioDAO usuarioDAO = new UsuarioDAO(activity);
        if (funcionalidade.isNeedLogin(activity) && usuarioDAO.findUsuario() == null) {
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("login.redirect", funcionalidade);
            activity.startActivity(intent);
            return;
        }
        if (usuarioDAO.findUsuario() != null && !usuarioDAO.hasPermissao(funcionalidade.getCodigo())) {
            throw new SemPermissaoException(funcionalidade);
        }
        Class<?> clazz = funcionalidade.getFuncionalidadeClazz(activity);
        if (clazz != null) {
            activity.startActivity(new Intent(activity, clazz));
        }
    }
}
