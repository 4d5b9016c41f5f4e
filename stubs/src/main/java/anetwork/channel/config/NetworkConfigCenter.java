/*
 * Stand-in for the anet network library's switches (SPDY, https certificate checks), which the
 * stand-in ignores.
 */
package anetwork.channel.config;

public class NetworkConfigCenter {

    public static void setSpdyEnabled(boolean enabled) {
    }

    public static void setHttpsValidationEnabled(boolean enabled) {
    }
}
