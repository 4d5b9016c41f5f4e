/*
 * Callbacks a step uses to hand over to the next step and to report its results.
 */
package com.milavan.lantun.android.module.splash;

public interface IContext {

    public void setState(IState state);

    public void onWorkDone(String result, Object data);
}
