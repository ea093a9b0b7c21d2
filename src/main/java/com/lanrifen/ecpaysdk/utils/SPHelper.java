package com.lanrifen.ecpaysdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's preferences ("lanrifen_sdk"): the last card paid with and the last card bound. */
public class SPHelper {

    private static final String NAME = "lanrifen_sdk";
    private static Context sContext;

    /** Keeps the application context; writes before this are dropped. */
    public static void init(Context context) {
        Context app = context.getApplicationContext();
        sContext = app != null ? app : context;
    }

    public static void setPayBankNo(String payBankNo) {
        put("payBankNo", payBankNo);
    }

    public static void setPayBankId(String payBankId) {
        put("payBankId", payBankId);
    }

    private static void put(String key, String value) {
        if (sContext != null) {
            SharedPreferences sp = sContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
            sp.edit().putString(key, value).apply();
        }
    }
}
