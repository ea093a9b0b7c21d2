/*
 * Records every reply a bridge module sends so that tests can inspect it after the call.
 */
package com.pelronor.hybird.module;

import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.webview.MDWebview;

import java.util.ArrayList;
import java.util.List;

/** A web view that keeps the replies the modules send. */
public class ModuleTestSupport extends MDWebview {

    public final List<CallbackInfo> replies = new ArrayList<CallbackInfo>();

    /**
     * This replaces the base class's logging, so nothing reaches a page.
     */
    @Override
    public void callback(CallbackInfo info) {
        replies.add(info);
    }

    /**
     * The reply list must not be empty here, or get(-1) throws.
     */
    public CallbackInfo last() {
        return replies.get(replies.size() - 1);
    }
}
