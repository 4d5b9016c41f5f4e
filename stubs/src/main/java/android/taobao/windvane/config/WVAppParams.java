/*
 * Stand-in for WindVane's start-up parameters (Alibaba's hybrid H5 container).
 */
package android.taobao.windvane.config;

public class WVAppParams {
    public String appKey;
    public String ttid;
    public String appTag;
    public String appVersion;
    public String[] ucsdkappkeySec;
}
