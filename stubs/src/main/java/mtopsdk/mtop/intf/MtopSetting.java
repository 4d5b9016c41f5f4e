/*
 * Stand-in for the mtop SDK's global settings (app key indexes, app version).
 */
package mtopsdk.mtop.intf;

public class MtopSetting {

    static int sOnlineAppKeyIndex;
    static int sDailyAppKeyIndex;
    static String sAppVersion;

    public static void setAppKeyIndex(String instanceId, int onlineIndex, int dailyIndex) {
        sOnlineAppKeyIndex = onlineIndex;
        sDailyAppKeyIndex = dailyIndex;
    }

    public static void setAppVersion(String instanceId, String appVersion) {
        sAppVersion = appVersion;
    }
}
