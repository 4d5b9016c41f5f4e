/*
 * Stand-in for the sign-in SDK's employer entry of an account (no member is read here).
 */
package com.milavan.cnloginsdk.network.responseData;

public class CnCompanyInfo {
}
