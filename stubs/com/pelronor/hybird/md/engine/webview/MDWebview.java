/*
 * Stand-in for the hybrid engine's web view (the app that loads the bridge modules, not here). It
 * takes the replies the modules send back to the page; the engine would hand each to the page's
 * script, this one logs it.
 */
package com.pelronor.hybird.md.engine.webview;

import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.util.MDModlueUtil;

public class MDWebview {

    public void callback(CallbackInfo info) {
        MDModlueUtil.log("callback " + info.callbackId + " data=" + info.data + " error=" + info.error);
    }
}
