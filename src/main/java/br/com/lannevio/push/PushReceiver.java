/*
 * Handles a broadcast carrying a JSON notification in the "br.com.lannevio.Data" extra. The
 * payload is parsed into a NotificacaoInboxTO, stored through NotificacaoInboxDAO, announced with
 * a local broadcast, and then shown as a system notification whose tap opens DashboardActivity.
 * When the payload's feature code parses and fromCodigo returns a value, that feature rides along
 * as the "openFuncionalidadePara" extra.
 */
package br.com.lannevio.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.common.OpenFuncionalidade;
import br.com.lannevio.configuracao.ProcessoConfiguracao;
import br.com.lannevio.persistencia.dao.NotificacaoInboxDAO;
import br.com.lannevio.saobernardo.dashboard.DashboardActivity;
import br.com.lannevio.to.NotificacaoInboxTO;
import br.com.lannevio.util.Actions;
import br.com.lannevio.util.LogHelper;

import com.bradebex.mobile.R;

/**
 * Recebe o push (e a mensagem de boas-vindas, enviada no mesmo formato): grava a notificação,
 * avisa a tela inicial e mostra uma notificação que abre a funcionalidade indicada.
 */
public class PushReceiver extends BroadcastReceiver {

    /**
     * Channel id used both for the channel created on Android O and later and for every
     * notification built here.
     */
    private static final String CANAL = "mensagens";

    @Override
    public void onReceive(Context context, Intent intent) {
        String data = intent.getStringExtra("br.com.lannevio.Data");
        // A broadcast without the extra is ignored: nothing is stored or shown.
        if (data == null) {
            return;
        }
        NotificacaoInboxTO notificacao;
        try {
            // Any parse failure is logged and drops the push before anything is stored.
            notificacao = ProcessoConfiguracao.mapper.readValue(data, NotificacaoInboxTO.class);
        } catch (Exception e) {
            LogHelper.log(e);
            return;
        }

        // The row is written before the broadcast, so a receiver that queries the table on this
        // action already finds it.
        new NotificacaoInboxDAO(context).create(notificacao);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Actions.getReceiveInbox()));

        notifica(context, notificacao);
    }

    private void notifica(Context context, NotificacaoInboxTO notificacao) {
        Intent abrir = new Intent(context, DashboardActivity.class);
        // NEW_TASK is required to start an activity from a receiver context; CLEAR_TOP with
        // SINGLE_TOP reuses a running DashboardActivity, which then receives the intent in
        // onNewIntent.
        abrir.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        FuncionalidadeTP funcionalidadeTP = null;
        try {
            // A null or non-numeric id_funcionalidade throws NumberFormatException; the
            // notification is still shown, just without the feature extra.
            funcionalidadeTP = FuncionalidadeTP.fromCodigo(Integer.parseInt(notificacao.getIdFuncionalidade()));
        } catch (NumberFormatException e) {
            LogHelper.log(e);
        }
        if (funcionalidadeTP != null) {
            abrir.putExtra("openFuncionalidadePara", new OpenFuncionalidade(funcionalidadeTP));
        }

        // The truncated clock serves as both the PendingIntent request code and the notification
        // id, so each push gets its own PendingIntent and its own notification instead of
        // replacing the previous one.
        int id = (int) System.currentTimeMillis();
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE exists only from API 23, hence the check.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, abrir, flags);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Recreating a channel with an existing id does not duplicate it, so this can run on
            // every push.
            manager.createNotificationChannel(new NotificationChannel(CANAL,
                    context.getString(R.string.canal_notificacoes), NotificationManager.IMPORTANCE_DEFAULT));
        }

        // The content text is the collapsed single line; BigTextStyle shows the whole message when
        // expanded, and auto-cancel dismisses the notification on tap.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CANAL)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(notificacao.getMensagem())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificacao.getMensagem()))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        try {
            NotificationManagerCompat.from(context).notify(id, builder.build());
        } catch (SecurityException e) {
            // sem a permissão de notificações (Android 13+) a mensagem fica só na inbox
            LogHelper.log(e);
        }
    }
}
