/*
 * Turns a Weex input into a field for barcode scanners. By default it keeps the system keyboard
 * from opening on focus, and it fires "return" with the trimmed text whenever the text changes. A
 * single tap switches to keyboard mode, shows the keyboard and starts watching whether it is
 * visible. When the keyboard closes, that watcher puts the field back into scan mode. The mode
 * lives in mShowSoftInput, which the text watcher, tap handler and delayed runnables all read.
 * setShowSoftInputAndFocus changes the mode at once but applies focus and keyboard 200 ms later,
 * and the parent's private autofocus and type fields are reached through reflection.
 */
package com.milavan.android.dynamic.weex.component;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.milavan.android.dynamic.utils.KeyboardUtil;
import com.milavan.tmsx.middleware.utils.LogUtil;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.AbstractEditComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXInput;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.view.WXEditText;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/***
 * 扫码输入组件：默认不弹出系统键盘，输入内容时触发 return 事件
 */

public class WXScanInput extends WXInput {

    private final static String TAG = "WXScanInput";
    private static final String EVENT_CHANGED = "cchange";
    private static final String EVENT_ENTER = "enter";

    private WXEditText mEditText;
    /**
     * True means keyboard mode, where text changes fire no "return" event. False means scan mode.
     */
    private boolean mShowSoftInput;
    /**
     * Starts true, so the delayed focus request made at creation happens unless
     * setAutofocus(false) runs first.
     */
    private boolean mAutoFocus = true;

    private GestureDetector mGestureDetector;

    public WXScanInput(WXSDKInstance instance, WXVContainer parent, String instanceId, boolean lazy, BasicComponentData basicComponentData) {
        super(instance, parent, instanceId, lazy, basicComponentData);
    }

    public WXScanInput(WXSDKInstance instance, WXVContainer parent, boolean lazy, BasicComponentData basicComponentData) {
        super(instance, parent, lazy, basicComponentData);
    }

