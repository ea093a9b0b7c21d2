package com.lanrifen.ecpaysdk.bean;

import java.io.Serializable;

/** A bank's local look, chosen by bank code in BankUtils: its card background drawable. */
public class BankSrc implements Serializable {

    private final int bankBg;

    public BankSrc(int bankBg) {
        this.bankBg = bankBg;
    }

    public int getBankBg() {
        return bankBg;
    }
}
