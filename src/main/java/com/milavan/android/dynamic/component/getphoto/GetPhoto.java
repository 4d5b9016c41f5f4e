/*
 * Lets a caller get a photo file path, either by capturing with the camera or by picking from the
 * gallery, and can offer that choice through a two-item action sheet. Each entry point stores the
 * activity and callback in static weak references. The flow then runs as a chain of listeners on
 * that activity: a permission request, then on grant a picker started for result, then a callback
 * with the path. The same request code tags both the permission request and the picker launch, so
 * one check recognises both steps. Because this state is static, only one flow runs at a time, and
 * a new call replaces the stored activity and callback.
 */
package com.milavan.android.dynamic.component.getphoto;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.milavan.android.dynamic.Constant;
import com.milavan.android.dynamic.GlobalHolder;
import com.milavan.android.dynamic.activity.BaseActivity;
import com.milavan.android.dynamic.utils.FileUtil;
import com.milavan.android.dynamic.utils.ToastUtil;
import com.milavan.android.dynamic.widget.ActionSheet;
import com.milavan.tmsx.middleware.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 *   拍照/选取照片
 */
public class GetPhoto {

    private static final String TAG = "GetPhoto";

    /**
     * After a grant, each of these values is reused as the startActivityForResult request code, so
     * the picker's result is routed by the same number as the permission result.
     */
    private static final int REQ_CODE_GRANT_PERMISSION_FOR_CAPTURE_PHOTO = 4100;
    private static final int REQ_CODE_GRANT_PERMISSION_FOR_SELECT_PHOTO = 4101;

    /**
     * An item's index here is the position the item listener switches on: 0 captures and 1
     * selects.
     */
    private static final String[] ACTION_SHEET_ITEMS = {"拍照", "从手机相册选择"};

    /**
     * Weak, so a pending flow does not keep the activity or callback reachable; each use checks
     * get() for null and skips the step when the referent is gone.
     */
    private static WeakReference<BaseActivity> mActivity;
    private static WeakReference<GetPhotoCallback> mCallback;
    /**
     * Set only while the sheet is shown; the item listener dismisses it and nulls it before
     * requesting permission.
     */
    private static ActionSheet mActionSheet;

    /**
     * Set just before the camera intent is built and read back when the capture result arrives,
     * because a successful capture is reported with this path, not one taken from the result data.
     */
    private static String mLastCaptureFilePath;

    /**
     * Stores the targets and shows the sheet; no permission is requested until the user picks an
     * item.
     */
    public static void showGetPhotoDialog(BaseActivity activity, GetPhotoCallback callback) {
        LogUtil.v(TAG, "showGetPhotoDialog");
        mActivity = new WeakReference<BaseActivity>(activity);
        mCallback = new WeakReference<GetPhotoCallback>(callback);

        mActionSheet = new ActionSheet.Builder(activity)
                .setItems(Arrays.asList(ACTION_SHEET_ITEMS), mOnItemClickListener)
                .setCancelable(true)
                .setHasCancelItem(true)
                .build();
        mActionSheet.show();
    }

    /**
     * Skips the sheet and goes straight to the camera and storage permission request.
     */
    public static void capturePhoto(BaseActivity activity, GetPhotoCallback callback) {
        LogUtil.v(TAG, "capturePhoto");
        mActivity = new WeakReference<BaseActivity>(activity);
        mCallback = new WeakReference<GetPhotoCallback>(callback);
        requestPermissionForCapture();
    }

    public static void selectPhoto(BaseActivity activity, GetPhotoCallback callback) {
        LogUtil.v(TAG, "selectPhoto");
        mActivity = new WeakReference<BaseActivity>(activity);
        mCallback = new WeakReference<GetPhotoCallback>(callback);
        requestPermissionForSelect();
    }

