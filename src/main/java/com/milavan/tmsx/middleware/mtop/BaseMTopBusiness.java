/*
 * Runs MTOP requests through RemoteBusiness and routes their outcomes back through a private
 * EventBus. The constructor builds that bus, gives it to the listener and registers this object,
 * so events the listener posts reach onEvent here or in subclasses, which pass them to an optional
 * Callback. Every startRequest overload funnels into one private method. That method cancels any
 * earlier request, builds a new RemoteBusiness, applies the login-UI, cache, Wua and method
 * settings, adds daily-stage isolation headers and session data, then starts it. destroy
 * unregisters from the bus and cancels the live request.
 */
package com.milavan.tmsx.middleware.mtop;

import android.support.annotation.CallSuper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.milavan.cnloginsdk.config.CNSessionManager;
import com.milavan.tmsx.middleware.mtop.event.ErrorEvent;
import com.milavan.tmsx.middleware.utils.AppUtil;
import com.milavan.tmsx.middleware.utils.LogUtil;
import com.milavan.tmsx.middleware.utils.StageUtil;
import com.taobao.tao.remotebusiness.RemoteBusiness;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopRequest;

public class BaseMTopBusiness {

    private static final String TAG = "BaseMTopBusiness";
    public static final String RET_CODE_SUCCESS = "SUCCESS";

    // EventBus
    protected EventBus mEventBus = null;
    /**
     * Defaults to this instance, so the no-argument register and unregister calls subscribe the
     * business object itself.
     */
    private Object registerObj = this;
    private BaseRemoteBusinessListener mMTopBusinessListener;
    private Callback mCallback;

    protected void registeEventBus() {
        registeEventBus(false, registerObj);
    }

    protected void registeEventBus(boolean isSticky) {
        registeEventBus(isSticky, registerObj);
    }

    protected void registeEventBus(Object registerObj) {
        registeEventBus(false, registerObj);
    }

    /**
     * An object that is already registered is skipped, because EventBus rejects registering the
     * same subscriber twice; a null bus makes this a no-op.
     */
    protected void registeEventBus(boolean isSticky, Object registerObj) {
        if (mEventBus != null && mEventBus.isRegistered(registerObj)) {
            return;
        }
        if (mEventBus != null) {
            if (isSticky) {
                mEventBus.registerSticky(registerObj);
            } else {
                mEventBus.register(registerObj);
            }
        }
    }

    protected void unregisterEventBus() {
        if (mEventBus != null) {
            mEventBus.unregister(registerObj);
        }
    }

    protected void unregisterEventBus(Object registerObj) {
        if (mEventBus != null) {
            mEventBus.unregister(registerObj);
        }
    }

    /**
     * Options fixed at construction and applied to every request this instance starts.
     */
    private boolean mShowLoginUI;
    private boolean mIsUseCache;
    private boolean mIsUseWua;
    private MethodEnum mRequestMode;
    private RemoteBusiness mRemoteBusiness;

    /**
     * @param showLoginUI      是否显示默认的登录UI
     * @param isUseCache       是否使用原生缓存
     * @param isUseWua
     * @param requestMode
     * @param businessListener 请求回调
     */
    public BaseMTopBusiness(boolean showLoginUI, boolean isUseCache, boolean isUseWua, MethodEnum requestMode, BaseRemoteBusinessListener businessListener) {
        this.mShowLoginUI = showLoginUI;
        this.mIsUseCache = isUseCache;
        this.mIsUseWua = isUseWua;
        this.mRequestMode = requestMode;

        // Each instance gets its own bus, not the shared default, so its listener's events reach
        // only subscribers registered on this bus.
        mEventBus = EventBus.builder().build();

        mMTopBusinessListener = businessListener;

        if (mMTopBusinessListener != null) {
            mMTopBusinessListener.setEventBus(mEventBus);
        }

        // Registering in the constructor means the object's onEvent methods receive events from
        // the first request onward.
        registeEventBus();
    }

    public BaseMTopBusiness(BaseRemoteBusinessListener businessListener) {
        this(false, false, false, MethodEnum.GET, businessListener);
    }

    public void startRequest(IMTOPDataObject inputData) {
        // The public overloads fill missing arguments with null and request type 0, and all of
        // them use the listener given to the constructor.
        startRequest(inputData, null, mMTopBusinessListener, null, null, 0);
    }

    public void startRequest(IMTOPDataObject inputData, Class<?> clazz) {
        startRequest(inputData, clazz, mMTopBusinessListener, null, null, 0);
    }

    public void startRequest(IMTOPDataObject inputData, Class<?> clazz, Object reqContext) {
        startRequest(inputData, clazz, mMTopBusinessListener, reqContext, null, 0);
    }

    public void startRequest(IMTOPDataObject inputData, Class<?> clazz, String subTag) {
        startRequest(inputData, clazz, mMTopBusinessListener, null, subTag, 0);
    }

    public void startRequest(IMTOPDataObject inputData, Class<?> clazz, int requestType) {
        startRequest(inputData, clazz, mMTopBusinessListener, null, null, requestType);
    }

    public void startRequest(IMTOPDataObject inputData, Class<?> clazz, Object reqContext, String subTag) {
        startRequest(inputData, clazz, mMTopBusinessListener, reqContext, subTag, 0);
    }

    public void startRequest(IMTOPDataObject inputData, Class<?> clazz, Object reqContext, int requestType) {
        startRequest(inputData, clazz, mMTopBusinessListener, reqContext, null, requestType);
    }

    public void startRequest(IMTOPDataObject inputData, Class<?> clazz, String subTag, int requestType) {
        startRequest(inputData, clazz, mMTopBusinessListener, null, subTag, requestType);
    }