    @Override
    protected WXEditText initComponentHostView(@NonNull Context context) {
        // The view is kept in mEditText because the listeners, delayed runnables and mode switches
        // all work on this one instance.
        mEditText = super.initComponentHostView(context);
        // The first mode is applied 200 ms later with isInit true, so focus is only requested when
        // autofocus is on. It uses whatever mShowSoftInput holds by then, false unless
        // showSoftInputWhenFocus set it.
        mEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                setShowSoftInputAndFocus(true, mShowSoftInput);
            }
        }, 200);
        mGestureDetector = new GestureDetector(getContext(), mOnGestureListener);
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning the detector's result leaves touches to the EditText, since onDown
                // returns false. Only a completed single tap that onSingleTapUp handles while
                // switching to keyboard mode is consumed.
                return mGestureDetector.onTouchEvent(event);
            }
        });
        return mEditText;
    }

    @Override
    protected void onHostViewInitialized(WXEditText host) {
        super.onHostViewInitialized(host);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only scan mode reports text. If a scanner enters characters one at a time, "ABC"
                // fires "return" three times with "A", "AB" and "ABC".
                if (mShowSoftInput || s == null) {
                    return;
                }
                String inputCode = s.toString().trim();
                if(inputCode == null){
                    return;
                }
                // Whitespace-only text trims to an empty string and fires nothing.
                if(inputCode.length() >0){
                    Map<String, Object> paramsMap = new HashMap<>();
                    paramsMap.put("value", inputCode);
                    // This calls the inherited map overload of fireEvent, not the private string
                    // helper, so no timeStamp or attrs change is sent.
                    fireEvent("return", paramsMap);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                final int len = s.length();
                // A trailing newline, such as a scanner's Enter suffix, is cut off. The delete
                // re-enters the watchers with the shorter text, and trim already kept the newline
                // out of the reported value.
                if (len > 0 && '\n' == s.charAt(len - 1)) {
                    s.delete(len - 1, len);
                }
            }
        });
    }

    @Override
    public void addEvent(String type) {
        super.addEvent(type);
        // These listeners are only installed once JS subscribes to the matching event.
        if (EVENT_ENTER.equals(type)) {
            // setOnKeyListener replaces any key listener set before, and returning false lets the
            // EditText still handle the key.
            mEditText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, final KeyEvent keyEvent) {
                    // Checking only ACTION_DOWN makes one Enter press fire once rather than on
                    // both down and up.
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        fireEvent(EVENT_ENTER, mEditText.getText().toString());
                    }
                    return false;
                }
            });
        } else if (EVENT_CHANGED.equals(type)) {
            mEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String value = s.toString();
                    // Identical text is suppressed, but an empty previous value always fires. For
                    // example, clearing the field fires "" every time this runs while mOldText is
                    // still empty.
                    if (TextUtils.isEmpty(mOldText) || !mOldText.equals(value)) {
                        mOldText = value;
                        fireEvent(EVENT_CHANGED, value);
                    }
                }
            });
        }
    }

    @Override
    public void setAutofocus(boolean autofocus) {
        LogUtil.d(TAG,"setAutofocus, autofocus: "+autofocus);
        // Called before the host view exists, the value is dropped and mAutoFocus keeps its
        // previous value.
        if (getHostView() == null) {
            return;
        }

        mAutoFocus = autofocus;
        try {
            // The parent's private mAutoFocus is written as well, so its own focus logic agrees. A
            // failure is only printed.
            Field autoFocusField = AbstractEditComponent.class.getDeclaredField("mAutoFocus");
            autoFocusField.setAccessible(true);
            autoFocusField.set(this,mAutoFocus);
        } catch (Exception e) {
            e.printStackTrace();
        }
        EditText editText = getHostView();
        // Only true has an effect; false does not clear focus that is already held.
        if (mAutoFocus) {
            editText.setFocusable(true);
            editText.requestFocus();
            editText.setFocusableInTouchMode(true);
        }
    }

    @JSMethod
    @Override
    public void blur() {
        LogUtil.d(TAG,"blur");
        WXEditText editText = getHostView();
        if (editText != null) {
            if (getParent() != null) {
                getParent().interceptFocus();
            }
            editText.clearFocus();
            // Leaves the component in scan mode with the keyboard hidden. Unlike
            // setShowSoftInputAndFocus, it schedules no focus request, which would undo the blur.
            mShowSoftInput = false;
            toggleSystemInput(editText, false);
            // The keyboard observer is removed before hiding. Otherwise the hide would reach
            // onSoftKeyBoardChange, which calls setShowSoftInputAndFocus and would request focus
            // again.
            KeyboardUtil.removeObserveSoftKeyboard((Activity) getInstance().getContext(), mOnSoftKeyboardChangeListener);
            KeyboardUtil.hideKeyboard(editText);
        }
    }

    @JSMethod
    @Override
    public void focus() {
        LogUtil.d(TAG,"focus");
        WXEditText editText = getHostView();
        if (editText != null) {
            if (getParent() != null) {
                getParent().ignoreFocus();
            }
            // isInit false requests focus whatever autofocus says, and false for the keyboard
            // keeps the field in scan mode.
            setShowSoftInputAndFocus(false, false);
        }
    }

    @WXComponentProp(name = "showSoftInputWhenFocus")
    public void setShowSoftInputWhenFocus(boolean showSoftInput) {
        LogUtil.d(TAG, "setShowSoftInputWhenFocus, showSoftInput: "+showSoftInput);
        // With isInit true, changing this prop only takes focus when autofocus is on.
        setShowSoftInputAndFocus(true, showSoftInput);
    }

    private void setShowSoftInputAndFocus(final boolean isInit, boolean showSoftInput) {
        LogUtil.d(TAG, "setShowSoftInputAndFocus, isInit: "+isInit+", showSoftInput: "+showSoftInput);
        // The mode is stored before the delay, so the text watcher and tap handler use the new
        // mode at once.
        mShowSoftInput = showSoftInput;
        toggleSystemInput(mEditText, showSoftInput);
        // Every mode change stops keyboard watching; only onSingleTapUp starts it again after
        // entering keyboard mode.
        KeyboardUtil.removeObserveSoftKeyboard((Activity) getInstance().getContext(), mOnSoftKeyboardChangeListener);
        if (!showSoftInput) {
            KeyboardUtil.hideKeyboard(mEditText);
        }
        // The runnable reads mShowSoftInput when it runs, not the argument. A later call within
        // the 200 ms therefore decides whether the keyboard is shown.
        mEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "setShowSoftInputAndFocus, run");
                mEditText.setFocusable(true);
                mEditText.setFocusableInTouchMode(true);
                // Explicit calls (isInit false) always take focus; the initial and prop-driven
                // calls only do so with autofocus on.
                if (!isInit || isAutoFocus()) {
                    mEditText.requestFocus();
                }
                if (mShowSoftInput) {
                    KeyboardUtil.showKeyboard(mEditText, 0);
                }
            }
        }, 200L);
    }

    private boolean isAutoFocus() {
        return mAutoFocus;
    }

    /**
     * Finds a public method by either name on the runtime class and calls it with the flag.
     * Passing false stops focus from opening the keyboard.
     */
    private void toggleSystemInput(EditText editText, boolean showSoftInput) {

        // Below API level 11 nothing is changed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }
        try {

            Method method = null;

            Class<? extends EditText> cls = editText.getClass();
            Method methods[] = cls.getMethods();
            for (Method candidate :
                    methods) {
                String name = candidate.getName();
                if (name.equals("setSoftInputShownOnFocus")) {
                    method = cls.getMethod("setSoftInputShownOnFocus", boolean.class);
                    break;
                } else if (name.equals("setShowSoftInputOnFocus")) {
                    method = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                    break;
                }
            }

            // If neither name exists, the mode flag changes but the keyboard behaviour does not.
            // Exceptions are only printed.
            if (method != null) {
                method.setAccessible(true);
                method.invoke(editText, showSoftInput);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The last value sent with the change event. It starts empty, so the first change always
     * fires.
     */
    private String mOldText = "";

    /**
     * The event carries the value and the current time, and domChanges sets attrs.value so Weex's
     * copy of the value attribute matches the field. A null event name sends nothing.
     */
    private void fireEvent(String event, String value) {
        if (event != null) {
            Map<String, Object> paramsMap = new HashMap<>(2);
            paramsMap.put("value", value);
            paramsMap.put("timeStamp", System.currentTimeMillis());
            Map<String, Object> domChanges = new HashMap<>();
            Map<String, Object> attrsChanges = new HashMap<>();
            attrsChanges.put("value", value);
            domChanges.put("attrs", attrsChanges);
            WXSDKManager.getInstance().fireEvent(getInstanceId(), getRef(), event, paramsMap, domChanges);
        }
    }

    private GestureDetector.OnGestureListener mOnGestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // getCustomType returns null if reflection fails, and then the type checks below pass.
            final String type = getCustomType();
            // A tap in scan mode switches to keyboard mode, except for date and time types.
            if (!mShowSoftInput && !"date".equals(type) && !"time".equals(type)) {
                setShowSoftInputAndFocus(false, true);
                // Keyboard visibility is watched only while in keyboard mode, so closing the
                // keyboard can return the field to scan mode.
                KeyboardUtil.observeSoftKeyboard((Activity) getInstance().getContext(), mOnSoftKeyboardChangeListener);

                return true;
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };


    /***
     * 系统键盘收起时，将 mShowSoftInput 标志位恢复为不显示系统键盘
     */
    private KeyboardUtil.OnSoftKeyboardChangeListener mOnSoftKeyboardChangeListener = new KeyboardUtil.OnSoftKeyboardChangeListener() {
        @Override
        public void onSoftKeyBoardChange(int softKeyboardHeight, boolean visible) {
            LogUtil.d(TAG,"onSoftKeyBoardChange, softKeyboardHeight: "+softKeyboardHeight+", visible: "+visible);
            // Only a hide acts: it restores scan mode and requests focus again after 200 ms. A
            // keyboard becoming visible is ignored.
            if (!visible) {
                setShowSoftInputAndFocus(false, false);
            }
        }
    };

    private String getCustomType() {
        try {
            // Reads the parent's private mType through reflection; any failure returns null.
            Field typeField = AbstractEditComponent.class.getDeclaredField("mType");
            typeField.setAccessible(true);
            return (String) typeField.get(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
