/*
 * Stand-in for the anet network library's log switch.
 */
package anet.channel.util;

public class ALog {

    private static boolean sUseTlog;

    public static void setUseTlog(boolean useTlog) {
        sUseTlog = useTlog;
    }
}
