/*
 * Plain bean for the gateway's reply, with nine fields and their getters and setters and no logic.
 * Each field carries @BeanMapField without a name. encData and signData are the names
 * HsaClientProperties.IGNORE_FIELDS keeps out of the sign string.
 */
package cn.melreza.iep.sdk;

import com.garvemex.yhtool.crypto.util.BeanMapField;

/**
 * The gateway's reply. The annotated fields are the signed ones.
 */
public class HsaResponse {

    /**
     * Integer, so an absent code is null rather than 0; unboxing it into an int then throws
     * NullPointerException.
     */
    @BeanMapField
    private Integer code;
    @BeanMapField
    private String message;
    @BeanMapField
    private String appId;
    @BeanMapField
    private String timestamp;
    @BeanMapField
    private String signType;
    @BeanMapField
    private String encType;
    /**
     * Typed Object; HsaExample prints it with println, which prints "null" when absent.
     */
    @BeanMapField
    private Object data;
    /**
     * Its name, like signData's, is in IGNORE_FIELDS.
     */
    @BeanMapField
    private String encData;
    @BeanMapField
    private String signData;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public String getEncType() {
        return encType;
    }

    public void setEncType(String encType) {
        this.encType = encType;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getEncData() {
        return encData;
    }

    public void setEncData(String encData) {
        this.encData = encData;
    }

    public String getSignData() {
        return signData;
    }

    public void setSignData(String signData) {
        this.signData = signData;
    }
}
