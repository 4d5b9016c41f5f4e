package com.milavan.android.dynamic.data;

/**
 * One business whose Weex pages the router opens: its code, the Weex version used until the
 * config gives another, and in debug mode the host that serves its bundles.
 */
public class BizInfo {
    private String bizCode;
    private String defaultWeexVersion;
    private boolean debug;
    private String ip;
    private int port;

    public BizInfo() {
    }

    public BizInfo(String bizCode, String defaultWeexVersion) {
        this.bizCode = bizCode;
        this.defaultWeexVersion = defaultWeexVersion;
    }

    public String getBizCode() {
        return bizCode;
    }

    public void setBizCode(String bizCode) {
        this.bizCode = bizCode;
    }

    public String getDefaultWeexVersion() {
        return defaultWeexVersion;
    }

    public void setDefaultWeexVersion(String defaultWeexVersion) {
        this.defaultWeexVersion = defaultWeexVersion;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
