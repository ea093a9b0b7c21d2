/*
 * One order summary inside a SettleOrderPro list: payOrdId, orgName and crteTime as text, and
 * feeSumamt as a BigDecimal so the decimal amount keeps its exact digits. There are no setters.
 */
package com.lanrifen.ecpaysdk.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class SettleOrder implements Serializable {

    private String payOrdId;
    private String orgName;
    private BigDecimal feeSumamt;
    private String crteTime;

    public String getPayOrdId() {
        return payOrdId;
    }

    public String getOrgName() {
        return orgName;
    }

    public BigDecimal getFeeSumamt() {
        return feeSumamt;
    }

    public String getCrteTime() {
        return crteTime;
    }
}
