/*
 * One entry of PaySelfChnlList: a payChnlId with its payChnlName, both filled only through
 * deserialization.
 */
package com.lanrifen.ecpaysdk.bean;

import java.io.Serializable;

public class PaySelfChnlRecord implements Serializable {

    private String payChnlId;
    private String payChnlName;

    public String getPayChnlId() {
        return payChnlId;
    }

    public String getPayChnlName() {
        return payChnlName;
    }
}
