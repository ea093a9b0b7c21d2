/*
 * Read-only idNo and userName pair, filled only through reflective deserialization.
 */
package com.lanrifen.ecpaysdk.bean;

import java.io.Serializable;

public class UserInfo implements Serializable {

    private String idNo;
    private String userName;

    public String getIdNo() {
        return idNo;
    }

    public String getUserName() {
        return userName;
    }
}
