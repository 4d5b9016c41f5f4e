/*
 * Shared constants: an intent action for session expiry and integer codes for business, system and
 * network-unavailable errors.
 */
package com.milavan.tmsx.middleware.mtop;

public class MtopConstant {

    public static final String ACTION_SESSION_EXPIRED = "com.milavan.android.SESSION_EXPIRED";

    public static final int MTOP_BIZ_ERROR = 39314;
    public static final int MTOP_SYSTEM_ERROR = 39314;
    public static final int NETWORK_UNAVAILABLE = 39313;
}
