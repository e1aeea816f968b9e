package br.com.lannevio.util;

import android.util.Log;

/**
 * Writes caught errors to the log.
 */
public final class LogHelper {

    private static final String TAG = "Lannevio";

    private LogHelper() {
    }

    public static void log(Throwable e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
