/*
 * Wraps the list of SettleOrder entries; getOrders returns null if nothing filled it.
 */
package com.lanrifen.ecpaysdk.bean;

import java.io.Serializable;
import java.util.List;

public class SettleOrderPro implements Serializable {

    private List<SettleOrder> orders;

    public List<SettleOrder> getOrders() {
        return orders;
    }
}
