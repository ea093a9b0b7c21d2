/*
 * Same shape as BankBindH5Bean: url and content strings, set only through deserialization.
 */
package com.lanrifen.ecpaysdk.bean;

import java.io.Serializable;

public class NewBankPayResult implements Serializable {

    private String url;
    private String content;

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }
}
