/*
 * Stand-in for the hybrid engine's module base class (the app that loads the bridge modules, not
 * here): a module has the page's context and answers through the web view.
 */
package com.pelronor.hybird.md.engine.bridge;

import android.content.Context;

import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.webview.MDWebview;

public class MDModule {

    protected Context mContext;
    private final MDWebview mWebview;

    public MDModule(Context context, MDWebview webview) {
        mContext = context;
        mWebview = webview;
    }

    public void excuteCallback(String callbackId, String data, String error) {
        CallbackInfo info = new CallbackInfo();
        info.callbackId = callbackId;
        info.data = data;
        info.error = error;
        excuteCallback(info);
    }

    public void excuteCallback(CallbackInfo info) {
        mWebview.callback(info);
    }
}
