/*
 * Holds one bank card entry as a plain serializable value: string identifiers, names, card type,
 * bankCardStas, a logo address and signNo, plus two boolean flags. Most fields have getters only,
 * so they can be filled only by reflective deserialization, such as the Gson parsing in
 * NetRequestComm, or by Java deserialization. Only bankCardStas and the two flags can be changed
 * afterwards, through their setters.
 */
package com.lanrifen.ecpaysdk.bean;

import java.io.Serializable;

public class BankBean implements Serializable {

    private String bankCardId;
    private String bankNo;
    private String bankName;
    private String bankCode;
    private String cardType;
    private String bankCardStas;
    private String bankLogoAddress;
    private String signNo;
    private String finInsCode;
    private boolean reBindingCard;
    private boolean reLoadingCard;

    public String getBankCardId() {
        return bankCardId;
    }

    public String getBankNo() {
        return bankNo;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankCode() {
        return bankCode;
    }

    public String getCardType() {
        return cardType;
    }

    public String getBankCardStas() {
        return bankCardStas;
    }

    public void setBankCardStas(String bankCardStas) {
        this.bankCardStas = bankCardStas;
    }

    public String getBankLogoAddress() {
        return bankLogoAddress;
    }

    public String getSignNo() {
        return signNo;
    }

    public String getFinInsCode() {
        return finInsCode;
    }

    public boolean isReBindingCard() {
        return reBindingCard;
    }

    public void setReBindingCard(boolean reBindingCard) {
        this.reBindingCard = reBindingCard;
    }

    public boolean isReLoadingCard() {
        return reLoadingCard;
    }

    public void setReLoadingCard(boolean reLoadingCard) {
        this.reLoadingCard = reLoadingCard;
    }
}
