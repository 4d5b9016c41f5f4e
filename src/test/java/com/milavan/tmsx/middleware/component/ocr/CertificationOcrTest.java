/*
 * Drives the identity-card and driving-licence OCR readers against one MockWebServer standing in
 * for the OCR API. Each test queues a canned answer with answer(), points a reader at the blank
 * PNG made in setUp through init, and runs doOcr. It then checks the recorded request with
 * request() and the values the reader's getters return. The API URLs are set as system properties
 * before any test runs, and setUp drains leftover requests so that each takeRequest sees only the
 * current test's traffic. Failure cases cover a file that decodes to no bitmap, an HTTP error, a
 * success false verdict and an answer missing a field.
 */
package com.milavan.tmsx.middleware.component.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.milavan.tmsx.middleware.component.ocr.driverlicense.DriverLicenseBack;
import com.milavan.tmsx.middleware.component.ocr.driverlicense.DriverLicenseFace;
import com.milavan.tmsx.middleware.component.ocr.idcard.IdcardBack;
import com.milavan.tmsx.middleware.component.ocr.idcard.IdcardFace;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Each certificate side sent to a MockWebServer playing the OCR API, and its answer read back. */
@RunWith(RobolectricTestRunner.class)
public class CertificationOcrTest {

    // The API URLs are read once, when CertificationOcr loads: one server for the whole class.
    private static final MockWebServer sApi = new MockWebServer();
    /**
     * Path of the blank 800x600 PNG written for each test; every reader here except the one in
     * photoThatIsNoImageIsNotSent is pointed at it through init.
     */
    private String mPhoto;

    @BeforeClass
    public static void startApi() throws Exception {
        // url() needs a started server, so start must come before the two properties are built
        // from it.
        sApi.start();
        System.setProperty("ocr.idcard.url", sApi.url("/ocr_idcard.json").toString());
        System.setProperty("ocr.driverlicense.url", sApi.url("/ocr_driver_license.json").toString());
    }

    @AfterClass
    public static void stopApi() throws Exception {
        sApi.shutdown();
    }

    @Before
    public void setUp() throws Exception {
        // Polls every 10 ms until nothing is left, so a request that an earlier test never took,
        // such as the second face call in endDateGivenAsDateIsKept or the calls in
        // failedAnswersAreNotOk, is not mistaken by request() for this test's.
        while (sApi.takeRequest(10, TimeUnit.MILLISECONDS) != null) {
            // requests of earlier tests
        }
        // Each test gets a new temporary directory; the image is all black because a new
        // TYPE_INT_RGB buffer starts with zero pixels.
        File photo = new File(Files.createTempDirectory("ocr").toFile(), "card.png");
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", photo);
        mPhoto = photo.getPath();
    }

    /** The API's answer: outputs[0].outputValue.dataValue holds the fields as a JSON string. */
    private static void answer(String side, String fields) throws Exception {
        // config_str holds JSON text, not an object, and the whole fields object is then quoted,
        // so dataValue is a string; for side face it ends in "config_str":"{\"side\":\"face\"}".
        // Each call queues one response, which the next doOcr consumes.
        JSONObject value = new JSONObject(fields)
                .put("config_str", new JSONObject().put("side", side).toString());
        String body = "{\"outputs\":[{\"outputLabel\":\"ocr\",\"outputValue\":{\"dataType\":50,"
                + "\"dataValue\":" + JSONObject.quote(value.toString()) + "}}]}";
        sApi.enqueue(new MockResponse().setBody(body));
    }

    private static void request(String path, String side) throws Exception {
        // Waits up to five seconds; if no request came, getRequestLine fails on null rather than
        // with an assertion message.
        RecordedRequest request = sApi.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST " + path + " HTTP/1.1", request.getRequestLine());
        // The header must carry the code passed to init, here code7, after the APPCODE prefix.
        assertEquals("APPCODE code7", request.getHeader("Authorization"));
        JSONObject input = new JSONObject(request.getBody().readUtf8()).getJSONArray("inputs").getJSONObject(0);
        // configure.dataValue is itself JSON text and is parsed a second time to read side.
        assertEquals(side, new JSONObject(input.getJSONObject("configure").getString("dataValue")).getString("side"));
        assertTrue(input.getJSONObject("image").getString("dataValue").length() > 0);
    }

