package com.lanrifen.ecpaysdk.net;

import com.lanrifen.ecpaysdk.utils.LanriFenTask;

import java.util.TreeMap;

/**
 * Server addresses, both read from the system property "ecpay.server.url" (default: the local
 * stand-in). They end with "/", since callers append the path.
 */
public class UrlConstant {

    public static String URL_PAY = baseUrl();
    public static String URL_BANK = baseUrl();

    private static String baseUrl() {
        String url = System.getProperty("ecpay.server.url", "http://127.0.0.1:18090/");
        return url.endsWith("/") ? url : url + "/";
    }

    /** A new map with authCode, userId and appId from LanriFenTask; null values are left out. */
    public static TreeMap getCommonMap() {
        LanriFenTask task = LanriFenTask.getInstance();
        TreeMap<String, String> map = new TreeMap<>();
        putIfNotNull(map, "authCode", task.getEcAuthCode());
        putIfNotNull(map, "userId", task.getEcChnlUserId());
        putIfNotNull(map, "appId", task.getEcChnlAppId());
        return map;
    }

    private static void putIfNotNull(TreeMap<String, String> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }
}
