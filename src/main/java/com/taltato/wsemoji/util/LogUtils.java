/*
 * Logs errors under one tag, turning a null message into the text "null" first.
 */
package com.taltato.wsemoji.util;

import android.util.Log;

public final class LogUtils {
    private static final String TAG = "wsemoji";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
