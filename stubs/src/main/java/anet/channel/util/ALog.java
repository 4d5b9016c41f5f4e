/*
 * Stand-in for the anet network library's log switch, which the stand-in ignores.
 */
package anet.channel.util;

public class ALog {

    public static void setUseTlog(boolean useTlog) {
    }
}