    /**
     * 请求参数允许传入MtopRequest
     *
     * @param inputData
     * @param clazz     后台返回数据反序列化的class
     * @param listener  请求回调
     */
    private void startRequest(IMTOPDataObject inputData, Class<?> clazz, BaseRemoteBusinessListener listener, Object reqContext, String projectIsolationEnvTag, int requestType) {

        // Cancelling first leaves at most one request in flight per instance.
        destroyPreRequest();

        // An MtopRequest is built directly; any other data object goes through the generic
        // overload. Both use the ttid from AppUtil.
        if (inputData instanceof MtopRequest) {
            mRemoteBusiness = RemoteBusiness.build((MtopRequest) inputData, AppUtil.getTtid());// 构造请求业务
        } else {
            mRemoteBusiness = RemoteBusiness.build(inputData, AppUtil.getTtid());// 构造请求业务
        }

        mRemoteBusiness.showLoginUI(mShowLoginUI);// 是否显示默认的登录UI
        if (mIsUseCache) {
            mRemoteBusiness.useCache();// 是否使用原生缓存
        }
        if (mIsUseWua) {
            mRemoteBusiness.useWua();
        }
        mRemoteBusiness.reqMethod(mRequestMode);
        mRemoteBusiness.reqContext(reqContext);

        // After destroy the stored listener is null, so a later request runs with no callbacks
        // registered.
        if (listener != null) {
            mRemoteBusiness.registeListener(listener);
        }

        // Headers and session data are added after the options and before startRequest, while the
        // RemoteBusiness is still unsent.
        addHeaderInfo(projectIsolationEnvTag);

        checkNeedLogin(inputData);

        // The listener passes its callback id on as requestType, so handlers can tell which kind
        // of request replied.
        mRemoteBusiness.startRequest(requestType, clazz);
    }

    private void addHeaderInfo(String projectIsolationEnvTag) {
        // only the daily stage needs these headers
        if (mRemoteBusiness != null && StageUtil.getStage() == StageUtil.Stage.DAILY) {

            // Only a non-empty tag in the daily stage adds anything: it goes into a query
            // parameter and into a header. Example: tag proj1 gives the header value
            // scm_project=proj1.
            if (!TextUtils.isEmpty(projectIsolationEnvTag)) {
                LogUtil.d(TAG, "addHeaderInfo, projectIsolationEnvTag: " + projectIsolationEnvTag);

                //add query parameters
                mRemoteBusiness.addHttpQueryParameter("tb_eagleeyex_scm_project", projectIsolationEnvTag);
                //add headers
                Map<String, String> headers = new HashMap<String, String>(1);
                headers.put("EagleEye-UserData", "scm_project=" + projectIsolationEnvTag);
                mRemoteBusiness.headers(headers);
            }
        }
    }

    /**
     * Detaches the listener before cancelling and drops the reference, so the next request starts
     * from a fresh RemoteBusiness.
     */
    private void destroyPreRequest() {
        if (mRemoteBusiness != null) {
            mRemoteBusiness.listener = null;
            mRemoteBusiness.cancelRequest();
            mRemoteBusiness = null;
        }
    }

    @CallSuper
    public void destroy() {
        // Full teardown: unlike destroy(boolean), this also unregisters from the bus and always
        // cancels the request.
        unregisterEventBus();

        if (mMTopBusinessListener != null) {
            mMTopBusinessListener = null;
        }

        mCallback = null;

        destroyPreRequest();

    }

    @CallSuper
    public void destroy(boolean forceDestroy) {

        if (mMTopBusinessListener != null) {
            mMTopBusinessListener = null;
        }

        mCallback = null;

        // Without forceDestroy, a cache-enabled business keeps its request running, and in every
        // case the bus registration stays in place.
        if (!mIsUseCache || forceDestroy) {
            destroyPreRequest();
        }
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    protected void invokeCallbackData(Object outData) {
        if (mCallback != null) {
            mCallback.onData(outData);
        }
    }

    protected void invokeCallbackError(ErrorEvent errorEvent) {
        if (mCallback != null) {
            mCallback.onError(errorEvent);
        }
    }

    /**
     * EventBus delivers each ErrorEvent posted by the listener here; it is logged as JSON and
     * forwarded to the Callback if one is set.
     */
    public void onEvent(ErrorEvent errorEvent) {
        LogUtil.e(TAG, "onEvent event = " + JSON.toJSONString(errorEvent));
        invokeCallbackError(errorEvent);
    }

    private void checkNeedLogin(IMTOPDataObject inputData) {

        // In the daily stage no session is attached, whatever the request asks for.
        if (StageUtil.getStage() == StageUtil.Stage.DAILY) {
            LogUtil.w(TAG, "checkNeedLogin, return because of daily");
            return;
        }

        boolean needLogin = false;
        // The NEED_ECODE flag of a BaseRequest, or needEcode of an MtopRequest, decides whether to
        // attach a session; any other data object never gets one.
        if (inputData instanceof BaseRequest) {
            needLogin = ((BaseRequest) inputData).isNEED_ECODE();
        } else if (inputData instanceof MtopRequest) {
            needLogin = ((MtopRequest) inputData).isNeedEcode();
        }

        LogUtil.d(TAG, "checkNeedLogin, needLogin: " + needLogin);
        if (needLogin) {
            // sid
            mRemoteBusiness.getMtopInstance().registerMultiAccountSession("milavan", CNSessionManager.getInstance().getCnSid(), "" + CNSessionManager.getInstance().getCnAccountId());
            mRemoteBusiness.setUserInfo("milavan");
        }
    }

    /**
     * Gets errors through onEvent and data only when a subclass calls invokeCallbackData; destroy
     * clears it.
     */
    public interface Callback {

        void onData(Object outData);

        void onError(ErrorEvent errorEvent);
    }

}
