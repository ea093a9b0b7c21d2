/*
 * Read-only bank card lookup result: bank name and code, cardType with its cardTypeName, and
 * bindAgent. It has no setters, so only reflective deserialization fills the fields.
 */
package com.lanrifen.ecpaysdk.bean;

import java.io.Serializable;

public class BankBin implements Serializable {

    private String bankName;
    private String bankCode;
    private String cardType;
    private String cardTypeName;
    private String bindAgent;

    public String getBankName() {
        return bankName;
    }

    public String getBankCode() {
        return bankCode;
    }

    public String getCardType() {
        return cardType;
    }

    public String getCardTypeName() {
        return cardTypeName;
    }

    public String getBindAgent() {
        return bindAgent;
    }
}
