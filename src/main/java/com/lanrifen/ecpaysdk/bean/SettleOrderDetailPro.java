/*
 * Read-only detail of one order keyed by payOrdId: orgCodg and orgName, hsecfc, five BigDecimal
 * amounts (feeSumamt, fundPay, psnAcctPay, othFeeAmt, ownpayAmt), the string flags acctUsedFlag
 * and isChkPwd, and encData. The amounts are BigDecimal so decimal values keep their exact digits.
 * Any of them stays null when the reply omits it, so callers must check for null before doing
 * arithmetic. The fields are filled only by reflective deserialization.
 */
package com.lanrifen.ecpaysdk.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class SettleOrderDetailPro implements Serializable {

    private String payOrdId;
    private String orgCodg;
    private String orgName;
    private String hsecfc;
    private BigDecimal feeSumamt;
    private BigDecimal fundPay;
    private BigDecimal psnAcctPay;
    private BigDecimal othFeeAmt;
    private BigDecimal ownpayAmt;
    private String acctUsedFlag;
    private String isChkPwd;
    private String encData;

    public String getPayOrdId() {
        return payOrdId;
    }

    public String getOrgCodg() {
        return orgCodg;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getHsecfc() {
        return hsecfc;
    }

    public BigDecimal getFeeSumamt() {
        return feeSumamt;
    }

    public BigDecimal getFundPay() {
        return fundPay;
    }

    public BigDecimal getPsnAcctPay() {
        return psnAcctPay;
    }

    public BigDecimal getOthFeeAmt() {
        return othFeeAmt;
    }

    public BigDecimal getOwnpayAmt() {
        return ownpayAmt;
    }

    public String getAcctUsedFlag() {
        return acctUsedFlag;
    }

    public String getIsChkPwd() {
        return isChkPwd;
    }

    public String getEncData() {
        return encData;
    }
}
