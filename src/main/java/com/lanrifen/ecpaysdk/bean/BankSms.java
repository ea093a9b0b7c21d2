/*
 * Carries a single serialNo string, set only by reflective deserialization.
 */
package com.lanrifen.ecpaysdk.bean;

import java.io.Serializable;

public class BankSms implements Serializable {

    private String serialNo;

    public String getSerialNo() {
        return serialNo;
    }
}
