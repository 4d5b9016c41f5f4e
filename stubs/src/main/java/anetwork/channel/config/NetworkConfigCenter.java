/*
 * Stand-in for the anet network library's switches (SPDY, https certificate checks).
 */
package anetwork.channel.config;

public class NetworkConfigCenter {

    private static boolean sSpdyEnabled = true;
    private static boolean sHttpsValidationEnabled = true;

    public static void setSpdyEnabled(boolean enabled) {
        sSpdyEnabled = enabled;
    }

    public static void setHttpsValidationEnabled(boolean enabled) {
        sHttpsValidationEnabled = enabled;
    }
}
