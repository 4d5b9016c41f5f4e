package com.milavan.lantun.android.module.homepage;

/**
 * Whether the back key may leave the home page; the main Weex page sets it through
 * DataModule.saveCanBack.
 */
public class BackPageHelper {

    public static boolean sCanBack = true;
}
