/*
 * Stand-in for the mtop SDK's global settings (app key indexes, app version); the stand-in needs
 * none of them, so none is kept.
 */
package mtopsdk.mtop.intf;

public class MtopSetting {

    public static void setAppKeyIndex(String instanceId, int onlineIndex, int dailyIndex) {
    }

    public static void setAppVersion(String instanceId, String appVersion) {
    }
}
