/*
 * Stand-in for the hybrid engine's text helper (the app that loads the bridge modules, not here).
 */
package com.pelronor.hybird.md.engine.util;

public class MDTextUtil {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
