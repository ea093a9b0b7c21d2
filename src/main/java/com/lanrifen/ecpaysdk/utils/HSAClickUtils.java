package com.lanrifen.ecpaysdk.utils;

import android.os.SystemClock;

public class HSAClickUtils {

    private static final int MIN_CLICK_DELAY_TIME = 500;
    private static long sLastClickTime = -MIN_CLICK_DELAY_TIME;

    /** True when called again within 500 ms of the last accepted (non-fast) click. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - sLastClickTime < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }
}
