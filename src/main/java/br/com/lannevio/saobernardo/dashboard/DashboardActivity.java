package br.com.lannevio.saobernardo.dashboard;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import br.com.lannevio.configuracao.ProcessoConfiguracao;
import br.com.lannevio.util.AsynctaskHelper;

/**
 * Início do aplicativo: mostra a tela inicial (os extras vão como argumentos, como
 * "openFuncionalidadePara" vindo de uma notificação) e atualiza a configuração da operadora.
 */
public class DashboardActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            mostraDashboard(getIntent());
            AsynctaskHelper.executeAsyncTask(new ProcessoConfiguracao(this));
        } else {
            // recriada (ex.: rotação): a funcionalidade da notificação já foi aberta
            Fragment inicio = getSupportFragmentManager().findFragmentById(android.R.id.content);
            if (inicio != null && inicio.getArguments() != null) {
                inicio.getArguments().remove("openFuncionalidadePara");
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.getExtras() != null) {
            mostraDashboard(intent);
        }
    }

    private void mostraDashboard(Intent intent) {
        DashboardFragment fragment = new DashboardFragment();
        fragment.setArguments(intent.getExtras());
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitAllowingStateLoss();
    }
}
