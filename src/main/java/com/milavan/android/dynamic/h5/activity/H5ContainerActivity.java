/*
 * Shows an H5 page in a UCWebView below a native title bar. onCreate reads the URL from the intent
 * extra, builds the views, then logs in through UserManager before anything loads. onLogin runs on
 * the main handler: it arms MSG_DO_LOGIN to log in again after MAX_SESSION_EXPIRE_MS, and it loads
 * the URL only if no page load has started yet. Each login arms the next one, so re-login repeats
 * for as long as the web view exists. Web view callbacks update the title and the back and close
 * buttons, and public methods expose title bar, back and reload control. onDestroy nulls the web
 * view, so most later callbacks check for null first.
 */
package com.milavan.android.dynamic.h5.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.taobao.windvane.standardmodal.WVStandardEventCenter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.milavan.android.dynamic.R;
import com.milavan.android.dynamic.activity.BaseActivity;
import com.milavan.android.dynamic.h5.H5Constant;
import com.milavan.android.dynamic.widget.UCWebView;
import com.milavan.cnloginsdk.network.responseData.CnUserInfo;
import com.milavan.tmsx.middleware.component.account.UserManager;
import com.milavan.tmsx.middleware.utils.BenchmarkUtil;
import com.milavan.tmsx.middleware.utils.LogUtil;
import com.milavan.tmsx.middleware.utils.StageUtil;

public class H5ContainerActivity extends BaseActivity implements UCWebView.Callback, UserManager.UserManagerCallback {

    private static final String TAG = "H5ContainerActivity";
    /**
     * Milliseconds between re-logins, set once by the static block according to the stage.
     */
    private static int MAX_SESSION_EXPIRE_MS;
    /**
     * Event name posted to the page's JavaScript when the More button is tapped.
     */
    private static final String EVENT_MORE_CLICK = "TBNaviBar.moreItem.clicked";
    /** 是否定时重新登录以刷新h5的session */
    private static final boolean WORKAROUND_FOR_SESSION = true;
    /** 处理重新登录 */
    private static final int MSG_DO_LOGIN = 7001;

    private String mUrl;
    /**
     * The savedInstanceState given to onCreate, which is null on a fresh start; returned by
     * getBundle.
     */
    protected Bundle mBundle;

    protected ViewGroup mContainer;
    protected ViewGroup mTitleBar;
    protected ImageView mTitleBtnBack;
    protected ImageView mTitleBtnClose;
    protected TextView mTitleText;
    protected TextView mTitleBtnMore;
    protected UCWebView mUCWebView;

    static {
        switch (StageUtil.getStage()) {
            case ONLINE:
                // 119 min 50 s = 7,140,000 + 50,000 = 7,190,000 ms, which is ten seconds short of
                // two hours.
                MAX_SESSION_EXPIRE_MS = 119 * 60 * 1000 + 50 * 1000;
                break;

            case PREPARE:
            case DAILY:
                // 1 min 50 s = 60,000 + 50,000 = 110,000 ms, so sessions refresh often in these
                // stages.
                MAX_SESSION_EXPIRE_MS = 1 * 60 * 1000 + 50 * 1000;
                break;

            default:
                // Any other stage uses 10 min = 600,000 ms.
                MAX_SESSION_EXPIRE_MS = 10 * 60 * 1000;
                break;
        }
        LogUtil.d(TAG, "static MAX_SESSION_EXPIRE_MS: " + MAX_SESSION_EXPIRE_MS);
    }

