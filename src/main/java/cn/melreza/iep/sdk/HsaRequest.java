/*
 * Plain bean for the request body, with eleven fields and their getters and setters and no logic.
 * Each field carries @BeanMapField with no name, so none overrides its key. encData and signData
 * are among them but are the names in HsaClientProperties.IGNORE_FIELDS.
 */
package cn.melreza.iep.sdk;

import com.garvemex.yhtool.crypto.util.BeanMapField;

import java.util.Map;

/**
 * The body the client posts. The annotated fields are the signed ones.
 */
public class HsaRequest {

    @BeanMapField
    private String appId;
    @BeanMapField
    private String version;
    @BeanMapField
    private String signType;
    @BeanMapField
    private String encType;
    @BeanMapField
    private String transType;
    @BeanMapField
    private String timestamp;
    @BeanMapField
    private String sessionId;
    /**
     * Typed Object, so any map or bean can be carried as the payload.
     */
    @BeanMapField
    private Object data;
    /**
     * A map of entries besides the fixed fields; it is annotated like the rest.
     */
    @BeanMapField
    private Map<String, Object> extra;
    /**
     * Annotated like the other fields, yet its name is in IGNORE_FIELDS and so stays out of the
     * sign string.
     */
    @BeanMapField
    private String encData;
    /**
     * Also named in IGNORE_FIELDS, since the sign string must be built before this value exists.
     */
    @BeanMapField
    private String signData;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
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

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public Object getData() {
        return data;
    }

    /**
     * Stores the reference, so later changes to the caller's object show up in the request.
     */
    public void setData(Object data) {
        this.data = data;
    }

    public Map<String, Object> getExtra() {
        return extra;
    }

    public void setExtra(Map<String, Object> extra) {
        this.extra = extra;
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
