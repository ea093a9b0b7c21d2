package com.lanrifen.ecpaysdk.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class AmountUtil {

    /** "12.3" -> "¥12.30"; text that is not a number gives "¥0.00". */
    public static String getFormatAmount(String amount) {
        return "\u00A5" + getFormatAmountWithoutY(amount);
    }

    /** "12.3" -> "12.30" (two decimals, HALF_UP); text that is not a number gives "0.00". */
    public static String getFormatAmountWithoutY(String amount) {
        try {
            return new BigDecimal(amount.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException | NullPointerException e) {
            return "0.00";
        }
    }
}
