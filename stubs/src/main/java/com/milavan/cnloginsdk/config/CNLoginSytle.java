/*
 * Stand-in for the sign-in SDK's UI style hook: the app names its logo and background for the
 * sign-in screen (the stand-in shows no screen).
 */
package com.milavan.cnloginsdk.config;

public interface CNLoginSytle {

    int getLogo();

    int getUpperContainerBackground();
}
