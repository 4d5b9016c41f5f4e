/*
 * Stand-in for UT's request signing through SecurityGuard. Plain stand-in: hits are not uploaded,
 * so nothing is signed and the app key is not kept.
 */
package com.ut.mini.core.sign;

public class UTSecuritySDKRequestAuthentication implements IUTRequestAuthentication {

    public UTSecuritySDKRequestAuthentication(String appkey) {
    }
}
