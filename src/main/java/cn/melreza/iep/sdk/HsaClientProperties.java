/*
 * Holds connection, identity, key and switch settings as plain get/set pairs, and nothing here
 * checks or trims a value. Fields left unset stay null except version "1.0.0", signType "SM2",
 * encType "SM4", sign and enc true, and logLevel "INFO". IGNORE_FIELDS names the request and
 * response fields kept out of the sign string.
 */
package cn.melreza.iep.sdk;

/**
 * Every setting HsaClient reads. Keys are hex: clientPrivateKey is the SM2 private key D
 * (64 hex), clientPubliceKey and serverPubliceKey are SM2 public keys as 04xy (130 hex) or xy
 * (128 hex), and encKey is the SM4 key (32 hex).
 */
public class HsaClientProperties {

    /** Left out of the sign string: the signature itself and the cipher text of the data. */
    public static final String[] IGNORE_FIELDS = {"signData", "encData"};

    private String serverUrl;
    private String paasId;
    private String paasToken;
    private String appId;
    private String appSecret;
    /**
     * These defaults hold unless a setter replaces them; HsaExample sets none of version,
     * signType, encType, sign or enc, so it always runs with them.
     */
    private String version = "1.0.0";
    private String signType = "SM2";
    private String encType = "SM4";
    /**
     * Both flags start true; the example never turns them off.
     */
    private boolean sign = true;
    private boolean enc = true;
    /**
     * 32 hex characters decode to the 16 bytes an SM4 key takes.
     */
    private String encKey;
    /**
     * 64 hex characters are the 32 bytes of D.
     */
    private String clientPrivateKey;
    private String clientPubliceKey;
    /**
     * 130 hex is 65 bytes, a 04 byte then 32-byte x and y; 128 hex is the 64 bytes of x and y
     * alone.
     */
    private String serverPubliceKey;
    /**
     * A java.util.logging level name, the form HsaLog.get hands to Level.parse, which throws
     * IllegalArgumentException for a name it does not know.
     */
    private String logLevel = "INFO";

    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * Setters store the value as given, null included.
     */
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getPaasId() {
        return paasId;
    }

    public void setPaasId(String paasId) {
        this.paasId = paasId;
    }

    public String getPaasToken() {
        return paasToken;
    }

    public void setPaasToken(String paasToken) {
        this.paasToken = paasToken;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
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

    public boolean isSign() {
        return sign;
    }

    public void setSign(boolean sign) {
        this.sign = sign;
    }

    public boolean isEnc() {
        return enc;
    }

    public void setEnc(boolean enc) {
        this.enc = enc;
    }

    public String getEncKey() {
        return encKey;
    }

    public void setEncKey(String encKey) {
        this.encKey = encKey;
    }

    public String getClientPrivateKey() {
        return clientPrivateKey;
    }

    public void setClientPrivateKey(String clientPrivateKey) {
        this.clientPrivateKey = clientPrivateKey;
    }

    public String getClientPubliceKey() {
        return clientPubliceKey;
    }

    public void setClientPubliceKey(String clientPubliceKey) {
        this.clientPubliceKey = clientPubliceKey;
    }

    public String getServerPubliceKey() {
        return serverPubliceKey;
    }

    public void setServerPubliceKey(String serverPubliceKey) {
        this.serverPubliceKey = serverPubliceKey;
    }

    public String getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }
}
