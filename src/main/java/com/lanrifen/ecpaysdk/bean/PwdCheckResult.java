/*
 * Carries one contextNonce string, filled only by reflective deserialization.
 */
package com.lanrifen.ecpaysdk.bean;

import java.io.Serializable;

public class PwdCheckResult implements Serializable {

    private String contextNonce;

    public String getContextNonce() {
        return contextNonce;
    }
}
