/*
 * Robolectric tests that drive BarcodeActivity through its CameraView. A back camera is registered
 * before each test, and the preview's private camera field is read by reflection. Synthetic NV21
 * frames are then fed through the shadow camera's preview callback after a simulated focus. The
 * first test runs the full round trip with MainActivity: the scanned code reaches the page's
 * search script, and the page's not-found answer reopens the scanner with that code. After that,
 * the same code is not accepted within 400 ms, while a different code still is. Other tests cover
 * an empty frame, pausing in the middle of a scan, and the close button.
 */
package com.eltaza.dokodemo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.eltaza.dokodemo.view.CameraView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import webbridge.WebAppBridge;

@RunWith(RobolectricTestRunner.class)
public class BarcodeScanTest {

    @Before
    public void backCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers a back-facing camera at id 0 so that the scanner's preview has a camera to
        // open.
        ShadowCamera.addCameraInfo(0, info);
    }

    /** The device's camera: the camera that the scanner's preview opened. */
    private static Camera camera(Activity scanner) {
        // This is the camera instance that the shadow's focus and preview callbacks have to
        // target.
        return ReflectionHelpers.getField(scanner.findViewById(R.id.cameraPreview), "camera");
    }

    /** An NV21 preview frame of the scanner's preview size, showing an EAN-13 or, for null, nothing. */
    private static byte[] frame(Activity scanner, String code) {
        Camera.Size size = ((CameraView) scanner.findViewById(R.id.cameraPreview)).getPreviewSize();
        // NV21 holds width*height luminance bytes plus half as many chroma bytes; for 640x480 that
        // is 307200 + 153600 = 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, so only the luminance plane carries the picture.
        Arrays.fill(frame, (byte) 128);
        // The bars are scaled to the full preview size; a null code leaves every pixel white.
        BitMatrix bars = code == null ? null : new EAN13Writer().encode(code, BarcodeFormat.EAN_13, size.width, size.height);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark modules become luminance 0 and all other pixels 255, written row by row
                // into the Y plane.
                frame[y * size.width + x] = (byte) (bars != null && bars.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    /** Focuses, then keeps sending the frame as the preview does, for at most the given time. */
    private static boolean scanUntilFinished(Activity scanner, byte[] frame, long millis) throws Exception {
        Camera camera = camera(scanner);
        // Runs the tasks due within the next second, so a pending or delayed focus run has called
        // autoFocus before its callback fires.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Fires the focus result, which reaches CameraCallback.onAutoFocus in the scanner.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        long end = System.currentTimeMillis() + millis;
        // Repeats until the scanner finishes or the deadline passes; a timeout returns false,
        // which tests use to show a frame was not accepted.
        while (!scanner.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(camera).invokePreviewCallback(frame);
            // The short real sleep followed by a looper drain gives any posted result time to land
            // before the next check.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return scanner.isFinishing();
    }

    private static Activity scanner(Intent intent) {
        return Robolectric.buildActivity(BarcodeActivity.class, intent).setup().get();
    }

    @Test
    public void scannedCodeGoesToPageAndNotFoundCodeIsIgnoredNextTime() throws Exception {
        MainActivity main = MainActivityTest.start(null);
        // With the permission granted in advance, the button opens the scanner for a result
        // straight away.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.barcode_button).performClick();
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;

        Activity scanner = scanner(scan);
        // 5000 ms is only an upper bound, since the loop exits as soon as the scanner finishes.
        assertTrue(scanUntilFinished(scanner, frame(scanner, "4901234567894"), 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        Intent result = shadowOf(scanner).getResultIntent();
        assertEquals("4901234567894", result.getStringExtra("barcode"));

        // Hands the scanner's result to MainActivity as if the scanner had returned; the page then
        // gets the search script with the code.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, result);
        assertEquals("javascript:appsObj.janCodeSearch(\"4901234567894\");", MainActivityTest.loaded(main));
        WebAppBridge bridge = (WebAppBridge) shadowOf(MainActivityTest.webView(main)).getJavascriptInterface("JsInterface");
        // The page answering "false" makes MainActivity reopen the scanner with the code under
        // not-found-barcode.
        bridge.janCodeResult("false");
        ShadowLooper.idleMainLooper();
        Intent again = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("4901234567894", again.getStringExtra("not-found-barcode"));

        scanner = scanner(again);
        // The reopened scanner shows the not-found toast as it starts.
        assertEquals(main.getString(R.string.unable_to_find_relevant_products), ShadowToast.getTextOfLatestToast());
        // The code that was not found is not accepted within 400 ms, while a different code in the
        // same scanner is accepted.
        assertFalse(scanUntilFinished(scanner, frame(scanner, "4901234567894"), 400));
        assertTrue(scanUntilFinished(scanner, frame(scanner, "4512345678906"), 5000));
        assertEquals("4512345678906", shadowOf(scanner).getResultIntent().getStringExtra("barcode"));
    }

    @Test
    public void frameWithoutCodeGivesNothingAndNextFrameIsDecoded() throws Exception {
        Activity scanner = scanner(new Intent());
        // A blank frame gives no result; the scanner keeps running and accepts the next frame that
        // has a code.
        assertFalse(scanUntilFinished(scanner, frame(scanner, null), 400));
        assertTrue(scanUntilFinished(scanner, frame(scanner, "4512345678906"), 5000));
    }

    @Test
    public void pausedScannerReturnsNothingAndReleasesCamera() throws Exception {
        ActivityController<BarcodeActivity> controller = Robolectric.buildActivity(BarcodeActivity.class, new Intent()).setup();
        Activity scanner = controller.get();
        Camera camera = camera(scanner);
        assertTrue(shadowOf(camera).isPreviewing());
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        shadowOf(camera).invokePreviewCallback(frame(scanner, "4512345678906"));
        // Pauses right after a frame with a code has been delivered.
        controller.pause();
        // A second of real time lets any decode started by that frame finish and post back before
        // the checks.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        assertFalse(scanner.isFinishing());
        // The paused scanner returns no result but has still released the camera.
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void closeButtonFinishes() {
        Activity scanner = scanner(new Intent());
        scanner.findViewById(R.id.close_button).performClick();
        assertTrue(scanner.isFinishing());
    }
}
