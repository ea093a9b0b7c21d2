package com.lanrifen.ecpaysdk.utils;

import com.lanrifen.ecpaysdk.R;
import com.lanrifen.ecpaysdk.bean.BankSrc;

/** Picks a card background colour by bank code. */
public class BankUtils {

    private static final BankUtils INSTANCE = new BankUtils();

    public static BankUtils getInstance() {
        return INSTANCE;
    }

    /** Red, blue or green for a few known banks, grey-blue for the rest (and null). */
    public BankSrc getBankSrc(String bankCode) {
        String code = bankCode == null ? "" : bankCode.trim().toUpperCase();
        switch (code) {
            case "ICBC":
            case "BOC":
            case "CMB":
            case "CITIC":
                return new BankSrc(R.drawable.m_pay_bank_bg_red);
            case "CCB":
            case "COMM":
            case "BCM":
                return new BankSrc(R.drawable.m_pay_bank_bg_blue);
            case "ABC":
            case "PSBC":
                return new BankSrc(R.drawable.m_pay_bank_bg_green);
            default:
                return new BankSrc(R.drawable.m_pay_bank_bg_default);
        }
    }
}
