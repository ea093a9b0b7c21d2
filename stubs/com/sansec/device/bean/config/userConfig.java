/*
 * Stand-in for the hardware security module's client settings (com.sansec, a device that is not
 * here). It keeps what the caller sets; SwxaProvider reads the password from it.
 */
package com.sansec.device.bean.config;

public class userConfig {

    private String deviceType;
    private String logLevel;
    private String logFile;
    private String ipAddress;
    private String port;
    private String passwrod;
    private String connect;
    private String service;
    private String poolSize;

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }

    public void setLogFile(String logFile) {
        this.logFile = logFile;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setPasswrod(String passwrod) {
        this.passwrod = passwrod;
    }

    public void setConnect(String connect) {
        this.connect = connect;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setPoolSize(String poolSize) {
        this.poolSize = poolSize;
    }

    public String getPasswrod() {
        return passwrod;
    }
}
