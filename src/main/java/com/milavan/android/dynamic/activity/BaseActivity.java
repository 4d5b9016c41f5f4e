/*
 * Base activity that registers itself with PageManager under a stack key and owns a main-thread
 * Handler that routes every message to handleMsg. It shows and closes one reusable loading dialog,
 * and keepDialog can pin that dialog. It keeps the screen on while resumed. It forwards activity
 * results and permission outcomes to at most one registered listener each. onCreate must run
 * before the dialog or message helpers are used, because it creates mMainHandler. A stack key set
 * through setActivityStackKey must be set before super.onCreate for it to reach PageManager.
 */
package com.milavan.android.dynamic.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.milavan.android.dynamic.Constant;
import com.milavan.android.dynamic.R;
import com.milavan.android.dynamic.component.page.PageManager;
import com.milavan.android.dynamic.widget.WaitingDialog;
import com.milavan.cnloginsdk.network.responseData.CnUserInfo;
import com.milavan.tmsx.middleware.component.account.UserManager;
import com.milavan.tmsx.middleware.utils.LogUtil;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {
    private static final String TAG = "BaseActivity";

    /**
     * Intent extra whose string value, when non-empty, replaces any stack key set earlier and is
     * kept as mRouterKey.
     */
    public static final String KEY_ROUTER_KEY = "key_router_key";

    /**
     * Message codes understood by handleMsg; a subclass adding codes overrides handleMsg and
     * delegates to super for these two.
     */
    protected static final int MSG_CLOSE_DIALOG = 1;
    protected static final int MSG_LOGOUT = 2;

    protected String mStackKey;
    protected String mRouterKey;

    /**
     * Null until onCreate, so showLoading, closeDialog and keepDialog depend on onCreate having
     * run.
     */
    protected Handler mMainHandler;

    private WaitingDialog mDialog;

    /**
     * Single slot: registering a second listener replaces the first, and nothing is queued while
     * the slot is empty.
     */
    protected ActivityResultListener mActivityResultListener;

    /**
     * Same single-slot rule; requestPermissions and onRequestPermissionsResult reach it through
     * onPermissionGranted and onPermissionDenied.
     */
    protected PermissionRequestListener mPermissionRequestListener;

    public interface ActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public interface PermissionRequestListener {
        void onRequestResult(boolean requestRet, int requestCode, String[] permissions, int[] grantResults);
    }

    public void registerPermissionRequestListener(PermissionRequestListener listener) {
        this.mPermissionRequestListener = listener;
    }

    public void unregisterPermissionRequestListener() {
        this.mPermissionRequestListener = null;
    }

    public void registerActivityResultListener(ActivityResultListener listener) {
        this.mActivityResultListener = listener;
    }

    public void unregisterActivityResultListener() {
        this.mActivityResultListener = null;
    }

    private Handler.Callback mHandlerCb = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return handleMsg(msg);
        }
    };

    /**
     * Returns true for every code, including unknown ones, so the Handler treats each message as
     * consumed. For MSG_LOGOUT the callback is registered under TAG before logout() so the logout
     * result cannot be missed. When the logout result arrives, whatever its success flag, the
     * callback unregisters itself and starts a fresh login.
     */
    protected boolean handleMsg(Message msg) {
        LogUtil.d(TAG, "handleMsg msg: " + msg.what);
        switch (msg.what) {
            case MSG_CLOSE_DIALOG:
                closeDialog();
                break;
            case MSG_LOGOUT:
                UserManager.getInstance().registerUserInfoCallback(TAG, new UserManager.UserManagerCallback() {
                    public void onLogin(boolean success, int statusCode, String message) {
                        LogUtil.d(TAG, "handleMessage onLogin");
                    }

                    public void onGetUserInfo(boolean success, CnUserInfo userInfoBean) {
                        LogUtil.d(TAG, "handleMessage onGetUserInfo");
                    }

                    public void onLogout(boolean success, int statusCode, String message) {
                        LogUtil.d(TAG, "handleMsg onLogout");
                        UserManager.getInstance().unregisterUserInfoCallback(TAG);
                        UserManager.getInstance().login();
                    }
                });
                UserManager.getInstance().logout();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the main looper, so handleMsg and the keepDialog runnable always run on the UI
        // thread.
        mMainHandler = new Handler(Looper.getMainLooper(), mHandlerCb);
        // If the extra is absent or empty, mStackKey keeps whatever setActivityStackKey stored,
        // which may be null.
        mRouterKey = getIntent().getStringExtra(KEY_ROUTER_KEY);
        if (!TextUtils.isEmpty(mRouterKey)) {
            mStackKey = mRouterKey;
        }
        PageManager.getManager().addActivity(mStackKey, this);
    }

    /**
     * All three setContentView overloads run initStatusBar only after the content view exists.
     */
    @CallSuper
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initStatusBar();
    }

    @CallSuper
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initStatusBar();
    }

    @CallSuper
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initStatusBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keep-screen-on is set in onResume and cleared in onStop, so it stays on while the
        // activity is paused but still visible.
        keepScreenOn(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        keepScreenOn(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PageManager.getManager().removeActivity(this);
        // Dismisses a dialog still showing, so its window goes with the activity, and drops any
        // pending close message and keepDialog runnable so they cannot touch the dialog after
        // destroy.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mMainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.v(TAG, "onActivityResult requestCode: " + requestCode + " resultCode: " + resultCode);
        if (mActivityResultListener != null) {
            mActivityResultListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 设置Activity将要归属的stack
     */
    protected void setActivityStackKey(String key) {
        mStackKey = key;
    }

    private void initStatusBar() {
    }

    /**
     * Returns true unless both the device and the app's targetSdkVersion are at API 23 or above;
     * only then is the runtime grant state checked. For example, an app targeting 22 on an API 30
     * device always gets true.
     */
    protected boolean hasPermission(String permission) {
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                LogUtil.i(TAG, "hasPermission, highApi");
                hasPermission = ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
            } else {
                LogUtil.i(TAG, "hasPermission, For targetSdkVersion < Android M, just do it without request");
            }
        } else {
            // For Android < Android M, self permissions are always granted.
            LogUtil.i(TAG, "hasPermission, For Android < Android M, self permissions are always granted");
        }
        LogUtil.i(TAG, "hasPermission, permission: " + permission + "， hasPermission: " + hasPermission);
        return hasPermission;
    }

    /**
     * Requests permissions to be granted to this application.
     *
     * 权限申请，会返回回调结果
     *
     * @param permissions The requested permissions.
     */
    protected void requestPermissions(@NonNull String... permissions) {
        // Uses Constant.Permission.REQUEST_CODE_DEFAULT, so callers that need to tell requests
        // apart should pass their own code.
        requestPermissions(Constant.Permission.REQUEST_CODE_DEFAULT, permissions);
    }

    /**
     * Throws on an empty array. Otherwise it checks each permission with hasPermission. If every
     * permission is already held, onPermissionGranted is called synchronously with the full array
     * and all PERMISSION_GRANTED, and no system dialog appears. Otherwise only the missing
     * permissions are requested, and the outcome arrives later in onRequestPermissionsResult. For
     * example, requesting CAMERA and ACCESS_FINE_LOCATION with CAMERA already held asks the system
     * for location alone.
     */
    public void requestPermissions(int requestCode, @NonNull String... permissions) {
        LogUtil.i(TAG, "requestPermissions, requestCode = " + requestCode + ", permissions = " + Arrays.toString(permissions));
        if (permissions.length <= 0) {
            throw new InvalidParameterException("参数不能为空");
        }

        // 逐个检测权限状态
        List<String> noPermissions = new ArrayList<>();
        for (String permission : permissions) {
            boolean hasPermission = hasPermission(permission);
            if (!hasPermission) {
                noPermissions.add(permission);
            }
        }
        LogUtil.i(TAG, "requestPermissions, noPermissions = " + JSON.toJSONString(noPermissions));

        if (noPermissions.isEmpty()) {
            // 权限都授予
            int[] grantResults = new int[permissions.length];
            Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);
            onPermissionGranted(requestCode, permissions, grantResults);
        } else {
            // 有权限未授予，先进行申请
            String[] noPermissionTempArray = new String[noPermissions.size()];
            noPermissions.toArray(noPermissionTempArray);
            // The callback then carries only this reduced array, not the caller's original list.
            ActivityCompat.requestPermissions(this, noPermissionTempArray, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        LogUtil.i(TAG, "onRequestPermissionsResult, requestCode = " + requestCode + ", permissions = "
                + Arrays.toString(permissions) + ", grantResults = " + Arrays.toString(grantResults));

        // Any single non-granted entry makes the whole request denied. An empty grantResults array
        // (the request was interrupted) counts as denied.
        boolean isAllGranted = grantResults.length > 0;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                isAllGranted = false;
                break;
            }
        }
        if (isAllGranted) {
            onPermissionGranted(requestCode, permissions, grantResults);
        } else {
            onPermissionDenied(requestCode, permissions, grantResults);
        }
    }

    /**
     * 权限获取成功回调，子类可覆写
     */
    protected void onPermissionGranted(int requestCode, String[] permissions, int[] grantResults) {
        if (mPermissionRequestListener != null) {
            mPermissionRequestListener.onRequestResult(true, requestCode, permissions, grantResults);
        }
    }

    /**
     * 权限获取失败回调，子类可覆写
     */
    protected void onPermissionDenied(int requestCode, String[] permissions, int[] grantResults) {
        if (mPermissionRequestListener != null) {
            mPermissionRequestListener.onRequestResult(false, requestCode, permissions, grantResults);
        }
    }

    /**
     * 使屏幕保持常亮
     */
    protected void keepScreenOn(boolean on) {
        if (on) {
            // 保持亮屏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            // 取消亮屏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Both no-argument and resource forms end in showLoading(String).
     */
    public void showLoading() {
        showLoading(R.string.common_loading);
    }

    public void showLoading(int resId) {
        showLoading(getString(resId));
    }

    /**
     * Ignored while keepDialog is active. The dialog is created once and reused. Removing a
     * pending MSG_CLOSE_DIALOG stops a close posted earlier from dismissing the dialog just shown.
     */
    public void showLoading(String title) {
        if (mKeepDialog) {
            return;
        }
        if (mDialog == null) {
            mDialog = new WaitingDialog(this);
        }
        mDialog.setType(WaitingDialog.TYPE_LOADING);
        mDialog.setTitle(title);
        mDialog.show();
        mMainHandler.removeMessages(MSG_CLOSE_DIALOG);
    }

    /**
     * Also ignored while keepDialog is active. Otherwise it cancels any delayed close message and
     * dismisses the dialog if it is showing.
     */
    public void closeDialog() {
        if (mKeepDialog) {
            return;
        }
        mMainHandler.removeMessages(MSG_CLOSE_DIALOG);
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * True from a keepDialog call until its timeout runnable runs; while set, both showLoading and
     * closeDialog return at once.
     */
    private boolean mKeepDialog = false;

    /**
     * For example, keepDialog(2000) freezes the dialog's current state for two seconds, then
     * clears the flag and closes it. Each call posts its own runnable, so after two overlapping
     * calls the first runnable to fire already unfreezes the dialog.
     */
    public void keepDialog(long timeout) {
        mKeepDialog = true;
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mKeepDialog = false;
                closeDialog();
            }
        }, timeout);
    }
}
