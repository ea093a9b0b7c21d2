/*
 * Eager singleton whose getAppId reads the app id from LanriFenTask on every call, so it reflects
 * the latest setEcChnlAppId or open call.
 */
package com.lanrifen.ecpaysdk.net;

import com.lanrifen.ecpaysdk.utils.LanriFenTask;

public class NetWorkSecUtil {

    private static final NetWorkSecUtil INSTANCE = new NetWorkSecUtil();

    public static NetWorkSecUtil getInstance() {
        return INSTANCE;
    }

    /** The app id set on LanriFenTask (ecChnlAppId). */
    public String getAppId() {
        return LanriFenTask.getInstance().getEcChnlAppId();
    }
}
