package com.milavan.lantun.android.module.homepage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.milavan.android.dynamic.RouterManager;
import com.milavan.android.dynamic.weex.activity.WeexContainerActivity;
import com.milavan.lantun.android.LanTunApplication;
import com.milavan.lantun.android.widget.dialog.UpgradeDialog;
import com.milavan.tmsx.middleware.component.upgrade.AppUpgradeWrapper;
import com.milavan.tmsx.middleware.mtop.MtopConstant;
import com.milavan.tmsx.middleware.utils.LogUtil;

/**
 * The home page (lantun://router/homepage): the main business's Weex page in the Weex container.
 * The back key leaves only while the page allows it (BackPageHelper.sCanBack). While it exists, an
 * expired mtop session (MtopConstant.ACTION_SESSION_EXPIRED) is renewed by signing in again.
 */
public class HomePageActivity extends WeexContainerActivity {

    private static final String TAG = "HomePageActivity";

    /** The main business's entry page, under its host from RouterManager. */
    private static final String HOME_PAGE = "index.js";

    private final BroadcastReceiver mSessionExpiredReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "session expired, signing in again");
            mMainHandler.sendEmptyMessage(MSG_LOGOUT);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setIntent(RouterManager.getInstance().openUrl(this, HOME_PAGE, LanTunApplication.BIZ_CODE_MAIN));
        super.onCreate(savedInstanceState);

        AppUpgradeWrapper.getInstance().checkUpdate(this, false, new UpgradeDialog(this));
        registerReceiver(mSessionExpiredReceiver, new IntentFilter(MtopConstant.ACTION_SESSION_EXPIRED));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mSessionExpiredReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        LogUtil.d(TAG, "onBackPressed, canBack: " + BackPageHelper.sCanBack);
        if (BackPageHelper.sCanBack) {
            super.onBackPressed();
        }
    }
}
