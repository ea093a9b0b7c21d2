package com.lanrifen.ecpaysdk.utils;

/** Masks card numbers, id numbers and names for display. */
public class SensitiveDeal {

    /** "6222021234567890123" -> "**** **** **** 0123"; null -> "". */
    public static String formatToBankCard2(String no) {
        if (no == null) {
            return "";
        }
        String digits = no.replace(" ", "");
        return "**** **** **** " + (digits.length() > 4 ? digits.substring(digits.length() - 4) : digits);
    }

    /** Keeps the first 3 and last 4 characters, the rest become '*'; null -> "". */
    public static String sensitiveIdNo(String idNo) {
        if (idNo == null) {
            return "";
        }
        if (idNo.length() <= 7) {
            return idNo;
        }
        return idNo.substring(0, 3) + stars(idNo.length() - 7) + idNo.substring(idNo.length() - 4);
    }

    /** Every character but the last becomes '*'; null -> "". */
    public static String sensitiveName(String name) {
        if (name == null || name.length() <= 1) {
            return name == null ? "" : name;
        }
        return stars(name.length() - 1) + name.substring(name.length() - 1);
    }

    private static String stars(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append('*');
        }
        return sb.toString();
    }
}
