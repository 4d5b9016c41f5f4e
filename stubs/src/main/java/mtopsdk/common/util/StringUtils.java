/*
 * Stand-in for the mtop SDK's string helper (mtopsdk.common.util.StringUtils).
 */
package mtopsdk.common.util;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
