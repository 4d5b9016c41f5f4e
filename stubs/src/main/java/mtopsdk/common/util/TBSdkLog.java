/*
 * Stand-in for the mtop SDK's log switches; the stand-in logs nothing, so none is kept.
 */
package mtopsdk.common.util;

public class TBSdkLog {

    public enum LogEnable {
        VerboseEnable, DebugEnable, InfoEnable, WarnEnable, ErrorEnable, NoneEnable
    }

    public static void setTLogEnabled(boolean enabled) {
    }

    public static void setPrintLog(boolean printLog) {
    }

    public static void setLogEnable(LogEnable logEnable) {
    }
}
