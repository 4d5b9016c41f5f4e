/*
 * Lifecycle and start hooks that each splash step receives from its host.
 */
package com.milavan.lantun.android.module.splash;

public interface IState {

    public void onResume();

    public void onPause();

    public void onDestroy();

    public void doWork();
}
