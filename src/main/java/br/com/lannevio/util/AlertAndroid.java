/*
 * Builds the app's alert dialogs and sends each one through mostra. mostra drops the request when
 * the context is null, runs it at once on the main thread or posts it there from any other thread,
 * and skips it when the context is an Activity that is finishing or destroyed by then. The list
 * and resource-id overloads of showCriticaDialog both end in the String one.
 */
package br.com.lannevio.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.bradebex.mobile.R;

import java.util.List;

/**
 * The app's standard dialogs. They may be requested from any thread: they are shown on the UI
 * thread, and not at all when the screen is gone.
 */
public final class AlertAndroid {

    private AlertAndroid() {
    }

    /** "Could not load, try again?": the listener runs on "Tentar novamente". */
    public static void showRetryDialog(final Activity activity, final DialogInterface.OnClickListener onRetry) {
        mostra(activity, new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.alert_titulo_erro)
                        .setMessage(R.string.alert_msg_erro_conexao)
                        .setPositiveButton(R.string.alert_tentar_novamente, onRetry)
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        });
    }

    /** The descriptions of the critiques, one a line. */
    public static void showCriticaDialog(Context context, List<? extends HasDescription> criticas) {
        // Joins the non-null descriptions and puts a newline only between them, so items A, null,
        // B give "A\nB". A null or empty list still shows a dialog, with an empty message.
        StringBuilder sb = new StringBuilder();
        if (criticas != null) {
            for (HasDescription critica : criticas) {
                if (critica != null && critica.getDescricao() != null) {
                    if (sb.length() > 0) {
                        sb.append('\n');
                    }
                    sb.append(critica.getDescricao());
                }
            }
        }
        showCriticaDialog(context, sb.toString());
    }

    public static void showCriticaDialog(Context context, int mensagem) {
        // Returns before getString, which needs a context, rather than relying on mostra's null
        // check.
        if (context != null) {
            showCriticaDialog(context, context.getString(mensagem));
        }
    }

    public static void showCriticaDialog(final Context context, final String mensagem) {
        mostra(context, new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.alert_titulo_atencao)
                        .setMessage(mensagem)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }

    /** A message that the user confirms with OK; the listener runs then. */
    public static void showConfirmDialog(final Activity activity, final int titulo, final int mensagem,
                                         final DialogInterface.OnClickListener onOk) {
        mostra(activity, new Runnable() {
            @Override
            public void run() {
                // The dialog is not cancelable, so the back key or a tap outside cannot dismiss it
                // without onOk.
                new AlertDialog.Builder(activity)
                        .setTitle(titulo)
                        .setMessage(mensagem)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, onOk)
                        .show();
            }
        });
    }

    private static void mostra(final Context context, final Runnable dialogo) {
        if (context == null) {
            return;
        }
        Runnable seAtiva = new Runnable() {
            @Override
            public void run() {
                // This is checked when the runnable runs, not when it was posted, because the
                // activity may finish while the post waits in the queue. A plain Context is never
                // checked.
                if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
                    return;
                }
                dialogo.run();
            }
        };
        // On the main thread the dialog is built at once. From another thread it is posted, so the
        // caller returns before the dialog shows.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            seAtiva.run();
        } else {
            new Handler(Looper.getMainLooper()).post(seAtiva);
        }
    }
}
