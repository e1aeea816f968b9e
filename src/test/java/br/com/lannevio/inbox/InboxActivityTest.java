/*
 * Follows the inbox from the dashboard. After the dashboard shows its unread badge, a day-old
 * message is stored directly through InboxDAO and the messages tile is tapped. The inbox list is
 * then checked for the welcome message first and the stored message second. Opening the inbox is
 * expected to leave no INBOX notification rows. Once the main looper runs, the dashboard hides the
 * badge and shows the no-new-messages text.
 */
package br.com.lannevio.inbox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.lannevio.TesteBase;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.persistencia.dao.InboxDAO;
import br.com.lannevio.persistencia.dao.NotificacaoInboxDAO;
import br.com.lannevio.persistencia.po.InboxPO;
import br.com.lannevio.saobernardo.dashboard.DashboardActivity;
import br.com.lannevio.to.InboxTO;

import com.bradebex.mobile.R;

import java.time.Duration;
import java.util.Date;
import java.util.Map;

import org.junit.Test;

public class InboxActivityTest extends TesteBase {

    @Test
    public void mensagensDaMaisNovaELidas() throws Exception {
        DashboardActivity dash = abre(DashboardActivity.class, new Intent(ctx, DashboardActivity.class));
        // Advancing the main looper's clock by two seconds runs dashboard work posted with a delay
        // before the badge is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View badge = dash.findViewById(R.id.textview_badge);
        espera(() -> badge.getVisibility() == View.VISIBLE);
        // a message of yesterday, stored after the welcome
        InboxTO antiga = new InboxTO();
        antiga.setMensagem("Mensagem de ontem");
        // 86400000 ms is one day, so this message is older than the welcome and is expected at
        // index 1.
        antiga.setDtEnvio(new Date(System.currentTimeMillis() - 86400000L));
        new InboxDAO(ctx).create(new InboxPO(antiga));

        dash.findViewById(R.id.layout_mensagens).performClick();
        InboxActivity inbox = abre(InboxActivity.class, proximaActivity());
        ListView lista = inbox.findViewById(R.id.listview);
        assertEquals(2, lista.getAdapter().getCount());
        assertTrue(((Map<?, ?>) lista.getAdapter().getItem(0)).get("mensagem").toString().startsWith("Bem-vindo"));
        assertEquals("Mensagem de ontem", ((Map<?, ?>) lista.getAdapter().getItem(1)).get("mensagem"));
        screenshot(inbox, "inbox");

        assertEquals(0, new NotificacaoInboxDAO(ctx).countByFuncionalidade(FuncionalidadeTP.INBOX));
        // The dashboard's badge and text are checked only after the queued main-thread work has
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(ctx.getString(R.string.inbox_empty_new), ((TextView) dash.findViewById(R.id.textview_mensagem)).getText().toString());
    }
}
