/*
 * Wraps the BankBean records of a reply; getRecords returns null when nothing filled it.
 */
package com.lanrifen.ecpaysdk.bean;

import java.io.Serializable;
import java.util.List;

public class BankBeanPro implements Serializable {

    private List<BankBean> records;

    public List<BankBean> getRecords() {
        return records;
    }
}