    /** h5页面是否已开始加载，由onPageStart置位。 */
    private boolean isPageLoading;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset before the web view exists, so the first onLogin always loads the URL.
        isPageLoading = false;
        mBundle = savedInstanceState;
        // Order matters: initViews creates mUCWebView, which initWebView uses, and initData must
        // set mUrl before the login it starts can answer.
        initData();
        initViews();
        initWebView();
    }

    // 初始化数据
    private void initData() {
        Intent intent = getIntent();
        // Null when the extra is missing.
        mUrl = intent.getStringExtra(H5Constant.KEY_H5_URL);
        LogUtil.d(TAG, "initData url: " + mUrl);
    }

    // 初始化view
    private void initViews() {
        LogUtil.d(TAG, "initViews");
        setContentView(R.layout.h5_container_activity);
        mTitleBar = findViewById(R.id.h5_title_bar);
        mTitleBtnBack = findViewById(R.id.h5_title_btn_back);
        mTitleBtnClose = findViewById(R.id.h5_title_btn_close);
        mTitleText = findViewById(R.id.h5_title_tv_title);
        mTitleBtnMore = findViewById(R.id.h5_title_btn_more);

        // Built in code rather than inflated from the layout, then added to fill the container.
        mUCWebView = new UCWebView(this);
        mContainer = findViewById(R.id.h5_container);
        mContainer.addView(mUCWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** 初始化WebView */
    private void initWebView() {
        LogUtil.d(TAG, "initWebView");
        // Passes this activity, which implements UCWebView.Callback, so page start, finish and
        // title events come back here.
        mUCWebView.initView(this);
        doLoginForH5();
    }

    /** h5登录 */
    private void doLoginForH5() {
        LogUtil.d(TAG, "doLoginForH5");
        // Timer stopped in onLogin, so it measures each login round trip.
        BenchmarkUtil.start("loginForH5");
        // Registered under TAG and removed again in onLogin, so each login cycle registers afresh.
        UserManager.getInstance().registerUserInfoCallback(TAG, this);
        UserManager.getInstance().login();
    }

    @Override
    public void onLogin(final boolean bOk, final int errorCode, final String errorMessage) {
        LogUtil.d(TAG, "onLogin, bOk: " + bOk + ", errorCode: " + errorCode + ", errorMessage: " + errorMessage);

        // Posting to mMainHandler moves the view work onto the UI thread whatever thread reports
        // the login.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "onLogin run start");
                // Runs even when the web view is gone, so a callback from a closed activity is
                // still unregistered.
                UserManager.getInstance().unregisterUserInfoCallback(TAG);
                BenchmarkUtil.stop("loginForH5");
                // Closed before the login answered: onDestroy has nulled the web view.
                if (null == mUCWebView) {
                    return;
                }

                // session过期前重新登录
                mMainHandler.sendEmptyMessageDelayed(MSG_DO_LOGIN, MAX_SESSION_EXPIRE_MS);

                // 页面已开始加载时不再重复加载
                if (!isPageLoading) {
                    LogUtil.d(TAG, "onLogin run loadUrl");
                    // isPageLoading is cleared only in onCreate, so only the first login loads the
                    // page; later logins just re-arm the timer, and the timer is re-armed even
                    // when bOk is false.
                    mUCWebView.loadUrl(mUrl);
                }
                LogUtil.d(TAG, "onLogin run end");
            }
        });
    }

    @Override
    protected boolean handleMsg(Message message) {
        // MSG_DO_LOGIN starts the next login round; every other message goes to BaseActivity.
        if (message.what == MSG_DO_LOGIN) {
            LogUtil.d(TAG, "handleMsg MSG_DO_LOGIN");
            doLoginForH5();
            return true;
        }
        return super.handleMsg(message);
    }

    @Override
    public void onGetUserInfo(boolean bOk, CnUserInfo cnUserInfo) {
        LogUtil.d(TAG, "onGetUserInfo, bOk: " + bOk + ", cnUserInfo: " + JSON.toJSONString(cnUserInfo));
    }

    @Override
    public void onLogout(boolean bOk, int errorCode, String errorMessage) {
        LogUtil.d(TAG, "onLogout, bOk: " + bOk + ", errorCode: " + errorCode + ", errorMessage: " + errorMessage);
    }

    @Override
    public void onPageStart() {
        // Once set, it stays true for the activity's life and blocks later loads from onLogin.
        isPageLoading = true;
    }

    @Override
    public void onPageFinished() {
        LogUtil.d(TAG, "onPageFinished");
        if (null != mUCWebView) {
            // Back is shown only when the web view has history; close is shown in both branches.
            if (mUCWebView.canGoBack()) {
                mTitleBtnBack.setVisibility(View.VISIBLE);
                mTitleBtnClose.setVisibility(View.VISIBLE);
            } else {
                mTitleBtnBack.setVisibility(View.GONE);
                mTitleBtnClose.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onGetTitle(String title) {
        LogUtil.d(TAG, "onGetTitle, title: " + title);
        mTitleText.setText(title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume");
        if(null != mUCWebView) {
            mUCWebView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.d(TAG, "onPause");
        if(null != mUCWebView) {
            mUCWebView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.d(TAG, "onDestroy");
        super.onDestroy();
        mContainer.removeView(mUCWebView);
        mUCWebView.destroy();
        // Nulling the field makes the pending onLogin runnable and the other callbacks return
        // early.
        mUCWebView = null;
    }

    @Override
    public void onBackPressed() {
        LogUtil.d(TAG, "onBackPressed");
        // Web history is tried first, and the activity handles the key only when back() reports
        // nothing to go back to.
        if ((mUCWebView != null) && mUCWebView.back()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d(TAG, "onActivityResult requestCode: " + requestCode + " resultCode: " + resultCode);
        if (null != mUCWebView) {
            // Results reach the web view only while it still exists.
            mUCWebView.onActivityResult(requestCode, resultCode, data);
        }
    }

    public Bundle getBundle() {
        return mBundle;
    }

    public String getUrl() {
        return mUrl;
    }

    // 点击事件
    public void onClick(View view) {
        // Dispatches title bar taps by view id.
        LogUtil.d(TAG, "onClick, id: " + view.getId());
        int id = view.getId();
        if (id == R.id.h5_title_btn_back) {
            LogUtil.d(TAG, "onClick h5_title_btn_back");
            if (null != mUCWebView) {
                // Steps web history only; unlike pop, it never finishes the activity when history
                // is empty.
                mUCWebView.back();
            }
        } else if (id == R.id.h5_title_btn_close) {
            LogUtil.d(TAG, "onClick h5_title_btn_close");
            this.finish();
        } else if (id == R.id.h5_title_btn_more) {
            LogUtil.d(TAG, "onClick h5_title_btn_more");
            // The page decides what More does, because the tap only posts EVENT_MORE_CLICK to its
            // JavaScript.
            WVStandardEventCenter.postNotificationToJS(mUCWebView, EVENT_MORE_CLICK, null);
        }
    }

    // 设置标题栏显示隐藏
    public void setTitleBarVisibility(boolean showTitleBar) {
        LogUtil.d(TAG, "setTitleBarVisibility, showTitleBar: " + showTitleBar);
        if (mTitleBar != null) {
            // GONE rather than INVISIBLE, so the hidden bar frees its layout space for the page.
            mTitleBar.setVisibility(showTitleBar ? View.VISIBLE : View.GONE);
        }
    }

    // 设置回退按钮显示隐藏
    public void setTitleBackVisibility(boolean showBtnBack) {
        LogUtil.d(TAG, "setTitleBackVisibility, showBtnBack: " + showBtnBack);
        if (mTitleBtnBack != null) {
            mTitleBtnBack.setVisibility(showBtnBack ? View.VISIBLE : View.GONE);
        }
    }

    // 设置关闭按钮显示隐藏
    public void setTitleCloseVisibility(boolean showBtnClose) {
        LogUtil.d(TAG, "setTitleCloseVisibility, showBtnClose: " + showBtnClose);
        if (mTitleBtnClose != null) {
            mTitleBtnClose.setVisibility(showBtnClose ? View.VISIBLE : View.GONE);
        }
    }

    // 设置标题显示隐藏
    public void setTitleTextVisibility(boolean showTitleText) {
        LogUtil.d(TAG, "setTitleTextVisibility, showTitleText: " + showTitleText);
        if (mTitleText != null) {
            mTitleText.setVisibility(showTitleText ? View.VISIBLE : View.GONE);
        }
    }

    // 设置更多按钮显示隐藏
    public void setTitleMoreVisibility(boolean showBtnMore) {
        LogUtil.d(TAG, "setTitleMoreVisibility, showBtnMore: " + showBtnMore);
        if (mTitleBtnMore != null) {
            mTitleBtnMore.setVisibility(showBtnMore ? View.VISIBLE : View.GONE);
        }
    }

    // 设置标题
    public void setTitleBarText(String titleText) {
        LogUtil.d(TAG, "setTitleBarText, titleText: " + titleText);
        if (mTitleText != null) {
            mTitleText.setText(titleText);
        }
    }

    // 设置更多
    public void setTitleBarMoreText(String moreText) {
        LogUtil.d(TAG, "setTitleBarMoreText, moreText: " + moreText);
        if (mTitleBtnMore != null) {
            mTitleBtnMore.setText(moreText);
        }
    }

    // 设置pop
    public void pop() {
        LogUtil.d(TAG, "pop");
        // Same rule as the back key: step web history if possible, otherwise finish.
        if ((mUCWebView != null) && mUCWebView.back()) {
            return;
        }
        LogUtil.d(TAG, "pop finish activity");
        this.finish();
    }

    // 刷新
    public void refresh() {
        LogUtil.d(TAG, "refresh");
        if (null != mUCWebView) {
            // Reloads the current page in place without logging in again.
            mUCWebView.reload();
        }
    }
}
