/*
 * Stand-in for WindVane's file helper (Alibaba's hybrid H5 container). It is told the
 * FileProvider authority for file URIs handed to other apps; the stand-in hands none, so it
 * ignores it.
 */
package android.taobao.windvane.file;

public class WVFileUtils {

    public static void setAuthority(String authority) {
    }
}
