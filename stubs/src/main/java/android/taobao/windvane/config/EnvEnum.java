/*
 * Stand-in for WindVane's server environments (Alibaba's hybrid H5 container).
 */
package android.taobao.windvane.config;

public enum EnvEnum {
    ONLINE, PRE, DAILY
}
