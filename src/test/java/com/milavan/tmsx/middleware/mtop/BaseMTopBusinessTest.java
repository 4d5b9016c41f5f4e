/*
 * Runs BaseMTopBusiness requests against a MockWebServer set as the mtop.gateway property and
 * checks which listener branch each ret code reaches: success, business error, system error or
 * network error, plus the session-expired broadcast. Recorder logs each callback as one string.
 * OrderBusiness instead receives its typed response through onEvent and its failures as
 * ErrorEvents through a Callback. setUp starts the middleware and a fresh server for each test,
 * and tearDown clears the property. Further tests cover a cache mode that answers a repeated
 * request twice, and the headers sent on the daily stage versus others.
 */
package com.milavan.tmsx.middleware.mtop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import com.milavan.android.dynamic.weex.JsRecorder;
import com.milavan.tmsx.middleware.AliMiddleWareTest;
import com.milavan.tmsx.middleware.component.account.UserManager;
import com.milavan.tmsx.middleware.mtop.event.ErrorEvent;
import com.milavan.tmsx.middleware.utils.StageUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class BaseMTopBusinessTest {

    /**
     * Payload type; the mock body's data object {"id":"42"} fills id.
     */
    public static class Order extends BaseResponseData {
        public String id;
    }

    public static class OrderResponse extends BaseResponse<Order> {
    }

    /**
     * Each branch appends one line, so the list keeps the order of delivery; success lines hold
     * the order id, or null without an output object, and the response source.
     */
    private static class Recorder extends BaseRemoteBusinessListener {
        final List<String> calls = new ArrayList<>();

        Recorder(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(MtopResponse response, BaseOutDo baseOutDo, Object resp, int requestType) {
            calls.add("success " + (baseOutDo == null ? null : ((Order) baseOutDo.getData()).id)
                    + " " + response.getSource());
        }

        @Override
        public void onError(MtopResponse response, Object resp, int requestType) {
            calls.add("error " + response.getRetCode() + " " + response.getRetMsg());
        }

        @Override
        public void onNoNetWorkError(MtopResponse response, Object resp, int requestType) {
            calls.add("network " + response.isNetworkError());
        }

        @Override
        public void onSystemError(MtopResponse response, Object resp, int requestType) {
            calls.add("system " + response.getRetCode());
        }
    }

    /** A page's business: the EventBus subscriber for its own output. */
    public static class OrderBusiness extends BaseMTopBusiness {
        /**
         * Holds OrderResponse objects for successes and strings for errors, in arrival order.
         */
        final List<Object> events = new ArrayList<>();

        OrderBusiness(Context context) {
            // Uses POST, which businessListenerPostsOutputAndErrorsOnTheBus asserts on the
            // recorded request.
            super(true, false, false, MethodEnum.POST, new BaseBusinessListener(context));
            setCallback(new Callback() {
                @Override
                public void onData(Object outData) {
                }

                @Override
                public void onError(ErrorEvent errorEvent) {
                    events.add(errorEvent.getErrorType() + " " + errorEvent.getRetCode()
                            + " " + errorEvent.getIsNetworkError());
                }
            });
        }

        public void onEvent(OrderResponse response) {
            // Stores the whole typed response, so tests cast the entry back to OrderResponse.
            events.add(response);
        }
    }

    private MockWebServer mServer;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = AliMiddleWareTest.start(false);
        mServer = new MockWebServer();
        mServer.start();
        // Built after start because url() needs the server's port.
        System.setProperty("mtop.gateway", mServer.url("/gw").toString());
    }

    @After
    public void tearDown() throws Exception {
        mServer.shutdown();
        // Cleared so that a later test does not aim at this test's shut-down server.
        System.clearProperty("mtop.gateway");
    }

    private static MtopRequest request(boolean ecode) {
        MtopRequest request = new MtopRequest();
        request.setApiName("mtop.order.get");
        request.setVersion("1.0");
        request.setData("{\"orderId\":\"42\"}");
        // ecode true is used only in the stage test, together with a logged-in user.
        request.setNeedEcode(ecode);
        return request;
    }

    private void answer(String ret) {
        // ret holds one CODE::message string, which the callbacks see split: BIZ_NO_ORDER::no such
        // order gives retCode BIZ_NO_ORDER and retMsg no such order.
        mServer.enqueue(new MockResponse().setBody("{\"api\":\"mtop.order.get\",\"v\":\"1.0\",\"ret\":[\""
                + ret + "\"],\"data\":{\"id\":\"42\"}}"));
    }

    private static void await(List<?> results, int size) throws Exception {
        // Waits until at least size entries exist, then requires exactly size, so an extra
        // delivery fails the test.
        JsRecorder.idleUntil(() -> results.size() >= size);
        assertEquals(size, results.size());
    }

    @Test
    public void requestOutcomesTakeTheirBranches() throws Exception {
        Recorder recorder = new Recorder(mApp);
        // With the one-argument constructor the request goes out as GET, with api and version in
        // the path and data as a query parameter.
        BaseMTopBusiness business = new BaseMTopBusiness(recorder);

        answer("SUCCESS::ok");
        business.startRequest(request(false), OrderResponse.class);
        await(recorder.calls, 1);
        RecordedRequest sent = mServer.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("GET", sent.getMethod());
        assertEquals("/gw/mtop.order.get/1.0", sent.getRequestUrl().encodedPath());
        assertEquals("{\"orderId\":\"42\"}", sent.getRequestUrl().queryParameter("data"));

        answer("BIZ_NO_ORDER::no such order");
        business.startRequest(request(false), OrderResponse.class);
        await(recorder.calls, 2);
        answer("FAIL_SYS_SERVICE_TIMEOUT::busy");
        business.startRequest(request(false), OrderResponse.class);
        await(recorder.calls, 3);
        answer("FAIL_SYS_SESSION_EXPIRED::expired");
        shadowOf(mApp).clearBroadcastIntents();  // the app's own start-up broadcasts
        business.startRequest(request(false), OrderResponse.class);
        // Session expiry adds no Recorder line; it shows as a broadcast, so the wait is on the
        // broadcast list.
        JsRecorder.idleUntil(() -> !shadowOf(mApp).getBroadcastIntents().isEmpty());
        assertEquals(MtopConstant.ACTION_SESSION_EXPIRED, shadowOf(mApp).getBroadcastIntents().get(0).getAction());
        // With the server shut down the next request cannot connect and reaches onNoNetWorkError
        // with isNetworkError true.
        mServer.shutdown();
        business.startRequest(request(false), OrderResponse.class);
        await(recorder.calls, 4);

        assertEquals("[success 42 NETWORK_REQUEST, error BIZ_NO_ORDER no such order, "
                + "system FAIL_SYS_SERVICE_TIMEOUT, network true]", recorder.calls.toString());
    }

    @Test
    public void expiredCacheAnswersAreDeliveredOnceInARow() throws Exception {
        Recorder recorder = new Recorder(mApp);
        // Two answers are queued because both requests reach the network.
        answer("SUCCESS::ok");
        answer("SUCCESS::ok");
        BaseMTopBusiness business = new BaseMTopBusiness(false, true, false, MethodEnum.GET, recorder);
        business.startRequest(request(false), OrderResponse.class);
        await(recorder.calls, 1);
        // The cached answer comes first, then the fresh one.
        business.startRequest(request(false), OrderResponse.class);
        // Two requests give three calls: the repeated request is answered first with
        // EXPIRED_CACHE, then from the network.
        await(recorder.calls, 3);

        MtopResponse expired = new MtopResponse();
        expired.setSource(MtopResponse.ResponseSource.EXPIRED_CACHE);
        // Direct calls to the four-argument overload with an EXPIRED_CACHE response and no output:
        // the first reaches the Recorder as success null EXPIRED_CACHE and the second is dropped.
        recorder.onSuccess(0, expired, null, null);
        recorder.onSuccess(0, expired, null, null);
        assertEquals("[success 42 NETWORK_REQUEST, success 42 EXPIRED_CACHE, success 42 NETWORK_REQUEST, "
                + "success null EXPIRED_CACHE]", recorder.calls.toString());
    }

    @Test
    public void businessListenerPostsOutputAndErrorsOnTheBus() throws Exception {
        OrderBusiness business = new OrderBusiness(mApp);

        answer("SUCCESS::ok");
        // The third argument 5 is the request type, copied onto the response and onto its data.
        business.startRequest(request(false), OrderResponse.class, 5);
        await(business.events, 1);
        OrderResponse response = (OrderResponse) business.events.get(0);
        assertEquals("SUCCESS", response.getRetCode());
        assertEquals(5, response.getRequestType());
        assertEquals(5, response.getData().getRequestType());
        assertEquals("POST", mServer.takeRequest().getMethod());

        answer("BIZ_NO_ORDER::no such order");
        business.startRequest(request(false), OrderResponse.class);
        await(business.events, 2);
        mServer.shutdown();
        business.startRequest(request(false), OrderResponse.class);
        await(business.events, 3);

        // Error strings are type, retCode and isNetworkError; a business code gives 39314, a
        // failed connection 39313 with true.
        assertEquals("39314 BIZ_NO_ORDER false", business.events.get(1));
        assertEquals("39313 ANDROID_SYS_NETWORK_ERROR true", business.events.get(2));

        // later failures on the same listener are no network errors
        String offline = System.getProperty("mtop.gateway");
        mServer = new MockWebServer();
        mServer.start();
        System.setProperty("mtop.gateway", mServer.url("/gw").toString());
        answer("BIZ_NO_ORDER::no such order");
        business.startRequest(request(false), OrderResponse.class);
        await(business.events, 4);
        // Back to the shut-down address, so event 5 comes from a failed connection; only events 3
        // and 5 are checked below.
        System.setProperty("mtop.gateway", offline);
        business.startRequest(request(false), OrderResponse.class);
        await(business.events, 5);
        System.setProperty("mtop.gateway", mServer.url("/gw").toString());
        answer("FAIL_SYS_SERVICE_TIMEOUT::busy");
        business.startRequest(request(false), OrderResponse.class);
        await(business.events, 6);
        assertEquals("39314 BIZ_NO_ORDER false", business.events.get(3));
        assertEquals("39314 FAIL_SYS_SERVICE_TIMEOUT false", business.events.get(5));
    }

    @Test
    public void dailyTagsTheProjectAndOtherStagesSendTheSession() throws Exception {
        Recorder recorder = new Recorder(mApp);
        BaseMTopBusiness business = new BaseMTopBusiness(recorder);
        // Logging in gives the session id that online requests carry in x-sid.
        UserManager.getInstance().login();

        answer("SUCCESS::ok");
        // The third argument names the project, proj1.
        business.startRequest(request(true), OrderResponse.class, "proj1");
        RecordedRequest online = mServer.takeRequest(5, TimeUnit.SECONDS);
        // On the online stage the session id goes in x-sid and no EagleEye-UserData header is set.
        assertEquals(UserManager.getInstance().getSessionId(), online.getHeader("x-sid"));
        assertNull(online.getHeader("EagleEye-UserData"));
        await(recorder.calls, 1);

        AliMiddleWareTest.start(true);
        StageUtil.setStage(StageUtil.Stage.DAILY);
        answer("SUCCESS::ok");
        // The business is made anew after the restart with true and the switch to DAILY.
        business = new BaseMTopBusiness(recorder);
        business.startRequest(request(true), OrderResponse.class, "proj1");
        RecordedRequest daily = mServer.takeRequest(5, TimeUnit.SECONDS);
        // On daily the project goes both into the EagleEye-UserData header and into the
        // tb_eagleeyex_scm_project query parameter, and x-sid is absent.
        assertEquals("scm_project=proj1", daily.getHeader("EagleEye-UserData"));
        assertEquals("proj1", daily.getRequestUrl().queryParameter("tb_eagleeyex_scm_project"));
        assertNull(daily.getHeader("x-sid"));
        // Logs out so the logged-in state does not carry into other tests.
        UserManager.getInstance().logout();
    }
}
