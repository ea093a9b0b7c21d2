/*
 * Keeps process-wide values in one eager singleton that UrlConstant.getCommonMap and
 * NetRequestComm read. The entry points store authCode, userId and appId through setUser before
 * launching an activity, so the new screen's requests already see that user. The fields are
 * volatile because NetRequestComm's background threads read them while other threads may write
 * them. setRequestConfig must be called with a non-null context before SPHelper can save anything,
 * because SPHelper drops writes until it is initialised.
 */
package com.lanrifen.ecpaysdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lanrifen.ecpaysdk.activity.BankListActivity;
import com.lanrifen.ecpaysdk.activity.CashierActivity;
import com.lanrifen.ecpaysdk.activity.SettleListActivity;
import com.lanrifen.ecpaysdk.activity.YhWebViewActivity;
import com.lanrifen.ecpaysdk.net.UrlConstant;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The SDK's shared state (request config, user, app, debug flag, host settings) and its entry
 * points that open the SDK screens.
 */
public class LanriFenTask {

    private static final LanriFenTask INSTANCE = new LanriFenTask();

    /**
     * Sent as the X-Request-Config header when non-empty; a null or empty value leaves the header
     * out.
     */
    private volatile String mRequestConfig;
    private volatile String mEcAuthCode;
    private volatile String mEcChnlUserId;
    private volatile String mEcChnlAppId;
    /**
     * Turns on NetRequestComm's logging of request and reply bodies.
     */
    private volatile boolean mDebug;
    private volatile String mPayChnlType;
    private volatile String mPayHiAction;

    private LanriFenTask() {
    }

    public static LanriFenTask getInstance() {
        return INSTANCE;
    }

    /** Same instance as getInstance(). */
    public static LanriFenTask getLanriFenTask() {
        return INSTANCE;
    }

    /** Keeps the X-Request-Config header value; the context readies SPHelper. */
    public void setRequestConfig(String source, Context context) {
        mRequestConfig = source;
        // A null context still stores the config but leaves SPHelper uninitialised.
        if (context != null) {
            SPHelper.init(context);
        }
    }

    public String getRequestConfig() {
        return mRequestConfig;
    }

    public void setEcAuthCode(String ecAuthCode) {
        mEcAuthCode = ecAuthCode;
    }

    public String getEcAuthCode() {
        return mEcAuthCode;
    }

    public void setEcChnlUserId(String ecChnlUserId) {
        mEcChnlUserId = ecChnlUserId;
    }

    public String getEcChnlUserId() {
        return mEcChnlUserId;
    }

    public void setEcChnlAppId(String ecChnlAppId) {
        mEcChnlAppId = ecChnlAppId;
    }

    public String getEcChnlAppId() {
        return mEcChnlAppId;
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    public boolean isDebug() {
        return mDebug;
    }

    public String getPayChnlType() {
        return mPayChnlType;
    }

    public void setPayChnlType(String payChnlType) {
        mPayChnlType = payChnlType;
    }

    public String getPayHiAction() {
        return mPayHiAction;
    }

    public void setPayHiAction(String payHiAction) {
        mPayHiAction = payHiAction;
    }

    /** Opens the list of orders waiting to be settled. */
    public void openSettleList(Context context, String authCode, String userId, String appId) {
        // setUser runs before start, so the list screen's first request already carries these
        // values.
        setUser(authCode, userId, appId);
        start(context, new Intent(context, SettleListActivity.class));
    }

    /** Opens the bank card management screen. */
    public void openBankManager(Context context, String authCode, String userId, String appId) {
        setUser(authCode, userId, appId);
        start(context, new Intent(context, BankListActivity.class));
    }

    /** Opens the platform's settle record page in the web view. */
    public void openSettleRecord(Context context, String authCode, String userId, String appId) {
        setUser(authCode, userId, appId);
        Intent intent = new Intent(context, YhWebViewActivity.class);
        // Each value is URL-encoded and null is sent as an empty parameter, so an auth code such
        // as "a+b=c" travels as "a%2Bb%3Dc" and cannot split the query.
        intent.putExtra("mUrl", UrlConstant.URL_PAY + "pmc/h5/settleRecord?userId=" + encode(userId)
                + "&appId=" + encode(appId) + "&authCode=" + encode(authCode));
        start(context, intent);
    }

    /** A message with a payOrdId opens the cashier for that order; anything else the pending list. */
    public void dealMessage(Context context, String authCode, String userId, String appId, String data) {
        String payOrdId = null;
        try {
            // Null or empty data is parsed as "{}", which has no payOrdId and so falls through to
            // the pending list.
            JSONObject json = new JSONObject(TextUtils.isEmpty(data) ? "{}" : data);
            // isNull covers both an absent key and a JSON null; optString turns a numeric id such
            // as 123 into "123".
            payOrdId = json.isNull("payOrdId") ? null : json.optString("payOrdId");
        } catch (JSONException e) {
            // not a JSON object: the pending list
        }
        // An empty-string id is treated the same as a missing one.
        if (TextUtils.isEmpty(payOrdId)) {
            openSettleList(context, authCode, userId, appId);
            return;
        }
        setUser(authCode, userId, appId);
        Intent intent = new Intent(context, CashierActivity.class);
        intent.putExtra("payOrderId", payOrdId);
        start(context, intent);
    }

    private void setUser(String authCode, String userId, String appId) {
        mEcAuthCode = authCode;
        mEcChnlUserId = userId;
        mEcChnlAppId = appId;
    }

    private static void start(Context context, Intent intent) {
        // Android throws when an activity is started from a non-Activity context, such as the
        // application context, without FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static String encode(String value) {
        try {
            // Null becomes an empty string; UTF-8 support is guaranteed by Java, so the catch is
            // not reached in practice.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
