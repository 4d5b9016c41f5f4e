/*
 * Splash screen that drives the startup steps through IState and serves as their IContext.
 * onCreate installs a LoginState and requests permissions, and login starts whether they are
 * granted or denied. Lifecycle calls go to the current step, which reports back through
 * onWorkDone. The activity then starts the next step, shows a toast, or opens the home page and
 * finishes. Benchmark timers bracket the login and route-init phases.
 */
package com.milavan.lantun.android.module.splash;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import com.milavan.android.dynamic.RouterManager;
import com.milavan.android.dynamic.activity.BaseActivity;
import com.milavan.android.dynamic.component.page.PageManager;
import com.milavan.android.dynamic.utils.ToastUtil;
import com.milavan.lantun.android.LanTunApplication;
import com.milavan.lantun.android.R;
import com.milavan.tmsx.middleware.utils.BenchmarkUtil;
import com.milavan.tmsx.middleware.utils.LogUtil;

public class SplashActivity extends BaseActivity implements IContext {
    private final static String TAG = "SplashActivity";

    private IState mState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreate, pid: " + android.os.Process.myPid() + ", tid: " + Thread.currentThread().getId());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // First step; it replaces itself with a RouterState before it reports its result.
        mState = new LoginState(this);

        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE
                , Manifest.permission.CAMERA
                , Manifest.permission.WRITE_EXTERNAL_STORAGE
                , Manifest.permission.ACCESS_FINE_LOCATION});
    }

    @Override
    protected void onPermissionGranted(int requestResult, String[] permission, int[] grantResult) {
        super.onPermissionGranted(requestResult, permission, grantResult);

        LogUtil.d(TAG, "onPermissionGranted");

        startLogin();
    }

    @Override
    protected void onPermissionDenied(int requestResult, String[] permission, int[] grantResult) {
        super.onPermissionDenied(requestResult, permission, grantResult);

        LogUtil.d(TAG, "onPermissionDenied");

        // Denied permissions do not block startup; login proceeds anyway.
        startLogin();
    }

    private void startLogin() {
        LogUtil.d(TAG, "startLogin");
        BenchmarkUtil.start("Login");

        mState.doWork();
    }

    @Override
    protected void onResume() {
        super.onResume();

        LogUtil.d(TAG, "onResume");

        mState.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        LogUtil.d(TAG, "onPause");

        mState.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LogUtil.d(TAG, "onDestroy");

        mState.onDestroy();
        // The destroyed step is dropped; its onDestroy has already cleared its own context
        // reference.
        mState = null;
    }

    @Override
    public void setState(IState state) {

        // Called by a step to hand over to the next one; later lifecycle and doWork calls go to
        // whatever step is stored here.
        mState = state;
    }

    @Override
    public void onWorkDone(String result, Object data) {
        LogUtil.d(TAG, "onWorkDone, result = " + result);

        switch (result) {
            case LoginState.RESULT_LOGIN_FAIL:
                BenchmarkUtil.stop("Login");

                // The data is the login error text from the fail broadcast; after a login failure,
                // no further step is started here.
                ToastUtil.show((String) data);
                break;
            case LoginState.RESULT_LOGIN_SUCCESS:
                BenchmarkUtil.stop("Login");
                BenchmarkUtil.start("RouteInit");
                // mState is already the RouterState that LoginState installed, so this starts
                // waiting for the router.
                mState.doWork();
                break;
            case RouterState.RESULT_ROUTER_INIT_FAIL:
                BenchmarkUtil.stop("RouteInit");

                // A router failure still leads to the home page once the message is shown.
                ToastUtil.show((String) data);
                showHomePage();
                break;
            case RouterState.RESULT_ROUTER_INIT_SUCCESS:
                BenchmarkUtil.stop("RouteInit");
                showHomePage();
                break;
        }
    }

    private void showHomePage() {
        LogUtil.d(TAG, "showHomePage");

        // 打开主页
        Intent intent = RouterManager.getInstance().openUrl(PageManager.getManager().getCurrentActivity(),
                "lantun://router/homepage", LanTunApplication.BIZ_CODE_MAIN);
        startActivity(intent);
        // The splash is finished so it does not stay in the back stack behind the home page.
        finish();
        overridePendingTransition(R.anim.slide_in_from_right
                , android.R.anim.fade_out);
    }
}
