package br.com.lannevio.login.login;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.common.OpenFuncionalidade;
import br.com.lannevio.common.SemPermissaoException;
import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.saobernardo.login.PrimeiroAcessoSaoBernardo;

import com.bradebex.mobile.R;

/**
 * Tela de login: o primeiro acesso de São Bernardo. Os extras (ex.: "login.redirect") vão como
 * argumentos do fragment; concluído o login, abre a funcionalidade de "login.redirect".
 */
public class LoginActivity extends ContainerFragActivity {

    private boolean logadoAoAbrir;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logadoAoAbrir = new UsuarioDAO(this).findUsuario() != null;
        super.onCreate(savedInstanceState);
    }

    @Override
    public Fragment getFragment() {
        PrimeiroAcessoSaoBernardo fragment = new PrimeiroAcessoSaoBernardo();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    @Override
    public String getActivityTitle() {
        return getString(R.string.title_login);
    }

    /**
     * O fragment grava o login, devolve RESULT_OK e chama finish(); só então alguém passa a estar
     * logado, e a funcionalidade pedida é aberta.
     */
    @Override
    public void finish() {
        FuncionalidadeTP redirect = (FuncionalidadeTP) getIntent().getSerializableExtra("login.redirect");
        if (redirect != null && !logadoAoAbrir && new UsuarioDAO(this).findUsuario() != null) {
            try {
                new OpenFuncionalidade(redirect).abre(this);
            } catch (SemPermissaoException e) {
                Toast.makeText(this, R.string.acesso_negado, Toast.LENGTH_LONG).show();
            }
        }
        super.finish();
    }
}