    /**
     * The activity reference and the callback are kept until the picker's result, where the
     * result listener is unregistered from the activity.
     */
    private static void onPermissionGranted(int requestCode, String permissions[], int[] grantResults) {
        if (!isForGetPhoto(requestCode)) {
            return;
        }
        // If the activity was collected while the permission dialog was up, nothing is launched
        // and the callback is never notified.
        BaseActivity activity = (null != mActivity) ? mActivity.get() : null;
        if (null != activity) {
            switch (requestCode) {
                case REQ_CODE_GRANT_PERMISSION_FOR_CAPTURE_PHOTO:
                    // A fresh file name for each capture, so the camera writes to a path this
                    // class already knows.
                    mLastCaptureFilePath = FileUtil.makeFileName(Constant.Capture.CAPTURE_BASE_DIR, "IMG_", ".jpg");
                    Intent intent = GetPhotoHelper.takePhoto(mLastCaptureFilePath);

                    // Registered before launching so BaseActivity can hand the picker's result
                    // back to this class.
                    activity.registerActivityResultListener(mActivityResultListener);
                    activity.startActivityForResult(intent, requestCode);
                    break;

                case REQ_CODE_GRANT_PERMISSION_FOR_SELECT_PHOTO:
                    intent = GetPhotoHelper.selectPhoto();
                    activity.registerActivityResultListener(mActivityResultListener);
                    activity.startActivityForResult(intent, requestCode);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Shows a toast for the refused permission and ends the flow by dropping both references; the
     * callback is never called.
     */
    private static void onPermissionDenied(int requestCode, String permissions[], int[] grantResults) {
        if (!isForGetPhoto(requestCode)) {
            return;
        }
        switch (requestCode) {
            case REQ_CODE_GRANT_PERMISSION_FOR_CAPTURE_PHOTO:
                ToastUtil.show("申请拍照权限失败");
                break;

            case REQ_CODE_GRANT_PERMISSION_FOR_SELECT_PHOTO:
                ToastUtil.show("申请读取相册权限失败");
                break;

            default:
                break;
        }
        clearActivity();
        clearCallback();
    }

    /**
     * A result other than RESULT_OK, such as a cancelled picker, reports nothing, but the callback
     * is still cleared so the flow ends either way. The activity reference is cleared afterwards
     * by the result listener, which needs it first to unregister.
     */
    private static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isForGetPhoto(requestCode)) {
            return;
        }
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQ_CODE_GRANT_PERMISSION_FOR_CAPTURE_PHOTO:
                    notifyResult(mLastCaptureFilePath);
                    break;

                case REQ_CODE_GRANT_PERMISSION_FOR_SELECT_PHOTO:
                    // Unlike capture, the selected path has to be resolved from the returned
                    // intent data.
                    notifyResult(GetPhotoHelper.getSelectPhotoPath(GlobalHolder.getApplication(), data));
                    break;
            }
        }
        clearCallback();
    }

    private static void requestPermissionForCapture() {
        LogUtil.v(TAG, "requestPermissionForCapture");
        // If the activity is already gone, the request is dropped with only a warning and the
        // caller hears nothing.
        BaseActivity activity = (null != mActivity) ? mActivity.get() : null;
        if (null != activity) {
            activity.registerPermissionRequestListener(mPermissionListener);
            // Capture asks for camera plus read and write storage, while select asks only for read
            // storage.
            activity.requestPermissions(REQ_CODE_GRANT_PERMISSION_FOR_CAPTURE_PHOTO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            LogUtil.w(TAG, "requestPermissionForCapture, invalid");
        }
    }

    private static void requestPermissionForSelect() {
        LogUtil.v(TAG, "requestPermissionForSelect");
        BaseActivity activity = (null != mActivity) ? mActivity.get() : null;
        if (null != activity) {
            activity.registerPermissionRequestListener(mPermissionListener);
            activity.requestPermissions(REQ_CODE_GRANT_PERMISSION_FOR_SELECT_PHOTO, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            LogUtil.w(TAG, "requestPermissionForSelect, invalid");
        }
    }

    private static ActionSheet.ActionSheetListener mOnItemClickListener = new ActionSheet.ActionSheetListener() {
        @Override
        public void onItemClick(ActionSheet panel, int position) {
            switch (position) {
                case 0: // capture photo
                    mActionSheet.dismiss();
                    mActionSheet = null;
                    requestPermissionForCapture();
                    break;

                case 1: // select photo
                    mActionSheet.dismiss();
                    mActionSheet = null;
                    requestPermissionForSelect();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Runs once per permission request: it dispatches to grant or denial, then unregisters itself
     * from the activity.
     */
    private static BaseActivity.PermissionRequestListener mPermissionListener = new BaseActivity.PermissionRequestListener() {
        @Override
        public void onRequestResult(boolean granted, int requestCode, String permissions[], int[] grantResults) {
            // Read before the handlers, as a denial clears the reference.
            BaseActivity activity = (null != mActivity) ? mActivity.get() : null;
            if (granted) {
                onPermissionGranted(requestCode, permissions, grantResults);
            } else {
                onPermissionDenied(requestCode, permissions, grantResults);
            }
            if (null != activity) {
                activity.unregisterPermissionRequestListener();
            }
        }
    };

    /**
     * Order matters here: the result is dispatched while mActivity is still set, then the listener
     * unregisters, and the activity reference is cleared last.
     */
    private static BaseActivity.ActivityResultListener mActivityResultListener = new BaseActivity.ActivityResultListener() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            GetPhoto.onActivityResult(requestCode, resultCode, data);
            BaseActivity activity = (null != mActivity) ? mActivity.get() : null;
            if (null != activity) {
                activity.unregisterActivityResultListener();
            }
            clearActivity();
        }
    };

    private static void notifyResult(String photoPath) {
        LogUtil.v(TAG, "notifyResult, photoPath = " + photoPath);
        // Reaches the callback only if it has not been collected.
        GetPhotoCallback callback = (null != mCallback) ? mCallback.get() : null;
        if (null != callback) {
            callback.onGetPhoto(photoPath);
        }
    }

    /**
     * clear() empties the weak reference and the field is nulled, so later get-or-null checks
     * treat the flow as ended.
     */
    private static void clearActivity() {
        LogUtil.v(TAG, "clearActivity");
        if (null != mActivity) {
            mActivity.clear();
            mActivity = null;
        }
    }

    private static void clearCallback() {
        LogUtil.v(TAG, "clearCallback");
        if (null != mCallback) {
            mCallback.clear();
            mCallback = null;
        }
    }

    /**
     * Example: 4100 or 4101 returns true; any other code, such as 4102, returns false, and every
     * caller then returns early.
     */
    private static boolean isForGetPhoto(int requestCode) {
        return (REQ_CODE_GRANT_PERMISSION_FOR_CAPTURE_PHOTO == requestCode) || (REQ_CODE_GRANT_PERMISSION_FOR_SELECT_PHOTO == requestCode);
    }
}
