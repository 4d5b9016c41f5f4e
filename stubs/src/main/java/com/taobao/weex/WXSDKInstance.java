// Stand-in for the Weex SDK (a renderer, not rebuilt here). An instance renders a page URL by
// fetching it off the main thread: on HTTP 200 the render listener gets an empty root view and
// onRenderSuccess, otherwise onException. No script runs; the bridge side does what a page's
// script would: call a registered module's or component's @JSMethod by name with JSON arguments,
// create a registered component by name with its attributes, and hand callback answers and fired
// events (as JSON) to the bridge listener.
package com.taobao.weex;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.bridge.SimpleJSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.performance.IApmGenerator;
import com.taobao.weex.performance.IWXApmMonitorAdapter;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WXSDKInstance {

    /** Receives what the native side hands back to the page's script. */
    public interface BridgeListener {
        void onCallback(String callbackId, Object data, boolean keepAlive);

        void onEvent(String ref, String type, JSONObject params, JSONObject domChanges);
    }

    private static final AtomicInteger sNextId = new AtomicInteger(1);
    private static final OkHttpClient sClient = new OkHttpClient();

    private final Context mContext;
    private final String mInstanceId;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final IWXApmMonitorAdapter mApm;
    private final Map<String, WXModule> mModules = new HashMap<>();
    private final Map<String, WXComponent> mComponents = new LinkedHashMap<>();
    private final Set<String> mSpentCallbacks = Collections.synchronizedSet(new HashSet<String>());
    private IWXRenderListener mRenderListener;
    private BridgeListener mBridgeListener;
    private WXVContainer<FrameLayout> mRoot;
    private int mNextRef = 1;
    private volatile boolean mDestroyed;

    public WXSDKInstance(Context context) {
        mContext = context;
        mInstanceId = String.valueOf(sNextId.getAndIncrement());
        IApmGenerator generator = WXSDKEngine.getApmGenerator();
        mApm = generator == null ? null : generator.generateApmInstance(mInstanceId);
        if (mApm != null) {
            mApm.onStart(mInstanceId);
        }
        WXSDKManager.getInstance().add(this);
    }

    public Context getContext() {
        return mContext;
    }

    public String getInstanceId() {
        return mInstanceId;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        mRenderListener = listener;
    }

    public void setBridgeListener(BridgeListener listener) {
        mBridgeListener = listener;
    }

    private void stage(String name) {
        if (mApm != null) {
            mApm.onStage(name, System.currentTimeMillis());
        }
    }

    /** Fetches the page (http or https) and reports to the render listener on the main thread. */
    public void renderByUrl(String url) {
        stage("renderStart");
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (RuntimeException e) {
            postRenderResult(false, "-1", "bad url: " + url);
            return;
        }
        // The page is fetched with one shared OkHttpClient and its body is closed unread, whereas
        // Weex downloads through its configured HTTP adapter.
        sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postRenderResult(false, "-1", String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                response.close();
                postRenderResult(code == 200, String.valueOf(code), "HTTP " + code);
            }
        });
    }

    private void postRenderResult(final boolean ok, final String errCode, final String msg) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed || mRenderListener == null) {
                    return;
                }
                if (ok) {
                    WXVContainer<FrameLayout> root = getRootComponent();
                    stage("renderSuccess");
                    mRenderListener.onViewCreated(WXSDKInstance.this, root.getHostView());
                    // The root is always laid out at the display's full size, so the width and
                    // height reported here are the screen's, whereas Weex reports the size of the
                    // page its script rendered.
                    mRenderListener.onRenderSuccess(WXSDKInstance.this, (int) root.getLayoutWidth(),
                            (int) root.getLayoutHeight());
                } else {
                    stage("renderFailed");
                    mRenderListener.onException(WXSDKInstance.this, errCode, msg);
                }
            }
        });
    }

    /** The page's root container, laid out at the display's size. */
    public WXVContainer<FrameLayout> getRootComponent() {
        // In this stub the root is made on first use, even before any render, whereas in Weex the
        // root component comes from rendering the page and is null until then.
        if (mRoot == null) {
            mRoot = new WXVContainer<FrameLayout>(this, null, new BasicComponentData("_root", "div", null)) {
                @Override
                protected FrameLayout initComponentHostView(Context context) {
                    return new FrameLayout(context);
                }
            };
            mRoot.createView();
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            mRoot.layout(0, 0, dm.widthPixels, dm.heightPixels);
        }
        return mRoot;
    }

    // ---- bridge side: what a page's script asks of the native side ----

    /**
     * Calls the @JSMethod of a registered module by name. jsonArgs is a JSON array; an argument
     * whose parameter is a JSCallback is a callback id (or null). Returns the method's result.
     */
    public Object callModuleMethod(String module, String method, String jsonArgs) {
        WXModule target = mModules.get(module);
        if (target == null) {
            Class<? extends WXModule> clazz = WXSDKEngine.getModuleClass(module);
            if (clazz == null) {
                throw new IllegalArgumentException("module not registered: " + module);
            }
            try {
                target = clazz.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            target.mWXSDKInstance = this;
            mModules.put(module, target);
        }
        return invoke(target, method, jsonArgs);
    }

    /** Calls the @JSMethod of a created component by its ref. */
    public Object callComponentMethod(String ref, String method, String jsonArgs) {
        WXComponent component = mComponents.get(ref);
        if (component == null) {
            throw new IllegalArgumentException("no component " + ref);
        }
        return invoke(component, method, jsonArgs);
    }

    public WXComponent getComponent(String ref) {
        return mComponents.get(ref);
    }

    /**
     * Creates a registered component under parent (the root when null), builds its host view,
     * applies each attribute through its @WXComponentProp setter and adds the given events.
     */
    public WXComponent createComponent(String type, WXVContainer parent, Map<String, Object> attrs,
                                       String... events) {
        Class<? extends WXComponent> clazz = WXSDKEngine.getComponentClass(type);
        if (clazz == null) {
            throw new IllegalArgumentException("component not registered: " + type);
        }
        if (parent == null) {
            parent = getRootComponent();
        }
        BasicComponentData data = new BasicComponentData(String.valueOf(mNextRef++), type, parent.getRef());
        WXComponent component;
        try {
            Constructor<? extends WXComponent> c;
            try {
                c = clazz.getConstructor(WXSDKInstance.class, WXVContainer.class, BasicComponentData.class);
                component = c.newInstance(this, parent, data);
            } catch (NoSuchMethodException e) {
                c = clazz.getConstructor(WXSDKInstance.class, WXVContainer.class, boolean.class,
                        BasicComponentData.class);
                component = c.newInstance(this, parent, false, data);
            }
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        component.createView();
        mComponents.put(data.mRef, component);
        if (attrs != null) {
            for (Map.Entry<String, Object> attr : attrs.entrySet()) {
                Method setter = findMethod(component.getClass(), attr.getKey(), WXComponentProp.class);
                if (setter != null) {
                    Type paramType = setter.getGenericParameterTypes()[0];
                    Object value = TypeUtils.cast(attr.getValue(), paramType, ParserConfig.getGlobalInstance());
                    call(component, setter, value);
                }
            }
        }
        for (String event : events) {
            component.addEvent(event);
        }
        return component;
    }

    private Object invoke(Object target, String name, String jsonArgs) {
        Method method = findMethod(target.getClass(), name, JSMethod.class);
        if (method == null) {
            throw new IllegalArgumentException("no @JSMethod " + name + " in " + target.getClass().getName());
        }
        JSONArray args = jsonArgs == null ? new JSONArray() : JSON.parseArray(jsonArgs);
        Type[] types = method.getGenericParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object arg = i < args.size() ? args.get(i) : null;
            if (types[i] == JSCallback.class) {
                values[i] = arg == null ? null : new SimpleJSCallback(mInstanceId, String.valueOf(arg));
            } else {
                values[i] = TypeUtils.cast(arg, types[i], ParserConfig.getGlobalInstance());
            }
        }
        return call(target, method, values);
    }

    /** Finds the method named so (for a prop: whose annotation names it) up the class chain. */
    private static Method findMethod(Class<?> clazz, String name, Class<? extends Annotation> annotation) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                Annotation a = m.getAnnotation(annotation);
                if (a == null) {
                    continue;
                }
                String key = a instanceof WXComponentProp ? ((WXComponentProp) a).name() : m.getName();
                if (key.equals(name)) {
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        return null;
    }

    private static Object call(Object target, Method method, Object... args) {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static RuntimeException rethrow(Throwable cause) {
        if (cause instanceof RuntimeException) {
            throw (RuntimeException) cause;
        }
        if (cause instanceof Error) {
            throw (Error) cause;
        }
        throw new RuntimeException(cause);
    }

    void fireEvent(String ref, String type, Map<String, Object> params, Map<String, Object> domChanges) {
        if (mBridgeListener != null) {
            mBridgeListener.onEvent(ref, type, (JSONObject) JSON.toJSON(params), (JSONObject) JSON.toJSON(domChanges));
        }
    }

    void callback(String callbackId, Object data, boolean keepAlive) {
        // a callback answered with invoke is spent: the page hears no more from it
        if (mSpentCallbacks.contains(callbackId)) {
            return;
        }
        if (!keepAlive) {
            mSpentCallbacks.add(callbackId);
        }
        if (mBridgeListener != null) {
            mBridgeListener.onCallback(callbackId, JSON.toJSON(data), keepAlive);
        }
    }

    // ---- the host activity's lifecycle, handed on to the components ----

    private List<WXComponent> components() {
        List<WXComponent> list = new ArrayList<>(mComponents.values());
        if (mRoot != null) {
            list.add(mRoot);
        }
        return list;
    }

    public void onActivityResume() {
        for (WXComponent component : components()) {
            component.onActivityResume();
        }
    }

    public void onActivityPause() {
        for (WXComponent component : components()) {
            component.onActivityPause();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (WXComponent component : components()) {
            component.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onActivityDestroy() {
        if (mDestroyed) {
            return;
        }
        mDestroyed = true;
        for (WXComponent component : components()) {
            component.onActivityDestroy();
        }
        mComponents.clear();
        mModules.clear();
        if (mApm != null) {
            mApm.onEnd();
        }
        WXSDKManager.getInstance().remove(this);
    }
}
