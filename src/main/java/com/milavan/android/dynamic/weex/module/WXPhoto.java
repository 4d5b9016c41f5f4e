/*
 * Lets the script take a photo with the camera or pick one from the album. Both methods store the
 * script's callback in one shared field and pass the shared GetPhotoCallback to GetPhoto. When a
 * photo arrives, its path goes as data with success true to the most recently stored callback. If
 * starting the capture or selection throws, that call gets an immediate failure response instead.
 */
package com.milavan.android.dynamic.weex.module;

import com.milavan.android.dynamic.component.getphoto.GetPhoto;
import com.milavan.android.dynamic.component.getphoto.GetPhotoCallback;
import com.milavan.android.dynamic.weex.activity.WeexContainerActivity;
import com.milavan.android.dynamic.weex.model.WXResponse;
import com.milavan.tmsx.middleware.utils.LogUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

/**
 * 拍照，从相册选择图片
 */
public class WXPhoto extends WXModule {
    private static final String TAG = "WXPhoto";

    private static final String ACTION_TAKEPHOTO = "takePhoto";
    private static final String ACTION_SELECTIMAGE = "selectPhotoFromAlbum";

    private static final String ACTION_REMOVEPHOTO = "removePhoto";

    private JSCallback mJSCallback;

    /**
     * Receives the photo's file path. The path string becomes the response data; nothing else is
     * attached.
     */
    private GetPhotoCallback mGetPhotoCallback = new GetPhotoCallback() {
        @Override
        public void onGetPhoto(String photoPath) {
            if (mJSCallback != null) {
                WXResponse response = new WXResponse(true);
                response.setData(photoPath);
                mJSCallback.invoke(response);
            }
        }
    };

    @JSMethod
    public void takePhoto(JSCallback jsCallback) {
        // Overwrites any callback stored by an earlier takePhoto or selectPhotoFromAlbum call, so
        // a path delivered later goes to this newest callback.
        mJSCallback = jsCallback;
        WXResponse jsResponse = new WXResponse(true);
        try {
            // If the host is not a WeexContainerActivity, this cast throws ClassCastException. The
            // catch below reports that as a failure.
            WeexContainerActivity activity = (WeexContainerActivity) (mWXSDKInstance.getContext());
            GetPhoto.capturePhoto(activity, mGetPhotoCallback);
        } catch (Exception e) {
            jsResponse.success = false;
            jsResponse.setMessage("拍照失败");
            LogUtil.e(TAG, e.getMessage());
            if (jsCallback != null) {
                jsCallback.invoke(jsResponse);
            }
        }
    }

    @JSMethod
    public void selectPhotoFromAlbum(JSCallback jsCallback) {
        mJSCallback = jsCallback;
        WXResponse jsResponse = new WXResponse(true);
        try {
            WeexContainerActivity activity = (WeexContainerActivity) (mWXSDKInstance.getContext());
            GetPhoto.selectPhoto(activity, mGetPhotoCallback);
        } catch (Exception e) {
            jsResponse.success = false;
            jsResponse.setMessage("拍照失败");
            if (jsCallback != null) {
                jsCallback.invoke(jsResponse);
            }
        }
    }
}
