/*
 * Shows the logged user's name, plan and matricula, read once from UsuarioDAO in onCreate, and
 * offers an exit button. Exiting clears the stored login, broadcasts Actions.getLoginAction()
 * through LocalBroadcastManager so listening screens can refresh, and closes this screen.
 */
package br.com.lannevio.configuracao;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.to.UsuarioTO;
import br.com.lannevio.util.Actions;

import com.bradebex.mobile.R;

/**
 * Mostra o usuário logado e permite sair (limpa o login e avisa a tela inicial).
 */
public class PreferenciasActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_preferencias);
        setTitle(R.string.title_preferencias);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        TextView textViewNome = findViewById(R.id.textview_nome);
        View buttonSair = findViewById(R.id.button_sair);

        UsuarioTO usuarioTO = new UsuarioDAO(this).findUsuario();
        // With nobody logged, only the name view gets a text. The plan and matricula views keep
        // their layout text, the exit button is hidden, and the early return means no click
        // listener is set.
        if (usuarioTO == null) {
            textViewNome.setText(R.string.nenhum_usuario_logado);
            buttonSair.setVisibility(View.GONE);
            return;
        }
        textViewNome.setText(usuarioTO.getNome());
        ((TextView) findViewById(R.id.textview_plano)).setText(usuarioTO.getPlano());
        ((TextView) findViewById(R.id.textview_matricula)).setText(getString(R.string.matricula_x, usuarioTO.getMatricula()));

        buttonSair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logout is written before the broadcast, so receivers that query UsuarioDAO
                // already see no user.
                new UsuarioDAO(PreferenciasActivity.this).logout();
                LocalBroadcastManager.getInstance(PreferenciasActivity.this).sendBroadcast(new Intent(Actions.getLoginAction()));
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate only closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
