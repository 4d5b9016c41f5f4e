/*
 * Tests GetPhoto's camera and album flows against a BaseActivityTest.Page activity built by
 * Robolectric. Each flow asks for runtime permissions first, and the test answers through
 * answer(). Capturing asks for three permissions. A denial shows a toast and does not open the
 * camera. Once they are granted, the camera intent gets a FileProvider output URI it may write to,
 * and a RESULT_OK reports a path for the file. The album path starts from the action-sheet dialog
 * or from selectPhoto, picks an image and copies its content to a file whose path is reported; a
 * cancelled pick reports nothing.
 */
package com.milavan.android.dynamic.component.getphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.milavan.android.dynamic.Constant;
import com.milavan.android.dynamic.R;
import com.milavan.android.dynamic.activity.BaseActivityTest;
import com.milavan.android.dynamic.component.page.PageManager;
import com.milavan.android.dynamic.utils.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GetPhotoTest {

    private Application app;
    private BaseActivityTest.Page page;
    private final List<String> photos = new ArrayList<>();
    /**
     * Collects each reported photo path in order.
     */
    private final GetPhotoCallback callback = photos::add;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        page = Robolectric.buildActivity(BaseActivityTest.Page.class).setup().get();
    }

    @After
    public void tearDown() {
        PageManager.getManager().finishAllActivity();
    }

    /** Answers the activity's last permission request with the one result for every permission. */
    public static ShadowActivity.PermissionsRequest answer(Activity activity, int result) {
        // The last permission request the activity made, as recorded by its shadow.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, result);
        // Delivers the same result for every permission (-1 is denied, 0 is granted) through the
        // activity's normal callback, and returns the request so callers can check what was asked.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return request;
    }

    @Test
    public void captureAsksForPermissionsAndReportsTheSharedFile() {
        GetPhoto.capturePhoto(page, callback);
        // Capture asks for three permissions, all denied here.
        assertEquals(3, answer(page, -1).requestedPermissions.length);
        assertEquals("申请拍照权限失败", ShadowToast.getTextOfLatestToast());
        // After the denial the camera was not launched.
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(page).getNextStartedActivityForResult().intent.getAction());

        // With the permissions already granted, capturePhoto starts the camera at once and makes
        // no request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        GetPhoto.capturePhoto(page, callback);
        Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI comes from the app's FileProvider, whose authority is the package name
        // plus ".provider".
        assertEquals(app.getPackageName() + ".provider", output.getAuthority());
        // The write grant lets the camera app write the photo into that URI.
        assertTrue((camera.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);

        // No result data is passed: the path comes from the output file chosen before the camera
        // opened.
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(photos.get(0).startsWith(Constant.Capture.CAPTURE_BASE_DIR + "/IMG_"));
        // The reported path lies under the capture directory, starts with "IMG_", and names the
        // same file as the camera's output URI.
        assertTrue(output.getPath().endsWith(FileUtil.getFileName(photos.get(0))));
    }

    @Test
    public void dialogOffersAlbumWhosePhotoIsCopiedToAFile() {
        GetPhoto.showGetPhotoDialog(page, callback);
        // Idles the main looper so the action-sheet dialog is shown before its list is read.
        ShadowLooper.idleMainLooper();
        ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_list)).getChildAt(1).performClick();
        // The album flow asks for read access to storage first; it is granted here with 0.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, answer(page, 0).requestedPermissions[0]);
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picked URI serves the bytes "jpeg" through the shadowed content resolver.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream("jpeg".getBytes()));
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // The reported file holds the picked content, which shows that it was copied into a file.
        assertEquals("jpeg", FileUtil.getStringFromFile(photos.get(0)));

        // a cancelled pick reports nothing
        GetPhoto.selectPhoto(page, callback);
        answer(page, 0);
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // Still only the first photo, so the cancelled pick reported no path.
        assertEquals(1, photos.size());
    }
}
