/*
 * Read-only pair of bankCardStas and its bankCardStasMsg text; with no setters, only
 * deserialization fills them.
 */
package com.lanrifen.ecpaysdk.bean;

import java.io.Serializable;

public class BankStatusBean implements Serializable {

    private String bankCardStas;
    private String bankCardStasMsg;

    public String getBankCardStas() {
        return bankCardStas;
    }

    public String getBankCardStasMsg() {
        return bankCardStasMsg;
    }
}
