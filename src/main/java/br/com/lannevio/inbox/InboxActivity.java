/*
 * On create, loads the stored InboxPO rows through InboxDAO.findAll and maps each to a row holding
 * the message text and the formatted send date. The rows are shown in a two-line list that falls
 * back to an empty view. The screen then deletes the pending INBOX notifications through
 * NotificacaoInboxDAO and broadcasts Actions.getReadInbox(), so other screens can update their
 * unread markers. Rows keep the order findAll returns.
 */
package br.com.lannevio.inbox;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.persistencia.dao.InboxDAO;
import br.com.lannevio.persistencia.dao.NotificacaoInboxDAO;
import br.com.lannevio.persistencia.po.InboxPO;
import br.com.lannevio.util.Actions;

import com.bradebex.mobile.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Caixa de mensagens: as mensagens gravadas, da mais nova para a mais antiga. Abrir a tela marca
 * as notificações da inbox como lidas.
 */
public class InboxActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_inbox);
        setTitle(R.string.title_inbox);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The fixed pattern prints day/month/year and a 24-hour time. Locale.US keeps the digits
        // the same whatever the device language.
        DateFormat formatoData = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
        List<Map<String, String>> mensagens = new ArrayList<>();
        List<InboxPO> inboxPOList = new InboxDAO(this).findAll();
        // A null list from the DAO leaves the adapter empty, so the empty view shows.
        if (inboxPOList != null) {
            for (InboxPO inboxPO : inboxPOList) {
                Map<String, String> linha = new HashMap<>();
                linha.put("mensagem", inboxPO.getInboxTO().getMensagem());
                Date dtEnvio = inboxPO.getInboxTO().getDtEnvio();
                // A message without a send date gets an empty second line instead of reaching
                // format with null.
                linha.put("data", dtEnvio != null ? formatoData.format(dtEnvio) : "");
                mensagens.add(linha);
            }
        }
        ListView listView = findViewById(R.id.listview);
        listView.setEmptyView(findViewById(R.id.textview_vazio));
        listView.setAdapter(new SimpleAdapter(this, mensagens, android.R.layout.simple_list_item_2,
                new String[] { "mensagem", "data" }, new int[] { android.R.id.text1, android.R.id.text2 }));

        // This runs on every create, including recreation after a rotation, and whether or not the
        // list has rows.
        new NotificacaoInboxDAO(this).removeByFuncionalidade(FuncionalidadeTP.INBOX);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Actions.getReadInbox()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
