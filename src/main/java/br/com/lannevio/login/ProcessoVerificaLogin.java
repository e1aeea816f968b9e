/*
 * Reads the logged user off the main thread and decides in onPostExecute. With no user it opens
 * LoginActivity with the feature as "login.redirect", so the login screen can open it afterwards.
 * With a user it opens the feature through OpenFuncionalidade.
 */
package br.com.lannevio.login;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentManager;

import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.common.OpenFuncionalidade;
import br.com.lannevio.common.SemPermissaoException;
import br.com.lannevio.consulta.CriticaFrag;
import br.com.lannevio.login.login.LoginActivity;
import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.to.UsuarioTO;

import com.bradebex.mobile.R;

/**
 * Abre a funcionalidade quando há usuário logado; senão abre o login, que a abre depois.
 */
public class ProcessoVerificaLogin extends AsyncTask<UsuarioTO, Void, UsuarioTO> {

    private final Activity activity;
    private final FragmentManager fm;
    private final FuncionalidadeTP funcionalidade;

    public ProcessoVerificaLogin(Activity activity, FragmentManager fm, FuncionalidadeTP funcionalidade) {
        this.activity = activity;
        this.fm = fm;
        this.funcionalidade = funcionalidade;
    }

    @Override
    protected UsuarioTO doInBackground(UsuarioTO... params) {
        // The DAO query runs here so that database access stays off the main thread.
        return new UsuarioDAO(activity).findUsuario();
    }

    @Override
    protected void onPostExecute(UsuarioTO usuarioLogado) {
        // The result arrives later, so a cancelled task or a closing activity must not start
        // screens or add fragments.
        if (isCancelled() || activity.isFinishing()) {
            return;
        }
        if (usuarioLogado == null) {
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("login.redirect", funcionalidade);
            activity.startActivity(intent);
            return;
        }
        try {
            new OpenFuncionalidade(funcionalidade).abre(activity);
        } catch (SemPermissaoException e) {
            // A feature the user may not use shows an access-denied alert instead.
            // commitAllowingStateLoss lets the add go through if the activity has already saved
            // its state.
            fm.beginTransaction().add(CriticaFrag.getSimpleAlert(activity.getString(R.string.acesso_negado)), null)
                    .commitAllowingStateLoss();
        }
    }
}
