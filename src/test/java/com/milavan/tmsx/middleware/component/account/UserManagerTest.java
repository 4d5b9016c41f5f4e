/*
 * Tests UserManager's sign-in lifecycle on a middleware started through AliMiddleWareTest.start.
 * Login notifies each registered callback, broadcasts success, fills in the session and account
 * data and sets the push client's user id; logout notifies the callbacks and clears that state. A
 * failed login broadcasts its code and message, and a failed user-info refresh is counted as
 * signed in only in the DAILY stage. Recorder registers itself under its key when built and
 * unregisters on logout; tearDown unregisters both keys so a test that never logs out leaves
 * nothing behind.
 */
package com.milavan.tmsx.middleware.component.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.milavan.cnloginsdk.CNLoginSDK;
import com.milavan.cnloginsdk.network.responseData.CnUserInfo;
import com.milavan.cnloginsdk.utils.SharePreUtil;
import com.milavan.tmsx.middleware.AliMiddleWareTest;
import com.milavan.tmsx.middleware.component.init.AccsAgooWrapper;
import com.milavan.tmsx.middleware.utils.StageUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    /**
     * The singleton is shared across tests, which is why tearDown has to remove the callbacks each
     * test adds.
     */
    private final UserManager mUserManager = UserManager.getInstance();

    /** Records the calls it gets; unregisters itself on logout, as BaseActivity's callback does. */
    private static class Recorder implements UserManager.UserManagerCallback {
        final String key;
        final List<String> calls = new ArrayList<>();
        CnUserInfo userInfo;

        Recorder(String key) {
            this.key = key;
            // Registering in the constructor means a Recorder receives calls as soon as it exists.
            UserManager.getInstance().registerUserInfoCallback(key, this);
        }

        @Override
        public void onLogin(boolean bOk, int errorCode, String errorMessage) {
            calls.add("login " + bOk);
        }

        @Override
        public void onGetUserInfo(boolean bOk, CnUserInfo info) {
            calls.add("userInfo " + bOk);
            userInfo = info;
        }

        @Override
        public void onLogout(boolean bOk, int errorCode, String errorMessage) {
            calls.add("logout " + bOk);
            // Removing itself from inside the notification requires UserManager to tolerate
            // changes to its callbacks while it is notifying them; the logout assertions check
            // that both still get the call.
            UserManager.getInstance().unregisterUserInfoCallback(key);
        }
    }

    @After
    public void tearDown() {
        mUserManager.unregisterUserInfoCallback("a");
        mUserManager.unregisterUserInfoCallback("b");
    }

    private static List<String> broadcasts(Application app) {
        List<String> actions = new ArrayList<>();
        // Lists the actions of every broadcast sent so far, in order.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void loginSignsInBindsPushAndLogoutClears() {
        Application app = AliMiddleWareTest.start(false);
        Recorder a = new Recorder("a");
        Recorder b = new Recorder("b");

        mUserManager.login();

        // Login is reported first and user info second, each as successful.
        assertEquals("[login true, userInfo true]", a.calls.toString());
        assertEquals(a.calls, b.calls);
        assertTrue(broadcasts(app).contains(UserManager.ACTION_LOGIN_SUCCESS));
        assertNotNull(mUserManager.getSessionId());
        assertEquals(a.userInfo, mUserManager.getUserInfo());
        // The account id is the CN account id as text.
        assertEquals(String.valueOf(a.userInfo.getCnAccountId()), mUserManager.getAccountId());
        assertFalse(mUserManager.isEmployee());
        // For a non-employee the CN user id equals the account id, and that is the id given to the
        // push client.
        assertEquals(mUserManager.getAccountId(), mUserManager.getCnUserId());
        assertEquals(mUserManager.getCnUserId(), AccsAgooWrapper.getInstance().getAccsClient().getUserId());

        // An employee account answers with its employee id.
        SharePreUtil.setEmployeeId(CNLoginSDK.getContext(), 88L);
        assertTrue(mUserManager.isEmployee());
        assertEquals("88", mUserManager.getCnUserId());

        // Both callbacks unregister themselves while being notified.
        mUserManager.logout();
        assertTrue(a.calls.contains("logout true"));
        assertTrue(b.calls.contains("logout true"));
        assertNull(mUserManager.getUserInfo());
        assertNull(mUserManager.getSessionId());
        // After logout the account id and mobile read as empty strings, not null.
        assertEquals("", mUserManager.getAccountId());
        assertEquals("", mUserManager.getMobile());
    }

    @Test
    public void failedLoginBroadcastsTheError() {
        Application app = AliMiddleWareTest.start(false);
        Recorder a = new Recorder("a");

        // Calls onLogin directly, as if sign-in had failed with code 7 and the message "denied".
        mUserManager.onLogin(false, 7, "denied");

        // The failure broadcast is the first one sent and carries both the code and the message as
        // extras.
        Intent intent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(UserManager.ACTION_LOGIN_FAIL, intent.getAction());
        assertEquals(7, intent.getIntExtra(UserManager.KEY_LOGIN_ERROR_CODE, 0));
        assertEquals("denied", intent.getStringExtra(UserManager.KEY_LOGIN_ERROR_MSG));
        assertEquals("[login false]", a.calls.toString());
    }

    @Test
    public void userInfoFailureCountsAsSignedInOnlyInDaily() {
        Application app = AliMiddleWareTest.start(true);
        // Logs out first, so the refresh runs with no user signed in.
        mUserManager.logout();
        StageUtil.setStage(StageUtil.Stage.DAILY);

        mUserManager.refreshUserInfo();
        // In DAILY the failed refresh still produces one broadcast.
        assertEquals(1, broadcasts(app).size());

        AliMiddleWareTest.start(false);
        mUserManager.refreshUserInfo();
        // The list is cumulative over the same application, so a count still at 1 means the
        // refresh sent nothing once a release start forced the stage back to online.
        assertEquals(1, broadcasts(app).size());
    }
}
