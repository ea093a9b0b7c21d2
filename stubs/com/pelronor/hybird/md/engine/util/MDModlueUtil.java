/*
 * Stand-in for the hybrid engine's module helper (the app that loads the bridge modules, not
 * here): the app's configuration is assets/Config.json, one entry for each third-party module.
 */
package com.pelronor.hybird.md.engine.util;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class MDModlueUtil {

    private static final String TAG = "MDEngine";

    /** The named entry of assets/Config.json as JSON text, or null when there is none. */
    public static String getThirdConfigInfo(String name, Context context) {
        try (Reader in = new InputStreamReader(context.getAssets().open("Config.json"), StandardCharsets.UTF_8)) {
            JsonObject config = JsonParser.parseReader(in).getAsJsonObject();
            JsonElement entry = config.get(name);
            return entry == null ? null : entry.toString();
        } catch (IOException e) {
            log("Config.json: " + e.getMessage());
            return null;
        }
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }
}
