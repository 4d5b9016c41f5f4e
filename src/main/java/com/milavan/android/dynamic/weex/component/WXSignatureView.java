/*
 * Wraps a SignatureView drawing pad as a Weex component. JS can clear the drawing or save it to
 * one fixed file under a package-named folder in the app's files directory. The save result goes
 * back to the callback as a WXResponse holding the file path on success or a message on failure.
 * The folder is created with the host view, and on activity destroy the view is released and the
 * file deleted.
 */
package com.milavan.android.dynamic.weex.component;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.milavan.android.dynamic.weex.model.WXResponse;
import com.milavan.android.dynamic.widget.SignatureView;
import com.milavan.tmsx.middleware.utils.LogUtil;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.io.File;

public class WXSignatureView extends WXComponent<SignatureView> {

    private final static String TAG = "WXSignatureView";
    private static final String IMAGE_NAME = "signature.jpg";

    private SignatureView mSignatureView;
    private String mImageDir;

    public WXSignatureView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        this(instance, parent, 0, basicComponentData);
    }

    public WXSignatureView(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
        init();
    }

    @Override
    public void onActivityDestroy() {
        LogUtil.i(TAG, "onActivityDestroy");
        // The view is released and then the saved image deleted, so the file does not outlive the
        // activity.
        mSignatureView.release();
        deleteImage();
    }

    @Override
    protected SignatureView initComponentHostView(@NonNull Context context) {
        LogUtil.i(TAG, "initComponentHostView");
        createImageDir(context);
        mSignatureView = new SignatureView(context);
        return mSignatureView;
    }

    @JSMethod
    public void clear() {
        mSignatureView.clear();
    }

    @JSMethod
    public void save(boolean isCompress, int quality, JSCallback callback) {
        // mImageDir is only set in initComponentHostView, so save depends on the host view having
        // been created. The fixed name means each save overwrites the previous image.
        String imagePath = mImageDir + "/" + IMAGE_NAME;
        boolean ret = false;
        // Success means only that save returned without throwing.
        try {
            mSignatureView.save(imagePath, isCompress, quality);
            ret = true;
        } catch (Exception e) {
            LogUtil.e(TAG, "save signature failed", e);
        }
        WXResponse response;
        if (ret) {
            response = new WXResponse(true);
            JSONObject data = new JSONObject();
            data.put("path", imagePath);
            response.data = data;
        } else {
            response = new WXResponse(false);
            response.setMessage("保存图片失败");
        }
        // With no callback, the result of the save is only logged on failure and otherwise lost.
        if (callback != null) {
            callback.invoke(response);
        }
    }

    private void init() {

    }

    private void createImageDir(Context context) {
        File dir = context.getFilesDir();
        String packageName = context.getPackageName();
        // Directory named after the package, under the app's private files directory, so no other
        // app can read the signature. The result of mkdirs is not checked.
        File imageDir = new File(dir.getAbsolutePath() + "/" + packageName);
        imageDir.mkdirs();
        mImageDir = imageDir.getAbsolutePath();
    }

    private void deleteImage() {
        // The boolean result of delete is ignored, so a missing file causes no error.
        File file = new File(mImageDir + "/" + IMAGE_NAME);
        try {
            file.delete();
        } catch (Exception e) {

        }
    }
}
