/*
 * Feeds values parsed from a JSON params string into the shared LanriFenTask singleton, then asks
 * it to apply a config, open a page or handle a message. initRequestConfig and enableDebug reply
 * through excuteCallback with a JSON object holding code. The three page openers and handleApns
 * first store the auth code, user id and app id on that one instance. Whatever the latest call
 * stored is what the singleton keeps until a later call overwrites it.
 */
package com.pelronor.hybird.module;

import android.content.Context;
import android.text.TextUtils;

import com.lanrifen.ecpaysdk.net.AESUtil;
import com.lanrifen.ecpaysdk.utils.LanriFenTask;
import com.pelronor.hybird.md.engine.bridge.MDModule;
import com.pelronor.hybird.md.engine.webview.MDWebview;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge module that forwards page calls to the LanriFenTask singleton. Every entry point parses
 * params as a JSON object first.
 */
public class MDHSAMPay extends MDModule {

    /**
     * MDModule keeps the context, and the mContext used by every method below is inherited from
     * it.
     */
    public MDHSAMPay(Context context, MDWebview webview) {
        super(context, webview);
    }

    /**
     * 初始化请求参数
     *
     * @param params {sec=密钥}
     */
    public void initRequestConfig(String params, String callbackId) {
        // An empty or missing sec is answered with code -1 and stops here. Malformed params or a
        // failure inside the try is printed and answered with an error.
        try {
            // A params string that is not a JSON object throws here and lands in the catch, which
            // answers with only the error text and no data.
            JSONObject jsonObj = new JSONObject(params);
            String sec = jsonObj.optString("sec");
            JSONObject jsonResult = new JSONObject();
            // TextUtils.isEmpty covers both a missing key, for which optString yields an empty
            // string, and an explicit empty value, so {} and {"sec":""} both get code -1.
            if (TextUtils.isEmpty(sec)) {
                jsonResult.put("code", -1);
                jsonResult.put("msg", "sec不能为空");
                excuteCallback(callbackId, jsonResult.toString(), null);
                return;
            }
            // setRequestConfig receives the output of AESUtil.encrypt over sec and the package
            // name, not sec itself. Because the catch takes Exception, a throw from AESUtil or
            // from the singleton is also answered with the error text.
            String source = AESUtil.encrypt(sec, mContext.getPackageName());
            LanriFenTask.getInstance().setRequestConfig(source, mContext);
            // Code 0 is sent only after setRequestConfig has returned without throwing.
            jsonResult.put("code", 0);
            excuteCallback(callbackId, jsonResult.toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
            excuteCallback(callbackId, null, "初始化请求参数失败");
        }
    }

    /**
     * 打开结算页面
     *
     * @param params {authCode=授权码; userId=用户ID; appId=应用id}
     */
    public void gotoSettle(String params, String callbackId) {
        try {
            // optString turns any missing key into an empty string that is still passed on. Only a
            // params string that is not valid JSON stops the call, and then the exception is only
            // printed.
            JSONObject jsonObj = new JSONObject(params);
            String authCode = jsonObj.optString("authCode");
            String userId = jsonObj.optString("userId");
            String appId = jsonObj.optString("appId");
            // The three values are set on the shared LanriFenTask instance before the page is opened
            // with the same values.
            LanriFenTask.getInstance().setEcAuthCode(authCode);
            LanriFenTask.getInstance().setEcChnlUserId(userId);
            LanriFenTask.getInstance().setEcChnlAppId(appId);
            LanriFenTask.getInstance().openSettleList(mContext, authCode, userId, appId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开结算记录页面
     *
     * @param params {authCode=授权码; userId=用户ID; appId=应用id}
     */
    public void gotoSettleRecord(String params, String callbackId) {
        try {
            JSONObject jsonObj = new JSONObject(params);
            String authCode = jsonObj.optString("authCode");
            String userId = jsonObj.optString("userId");
            String appId = jsonObj.optString("appId");
            // This is the same sequence as gotoSettle, ending in openSettleRecord instead.
            LanriFenTask.getInstance().setEcAuthCode(authCode);
            LanriFenTask.getInstance().setEcChnlUserId(userId);
            LanriFenTask.getInstance().setEcChnlAppId(appId);
            LanriFenTask.getInstance().openSettleRecord(mContext, authCode, userId, appId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开银行卡管理页面
     *
     * @param params {authCode=授权码; userId=用户ID; appId=应用id}
     */
    public void gotoBankManager(String params, String callbackId) {
        try {
            JSONObject jsonObj = new JSONObject(params);
            String authCode = jsonObj.optString("authCode");
            String userId = jsonObj.optString("userId");
            String appId = jsonObj.optString("appId");
            LanriFenTask.getInstance().setEcAuthCode(authCode);
            LanriFenTask.getInstance().setEcChnlUserId(userId);
            LanriFenTask.getInstance().setEcChnlAppId(appId);
            // This is the same sequence again, ending in openBankManager.
            LanriFenTask.getInstance().openBankManager(mContext, authCode, userId, appId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理推送消息
     *
     * @param params {authCode=授权码; userId=用户ID; appId=应用id; data=消息数据}
     */
    public void handleApns(String params, String callbackId) {
        try {
            JSONObject jsonObj = new JSONObject(params);
            String authCode = jsonObj.optString("authCode");
            String userId = jsonObj.optString("userId");
            String appId = jsonObj.optString("appId");
            // data is read as text, so a nested JSON object under data reaches dealMessage in its
            // string form.
            String data = jsonObj.optString("data");
            LanriFenTask.getInstance().setEcAuthCode(authCode);
            LanriFenTask.getInstance().setEcChnlUserId(userId);
            LanriFenTask.getInstance().setEcChnlAppId(appId);
            LanriFenTask.getInstance().dealMessage(mContext, authCode, userId, appId, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开调试模式
     *
     */
    public void enableDebug(String params, String callbackId) {
        // The flag is set whatever params holds, and nothing in this module sets it back to false.
        LanriFenTask.getInstance().setDebug(true);
        JSONObject jsonResult = new JSONObject();
        try {
            // Putting a plain int cannot fail, but put declares JSONException, so the exception
            // still has to be caught.
            jsonResult.put("code", 0);
            excuteCallback(callbackId, jsonResult.toString(), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