    @Test
    public void idcardSidesAreRead() throws Exception {
        // Besides the text fields, face_rect sends angle, center and size; only angle, center x
        // and height are checked below.
        answer("face", "{\"address\":\"Hangzhou\",\"name\":\"Zhang San\",\"nationality\":\"Han\","
                + "\"num\":\"330100199001010011\",\"sex\":\"M\",\"birth\":\"19900101\",\"success\":true,"
                + "\"face_rect\":{\"angle\":-90,\"center\":{\"x\":120.5,\"y\":80},\"size\":{\"width\":60,\"height\":70}}}");
        IdcardFace face = new IdcardFace();
        face.init(mPhoto, "code7");
        assertTrue(face.doOcr());
        request("/ocr_idcard.json", "face");
        assertEquals("Zhang San", face.getName());
        assertEquals("330100199001010011", face.getNum());
        assertEquals("Hangzhou", face.getFaceAddress());
        assertEquals(-90, face.getFaceAngle());
        assertEquals(120.5, face.getFaceCenterX(), 0.001);
        assertEquals(70, face.getFaceHeight(), 0.001);

        // The back side goes to the same /ocr_idcard.json path; only the side in the request's
        // configure differs.
        answer("back", "{\"start_date\":\"20150101\",\"end_date\":\"20350101\",\"issue\":\"Police\",\"success\":true}");
        IdcardBack back = new IdcardBack();
        back.init(mPhoto, "code7");
        assertTrue(back.doOcr());
        request("/ocr_idcard.json", "back");
        assertEquals("20150101", back.getStartDate());
        assertEquals("20350101", back.getEndDate());
        assertEquals("Police", back.getIssue());
    }

    @Test
    public void driverLicenseSidesAreRead() throws Exception {
        // With start_date 20180115 and end_date 6, six years are added to 2018-01-15, giving
        // 2024-01-15 with dashes.
        answer("face", "{\"name\":\"Li Si\",\"num\":\"330100199001010022\",\"vehicle_type\":\"C1\","
                + "\"start_date\":\"20180115\",\"end_date\":\"6\",\"success\":true}");
        DriverLicenseFace face = new DriverLicenseFace();
        face.init(mPhoto, "code7");
        assertTrue(face.doOcr());
        request("/ocr_driver_license.json", "face");
        assertEquals("Li Si", face.getName());
        assertEquals("C1", face.getVehicleType());
        // a small end_date counts years from start_date
        assertEquals("2024-01-15", face.getEndDate());

        // A driving licence back answer carries only archive_no besides the verdict.
        answer("back", "{\"archive_no\":\"A12345\",\"success\":true}");
        DriverLicenseBack back = new DriverLicenseBack();
        back.init(mPhoto, "code7");
        assertTrue(back.doOcr());
        request("/ocr_driver_license.json", "back");
        assertEquals("A12345", back.getArchiveNo());
    }

    @Test
    public void endDateGivenAsDateIsKept() throws Exception {
        // An eight-digit end_date is only reformatted: 20280301 becomes 2028-03-01.
        answer("face", "{\"name\":\"Li Si\",\"num\":\"1\",\"vehicle_type\":\"C1\","
                + "\"start_date\":\"20180115\",\"end_date\":\"20280301\",\"success\":true}");
        DriverLicenseFace face = new DriverLicenseFace();
        face.init(mPhoto, "code7");
        assertTrue(face.doOcr());
        assertEquals("2028-03-01", face.getEndDate());

        // a long-term licence: no date to give
        answer("face", "{\"name\":\"Li Si\",\"num\":\"1\",\"vehicle_type\":\"C1\","
                + "\"start_date\":\"20180115\",\"end_date\":\"\\u957f\\u671f\",\"success\":true}");
        // The same reader runs again without a new init; the second answer replaces the first, so
        // getEndDate now gives an empty string.
        assertTrue(face.doOcr());
        assertEquals("", face.getEndDate());
        // Called only to show dump runs on this result; nothing is asserted from it.
        face.dump();
    }

    @Test
    public void photoThatIsNoImageIsNotSent() throws Exception {
        // as on a device, a file that is no image decodes to no bitmap
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // note.png sits next to the photo, so only its content differs from a valid input.
        File note = new File(new File(mPhoto).getParent(), "note.png");
        Files.write(note.toPath(), "no image".getBytes("UTF-8"));
        IdcardFace face = new IdcardFace();
        face.init(note.getPath(), "code7");
        // doOcr gives false with no result, and the 100 ms poll finding no request shows the file
        // was rejected before anything was sent.
        assertFalse(face.doOcr());
        assertNull(face.getOcrResult());
        assertNull(sApi.takeRequest(100, TimeUnit.MILLISECONDS));
    }

    @Test
    public void failedAnswersAreNotOk() throws Exception {
        IdcardFace face = new IdcardFace();
        face.init(mPhoto, "code7");

        // An HTTP 403 with a plain-text body: doOcr returns false and the whole result stays null.
        sApi.enqueue(new MockResponse().setResponseCode(403).setBody("Invalid AppCode"));
        assertFalse(face.doOcr());
        assertNull(face.getOcrResult());

        // recognised nothing: the service's own verdict
        answer("back", "{\"archive_no\":\"\",\"success\":false}");
        DriverLicenseBack back = new DriverLicenseBack();
        back.init(mPhoto, "code7");
        // The HTTP exchange succeeds, but success false in the answer still makes doOcr false.
        assertFalse(back.doOcr());

        // an answer missing a field leaves no result
        answer("back", "{\"success\":true}");
        assertFalse(back.doOcr());
        // Unlike the 403 case, getOcrResult is not null here; only its back result is.
        assertNull(back.getOcrResult().getBackResult());
    }
}
