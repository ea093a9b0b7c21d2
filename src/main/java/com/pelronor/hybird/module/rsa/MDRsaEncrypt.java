/*
 * Gives pages RSA decryption, encryption and signature checking, all with one public key. That key
 * is read when the module is built, from the rsaEncrypt entry returned by
 * MDModlueUtil.getThirdConfigInfo. Each public method first answers with an error text if the key
 * or params is empty, then works through RsaCodec. Every reply goes through sendResult with either
 * a JSON data string or an error, never both. decrypt and encrypt process every key of a JSON
 * object and return an object with the same keys. verify takes a content and sign pair and returns
 * a boolean result.
 */
package com.pelronor.hybird.module.rsa;

import android.content.Context;
import android.text.TextUtils;

import com.pelronor.hybird.md.engine.bridge.MDModule;
import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.util.MDGsonUtil;
import com.pelronor.hybird.md.engine.util.MDModlueUtil;
import com.pelronor.hybird.md.engine.util.MDTextUtil;
import com.pelronor.hybird.md.engine.webview.MDWebview;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装的RSA功能，使用Config.json中rsaEncrypt配置的公钥进行加解密和验签
 */

public class MDRsaEncrypt extends MDModule {

    /**
     * This stays null when the config has no rsaEncrypt entry, and is empty or null when the entry
     * lacks pubKey. Every public method checks it first.
     */
    private String publicKey;

    public MDRsaEncrypt(Context context, MDWebview webview) {
        super(context, webview);
        // The key is read only once, so a config change takes effect only for a module created
        // afterwards.
        loadPublicKey();
    }


    private void loadPublicKey() {
        String publicConfig = MDModlueUtil.getThirdConfigInfo("rsaEncrypt", mContext.getApplicationContext());
        if (!TextUtils.isEmpty(publicConfig)) {
            // The entry is parsed into a string map and only its pubKey value is kept.
            publicKey = MDGsonUtil.jsonToMap(publicConfig).get("pubKey");
            if (TextUtils.isEmpty(publicKey)) {
                MDModlueUtil.log("请在Config.json中配置rsaEncrypt公钥");
            }
        }
    }


    /**
     * Packs the three values into a CallbackInfo for excuteCallback. Each caller passes either
     * data or error and null for the other.
     */
    private void sendResult(String callbackId, String data, String error) {
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.callbackId = callbackId;
        callbackInfo.data = data;
        callbackInfo.error = error;
        excuteCallback(callbackInfo);
    }

    /**
     * 解密
     *
     * @param params
     * @param callbackId
     */
    public void decrypt(String params, String callbackId) {
        if (MDTextUtil.isEmpty(publicKey)) {
            sendResult(callbackId, null, "请在Config.json中配置rsaEncrypt公钥");
            return;
        }

        if (MDTextUtil.isEmpty(params)) {
            sendResult(callbackId, null, "传入的参数为空");
            return;
        }
        JSONObject jsonObj;
        JSONObject resultObj = new JSONObject();
        try {
            // Keys are handled one by one, and the first failure ends the whole call with a single
            // error, so a partly filled resultObj is never sent.
            jsonObj = new JSONObject(params);
            Iterator<String> iterator = jsonObj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // getString turns a number or nested value into its text, and that text is what
                // gets decrypted.
                String value = jsonObj.getString(key);
                Object plainValue;
                //解密
                plainValue = RsaCodec.decrypt(value, publicKey);
                // A plaintext starting with { or [ is parsed again so the reply nests real JSON
                // instead of a quoted string; for example, plaintext {"a":1} goes back as an
                // object under the same key. If such text is not valid JSON, it throws
                // JSONException and is reported as a format error.
                if (plainValue.toString().startsWith("{")) {
                    plainValue = new JSONObject(plainValue.toString());
                } else if (plainValue.toString().startsWith("[")) {
                    plainValue = new JSONArray(plainValue.toString());
                }
                resultObj.put(key, plainValue);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            sendResult(callbackId, null, "传入的参数格式错误");
            return;
        } catch (Exception e) {
            e.printStackTrace();
            sendResult(callbackId, null, "数据解密出错,请检查公钥是否正确");
            return;
        }
        sendResult(callbackId, resultObj.toString(), null);
    }

    /**
     * 加密
     *
     * @param params
     * @param callbackId
     */
    public void encrypt(String params, String callbackId) {
        if (MDTextUtil.isEmpty(publicKey)) {
            sendResult(callbackId, null, "请在Config.json中配置rsaEncrypt公钥");
            return;
        }
        if (MDTextUtil.isEmpty(params)) {
            sendResult(callbackId, null, "传入的参数为空");
            return;
        }
        JSONObject jsonObj;
        JSONObject resultObj = new JSONObject();
        try {
            jsonObj = new JSONObject(params);
            Iterator<String> iterator = jsonObj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = jsonObj.getString(key);
                // Newlines in RsaCodec's output are removed so that each value is one unbroken
                // string in the reply.
                String enRes = RsaCodec.encrypt(value, publicKey).replaceAll("\n", "");
                resultObj.put(key, enRes);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            sendResult(callbackId, null, "传入的参数格式错误");
            return;
        } catch (Exception e) {
            e.printStackTrace();
            sendResult(callbackId, null, "数据加密出错,请检查公钥是否正确");
            return;
        }
        sendResult(callbackId, resultObj.toString(), null);
    }

    /**
     * 验签
     * @param params
     * @param callbackId
     */
    public void verify(String params,String callbackId){
       if(MDTextUtil.isEmpty(publicKey)) {
            sendResult(callbackId, null, "请在Config.json中配置rsaEncrypt公钥");
            return;
       }

        if (MDTextUtil.isEmpty(params)) {
            sendResult(callbackId, null, "传入的参数为空");
            return;
        }

        // Only content and sign are looked up; a missing one comes back null and is caught by the
        // emptiness check below.
        HashMap<String, String> paramMap = MDGsonUtil.jsonToMap(params);

        String content = paramMap.get("content");
        String sign = paramMap.get("sign");

        if(TextUtils.isEmpty(content)||TextUtils.isEmpty(sign)){
            sendResult(callbackId, null, "content和sign不能为空");
            return ;
        }

        // The boolean is sent as data, so a failed check still arrives as a normal reply with
        // result false, not as an error.
        boolean verified = RsaCodec.verify(content, sign, publicKey);

        JSONObject resultObj = new JSONObject();
        try {
            resultObj.put("result", verified);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendResult(callbackId, resultObj.toString(), null);

    }

}
