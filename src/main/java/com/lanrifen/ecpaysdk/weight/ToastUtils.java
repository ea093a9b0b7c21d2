/*
 * Both public methods call show, differing only in toast length. A null context is ignored as
 * well, so callers need not check it.
 */
package com.lanrifen.ecpaysdk.weight;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toast for hints, long toast for warnings. Empty text shows nothing.
 */
public class ToastUtils {

    public static void showHint(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showWarn(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    private static void show(Context context, String text, int duration) {
        // Returning early skips Toast.makeText for missing input.
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Toast.makeText(context, text, duration).show();
    }
}
