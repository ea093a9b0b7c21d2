/*
 * Read-only holder of the setlSn and ownpaySn strings, populated only by reflective
 * deserialization.
 */
package com.lanrifen.ecpaysdk.bean;

import java.io.Serializable;

public class PrePayPro implements Serializable {

    private String setlSn;
    private String ownpaySn;

    public String getSetlSn() {
        return setlSn;
    }

    public String getOwnpaySn() {
        return ownpaySn;
    }
}
