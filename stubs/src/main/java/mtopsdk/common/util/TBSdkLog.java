/*
 * Stand-in for the mtop SDK's log switches.
 */
package mtopsdk.common.util;

public class TBSdkLog {

    public enum LogEnable {
        VerboseEnable, DebugEnable, InfoEnable, WarnEnable, ErrorEnable, NoneEnable
    }

    private static boolean sTLogEnabled;
    private static boolean sPrintLog;
    private static LogEnable sLogEnable = LogEnable.InfoEnable;

    public static void setTLogEnabled(boolean enabled) {
        sTLogEnabled = enabled;
    }

    public static void setPrintLog(boolean printLog) {
        sPrintLog = printLog;
    }

    public static void setLogEnable(LogEnable logEnable) {
        sLogEnable = logEnable;
    }

    public static boolean isPrintLog() {
        return sPrintLog;
    }
}
