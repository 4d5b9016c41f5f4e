/*
 * Stand-in for the sign-in SDK's server environments (CNLoginSDK).
 */
package com.milavan.cnloginsdk.config;

public enum CNEvnEnum {
    ONLINE,
    PREPARE,
    DAILY
}
