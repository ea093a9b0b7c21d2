package com.lanrifen.ecpaysdk.utils;

import android.content.res.Resources;

public class DensityUtil {

    /** dp to px at the screen's density, rounded. */
    public static int dip2px(float dpValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
