package br.com.lannevio.androidlib;

import android.content.Context;

public final class AndroidUtils {

    private AndroidUtils() {
    }

    /** Pixels of dp on this screen. */
    public static float pxFromDp(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
