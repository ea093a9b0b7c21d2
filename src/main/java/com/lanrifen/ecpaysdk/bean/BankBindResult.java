/*
 * Carries a single bankId string, set only by reflective deserialization.
 */
package com.lanrifen.ecpaysdk.bean;

import java.io.Serializable;

public class BankBindResult implements Serializable {

    private String bankId;

    public String getBankId() {
        return bankId;
    }
}
