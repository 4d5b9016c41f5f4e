/*
 * Developer settings screen: it shows the current server stage, a switch and IP field for main
 * Weex debugging, and buttons that change stage, clear caches, kill the process or open a Weex
 * test page. The Weex settings are read from and written to WeexDebugTool, whose preferences
 * outlast the process, while the stage goes through StageUtil. Changing stage stores the new stage
 * and then kills the process after a delay, so the choice takes effect on the next start.
 */
package com.milavan.lantun.android.tools;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.milavan.android.dynamic.RouterManager;
import com.milavan.android.dynamic.activity.BaseActivity;
import com.milavan.android.dynamic.utils.FileUtil;
import com.milavan.android.dynamic.utils.KeyboardUtil;
import com.milavan.lantun.android.LanTunApplication;
import com.milavan.lantun.android.R;
import com.milavan.lantun.android.component.WorkerThread;
import com.milavan.lantun.android.component.cache.FileCache;
import com.milavan.tmsx.middleware.utils.LogUtil;
import com.milavan.tmsx.middleware.utils.StageUtil;
import com.milavan.tmsx.middleware.utils.StageUtil.Stage;

public class DevelopToolActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "DevelopToolActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every view id used below, because the results of findViewById
        // are cast or dereferenced directly.
        setContentView(R.layout.activity_develop_tool);

        initView();
    }

    private void initView() {
        LogUtil.d(TAG, "initView");
        initEnvView();
        initWeexDebugView();
    }

    private void initEnvView() {
        LogUtil.d(TAG, "initEnvView");
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("当前环境：");
        Stage stage = StageUtil.getStage();
        // Each known stage gets its own display text, and any other Stage value falls to the
        // default branch, so the label is always filled.
        switch (stage) {
            case DAILY:
                strBuilder.append("日常");
                break;
            case PREPARE:
                strBuilder.append("预发");
                break;
            case ONLINE:
                strBuilder.append("线上");
                break;
            default:
                strBuilder.append("未知");
                break;
        }
        ((TextView) findViewById(R.id.tv_environment)).setText(strBuilder.toString());
    }

    private void initWeexDebugView() {
        LogUtil.d(TAG, "initWeexDebugView");
        Switch mainWeexSwitch = findViewById(R.id.weex_switch_main);
        // The checked state is set before the listener is attached, so this initial setChecked
        // does not write the value back to preferences.
        mainWeexSwitch.setChecked(WeexDebugTool.isDebugModeOfMain());
        // The IP panel is synced with the stored flag here, because no listener fires for the
        // initial state.
        refreshWeexMainView(WeexDebugTool.isDebugModeOfMain());
        mainWeexSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                WeexDebugTool.setDebugModeOfMain(isChecked);
                refreshWeexMainView(isChecked);
            }
        });

    }

    /**
     * Hides the IP panel when debugging is off. When it is shown, it refills the input from the
     * stored IP each time, so text typed but not saved is replaced.
     */
    private void refreshWeexMainView(boolean isDebug) {
        LogUtil.d(TAG, "refreshWeexMainView, isDebug: " + isDebug);
        ViewGroup layoutMain = findViewById(R.id.weex_main_layout);
        if (isDebug) {
            layoutMain.setVisibility(View.VISIBLE);
            EditText ipInputView = findViewById(R.id.weex_main_ip_input);
            ipInputView.setText(WeexDebugTool.getDebugIpOfMain());
        } else {
            layoutMain.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        LogUtil.d(TAG, "onClick");
        // Dispatches on the clicked view's id, and ids not listed are ignored.
        switch (v.getId()) {
            case R.id.btn_env_pre:
                switchEnvironment(Stage.PREPARE);
                break;
            case R.id.btn_env_daily:
                switchEnvironment(Stage.DAILY);
                break;
            case R.id.btn_env_online:
                switchEnvironment(Stage.ONLINE);
                break;
            // WXChengYun keeps its download ids in this same FileCache, keyed by its APK URL.
            case R.id.btn_clear_cache:
                // 清理缓存
                FileCache.getInstance().clear();
                // 外部缓存目录
                if (getExternalCacheDir() != null) {
                    // getExternalCacheDir returns null when external storage is unavailable, so
                    // the external cache is deleted only when a directory is returned.
                    FileUtil.deleteFileOrDirectory(getExternalCacheDir().getAbsolutePath());
                }
                // 内部缓存目录
                FileUtil.deleteFileOrDirectory(getCacheDir().getAbsolutePath());
                break;
            case R.id.btn_kill: {
                // Kills the process at once, unlike a stage change, which waits.
                killProcess();
                break;
            }
            case R.id.weex_main_save: {
                EditText ipInput = findViewById(R.id.weex_main_ip_input);
                // Saving turns main debug mode on even if the switch was off, and stores the field
                // text as typed.
                WeexDebugTool.setDebugModeOfMain(true);
                WeexDebugTool.setDebugIpOfMain(ipInput.getText().toString());
                ipInput.clearFocus();
                KeyboardUtil.hideKeyboard(ipInput);
                break;
            }
            case R.id.btn_test_weex: {
                Intent intent = RouterManager.getInstance().openUrl(this, "test/weex-test.js", LanTunApplication.BIZ_CODE_MAIN);
                // A null intent from the router means there is nothing to open, so the click does
                // nothing.
                if (intent == null) {
                    break;
                }
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    /**
     * The stage is stored first and the kill is delayed by 1000 through WorkerThread, so the new
     * stage is only used after the process restarts.
     */
    private void switchEnvironment(Stage stage) {
        LogUtil.d(TAG, "switchEnvironment, stage: " + stage.name());
        StageUtil.setStage(stage);
        killProcess(1000);
    }

    /**
     * Ends the current process immediately.
     */
    public static void killProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Posts the kill to WorkerThread, so it runs after the given delay rather than on the caller's
     * thread.
     */
    public static void killProcess(long delay) {
        WorkerThread.getInstance().postRunnable(new Runnable() {
            @Override
            public void run() {
                DevelopToolActivity.killProcess();
            }
        }, delay);
    }

}
