/*
 * Stand-in for the Alipay MA engine's result: the text of one decoded code.
 */
package com.alipay.mobile.mascanengine;

public class MaScanResult {

    public String text;
}
