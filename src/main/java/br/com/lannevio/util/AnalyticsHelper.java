package br.com.lannevio.util;

import android.content.Context;
import android.util.Log;

/**
 * Plain stand-in for the analytics service (an outside service this project does not reach): it
 * only logs the screen that was opened.
 */
public class AnalyticsHelper {

    private static final String TAG = "Analytics";

    private final Context context;

    public AnalyticsHelper(Context context) {
        this.context = context;
    }

    public void trackScreen(int resNomeTela) {
        trackScreen(context.getString(resNomeTela));
    }

    public void trackScreen(String nomeTela) {
        Log.i(TAG, "tela: " + nomeTela);
    }
}
