/*
 * Stand-in for WindVane's file helper (Alibaba's hybrid H5 container): keeps the FileProvider
 * authority that file URIs handed to other apps use.
 */
package android.taobao.windvane.file;

public class WVFileUtils {
    private static String sAuthority;

    public static void setAuthority(String authority) {
        sAuthority = authority;
    }
}
