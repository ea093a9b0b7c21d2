/*
 * Wraps a list of PaySelfChnlRecord entries; getRecords returns null if nothing filled it.
 */
package com.lanrifen.ecpaysdk.bean;

import java.io.Serializable;
import java.util.List;

public class PaySelfChnlList implements Serializable {

    private List<PaySelfChnlRecord> records;

    public List<PaySelfChnlRecord> getRecords() {
        return records;
    }
}
