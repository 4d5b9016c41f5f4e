/*
 * Stand-in for ACCS's log switch.
 */
package com.taobao.accs.utl;

public class ALog {

    public static void setUseTlog(boolean useTlog) {
        // the stand-in needs no such setting
    }
}
