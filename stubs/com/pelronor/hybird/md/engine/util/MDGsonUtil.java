/*
 * Stand-in for the hybrid engine's JSON helper (the app that loads the bridge modules, not here),
 * on Gson.
 */
package com.pelronor.hybird.md.engine.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class MDGsonUtil {

    /** The top-level entries of a JSON object, nested values as JSON text; an empty map when json is not an object. */
    public static HashMap<String, String> jsonToMap(String json) {
        try {
            HashMap<String, Object> raw = new Gson().fromJson(json, new TypeToken<HashMap<String, Object>>() {
            }.getType());
            HashMap<String, String> map = new HashMap<String, String>();
            if (raw != null) {
                for (String key : raw.keySet()) {
                    Object value = raw.get(key);
                    map.put(key, value == null || value instanceof String ? (String) value : new Gson().toJson(value));
                }
            }
            return map;
        } catch (JsonParseException e) {
            return new HashMap<String, String>();
        }
    }
}
