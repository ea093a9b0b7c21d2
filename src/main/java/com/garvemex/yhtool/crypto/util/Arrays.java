package com.garvemex.yhtool.crypto.util;

public final class Arrays {

    private Arrays() {
    }

    /** True when array holds value; a null array holds nothing. */
    public static boolean contains(String[] array, String value) {
        if (array == null) {
            return false;
        }
        for (String s : array) {
            if (s == null ? value == null : s.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
