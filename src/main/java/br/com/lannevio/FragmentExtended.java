package br.com.lannevio;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import br.com.lannevio.androidlib.widget.AlertDialogFragment;

import com.bradebex.mobile.BuildConfig;
import com.bradebex.mobile.R;

import java.io.File;

/**
 * Base of the app's fragments: connectivity checks, toasts and opening screens and files.
 */
public class FragmentExtended extends Fragment {

    /** Authority of the app's FileProvider (manifest). */
    private static final String AUTHORITY = BuildConfig.APPLICATION_ID + ".provider";

    public static boolean isOnline(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static boolean isOnline(Activity activity) {
        return isOnline((Context) activity);
    }

    /** Like isOnline, but offline it also shows a "no connection" dialog. */
    public boolean isOnlineWithPopup(Activity activity, FragmentManager fm) {
        if (isOnline(activity)) {
            return true;
        }
        if (fm != null) {
            fm.beginTransaction().add(AlertDialogFragment.newInstance(R.string.alert_titulo_sem_conexao,
                    R.string.alert_msg_sem_conexao), "AlertDialogFragment").commitAllowingStateLoss();
        }
        return false;
    }

    public void toastResource(Activity activity, int mensagem) {
        if (activity != null) {
            Toast.makeText(activity, mensagem, Toast.LENGTH_SHORT).show();
        }
    }

    /** Starts the activity clazz; nothing when clazz is null. */
    public void show(Class<?> clazz) {
        if (clazz != null && getActivity() != null) {
            startActivity(new Intent(getActivity(), clazz));
        }
    }

    /** Runs on the UI thread of this fragment's activity; nothing once it is detached. */
    public void runOnUiThread(Runnable runnable) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    /** Opens a local PDF in the app the user picks. */
    public static void abrirPdf(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUriFromFile(context, file), "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.alert_msg_sem_leitor_pdf, Toast.LENGTH_LONG).show();
        }
    }

    /** A content:// URI of the app's FileProvider for the file, to share it with other apps. */
    public static Uri getUriFromFile(Context context, File file) {
        return FileProvider.getUriForFile(context, AUTHORITY, file);
    }
}
