/*
 * Drives BarcodeScanActivity under Robolectric with a fake back camera, registered in setUp, that
 * CameraX can bind its image analysis to. Hand-built frames are passed to the static analyzeImage.
 * frame draws a ZXing EAN-13 code into the Y plane of a rotated 640x480 image; the activity
 * decodes it, asks the stub server for the product, and either opens a web page or shows an error
 * dialog. Because binding and server replies finish off the test thread, waitFor keeps advancing
 * the main looper until a condition holds. signIn registers a customer first where a test needs
 * the server to answer with a product.
 */
package jp.co.quaroro.scout.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.os.Looper;
import android.util.Size;

import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.UseCase;
import androidx.camera.core.impl.TagBundle;
import androidx.camera.core.impl.utils.ExifData;
import androidx.camera.lifecycle.ProcessCameraProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import app.api.request.EncryptKeyRequest;
import app.dialog.ErrorDialogType;
import app.http.PlainHandler;
import io.repro.android.Repro;
import jp.co.quaroro.scout.R;
import jp.co.quaroro.scout.bean.ResultBean;
import jp.co.quaroro.scout.common.AppBean;
import stubserver.StubApiServer;
import util.JsonMapper;

/**
 * J30-J31: the barcode scanner. The camera is a back camera added to Robolectric's camera service;
 * its frames are YUV_420_888 images drawn here with a real EAN-13 code (ZXing's writer) and handed
 * to the analyser as CameraX would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarcodeScanJobsTest {

    private Application app;
    private StubApiServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StubApiServer.start();
        Repro.reset();
        // Back-facing, FULL hardware level and a sensor at 90 degrees, with YUV and PRIVATE output
        // sizes; the tests show this is enough for CameraX to bind the analysis use case.
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics chars = Shadow.extract(back);
        chars.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        chars.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        chars.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        chars.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.YUV_420_888, new Size(1280, 720))
                .addOutputSize(ImageFormat.YUV_420_888, new Size(320, 240))
                .addOutputSize(ImageFormat.PRIVATE, new Size(320, 240)).build());
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Registers a customer on the stub server and makes it the app's user. */
    private void signIn() throws Exception {
        // Registers as in the server tests; the returned number and the uuid go on the application
        // object, so later requests are made for this user.
        EncryptKeyRequest req = new EncryptKeyRequest(app, "uuid-scan");
        new PlainHandler(app).execute(req);
        ((AppBean) app).setCstNo(JsonMapper.fromJson((String) req.getResult(), ResultBean.class).getResult());
        ((AppBean) app).setUuid("uuid-scan");
    }

    /** The scanner with the camera permission granted and the camera bound. */
    private BarcodeScanActivity scanner() throws Exception {
        // Granted before creation, so the tests that use this helper get a bound camera without
        // answering a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        BarcodeScanActivity a = Robolectric.buildActivity(BarcodeScanActivity.class).setup().get();
        assertTrue(waitFor(() -> bound(a)));
        return a;
    }

    private static boolean waitFor(Callable<Boolean> done) throws Exception {
        // Up to 300 rounds, each advancing the main looper clock by 100 ms and sleeping 20 ms for
        // background threads; returns the final result for the caller to assert.
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return done.call();
    }

    private static boolean bound(BarcodeScanActivity a) throws Exception {
        // imageAnalysis is private and is read by reflection; the result is true only once the
        // provider future has completed and that use case is bound to it.
        Field analysis = BarcodeScanActivity.class.getDeclaredField("imageAnalysis");
        analysis.setAccessible(true);
        return a.cameraProviderFuture != null && a.cameraProviderFuture.isDone()
                && ((ProcessCameraProvider) a.cameraProviderFuture.get()).isBound((UseCase) analysis.get(a));
    }

    /**
     * Message text of the most recent dialog, which must be an AlertDialog.
     */
    private static String dialogMessage() {
        return String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    /**
     * A 640x480 back-camera frame (rotated 90 degrees, as a phone held upright gives it) showing
     * the EAN-13 code of the 12 digits given, ZXing adding the check digit. V and U lie interleaved
     * in one buffer, as camera HALs deliver YUV_420_888. (Robolectric's YuvImage encodes no JPEG, so
     * the preview-shaped crop fails and analyzeImage reads the whole Y plane, its own fallback.)
     */
    private static ImageProxy frame(String digits) throws Exception {
        int w = 640;
        int h = 480;
        BitMatrix bars = new MultiFormatWriter().encode(digits, BarcodeFormat.EAN_13, 400, 160);
        // The code is centred in the 480x640 upright picture: a 400-wide matrix gives left = (480
        // - 400) / 2 = 40, and a 160-tall one gives top = (640 - 160) / 2 = 240.
        int left = (h - bars.getWidth()) / 2;
        int top = (w - bars.getHeight()) / 2;
        byte[] y = new byte[w * h];
        for (int sy = 0; sy < h; sy++) {
            for (int sx = 0; sx < w; sx++) {
                // the upright picture is the sensor picture turned a quarter clockwise
                int ux = h - 1 - sy - left;
                int uy = sx - top;
                // Pixels outside the matrix stay white (255) and set cells are black (0); sensor
                // pixel (300, 100), for example, maps to upright (339, 60), inside the code.
                boolean black = ux >= 0 && uy >= 0 && ux < bars.getWidth() && uy < bars.getHeight() && bars.get(ux, uy);
                y[sy * w + sx] = (byte) (black ? 0 : 255);
            }
        }
        // The VU buffer holds w*h/2 bytes of 128, the neutral chroma value, so the picture is grey
        // levels only.
        byte[] vu = new byte[w * h / 2];
        Arrays.fill(vu, (byte) 128);
        // Y has pixel stride 1. U starts one byte into the shared VU array and V at its start,
        // both with pixel stride 2, so each reads alternate bytes. Each slice is one byte shorter
        // than the array.
        Image.Plane[] planes = {plane(ByteBuffer.wrap(y), w, 1),
                plane(ByteBuffer.wrap(vu, 1, vu.length - 1).slice(), w, 2),
                plane(ByteBuffer.wrap(vu, 0, vu.length - 1).slice(), w, 2)};
        Image image = new Image() {
            @Override public int getFormat() { return ImageFormat.YUV_420_888; }
            @Override public int getWidth() { return w; }
            @Override public int getHeight() { return h; }
            @Override public long getTimestamp() { return 0; }
            @Override public int getTransform() { return 0; }
            @Override public int getScalingMode() { return 0; }
            @Override public Plane[] getPlanes() { return planes; }
            @Override public void close() { }
        };
        ImageInfo info = new ImageInfo() {
            @Override public TagBundle getTagBundle() { return TagBundle.emptyBundle(); }
            @Override public long getTimestamp() { return 0; }
            // A rotation of 90 tells the analyser the frame must be turned a quarter to be
            // upright, matching how the Y plane was drawn.
            @Override public int getRotationDegrees() { return 90; }
            @Override public void populateExifData(ExifData.Builder exifBuilder) { }
        };
        return new ImageProxy() {
            @Override public void close() { }
            @Override public Rect getCropRect() { return new Rect(0, 0, w, h); }
            @Override public void setCropRect(Rect rect) { }
            @Override public int getFormat() { return ImageFormat.YUV_420_888; }
            @Override public int getHeight() { return h; }
            @Override public int getWidth() { return w; }
            // The planes are reachable only through getImage, since this returns null; the crop
            // covers the whole frame.
            @Override public PlaneProxy[] getPlanes() { return null; }
            @Override public ImageInfo getImageInfo() { return info; }
            @Override public Image getImage() { return image; }
        };
    }

    private static Image.Plane plane(ByteBuffer buffer, int rowStride, int pixelStride) {
        return new Image.Plane() {
            @Override public int getRowStride() { return rowStride; }
            @Override public int getPixelStride() { return pixelStride; }
            @Override public ByteBuffer getBuffer() { return buffer; }
        };
    }

    /** J30: permission asked and granted, camera bound, a JAN frame opens the product page from the server. */
    @Test
    public void janFrameOpensTheProductPageTheServerNames() throws Exception {
        signIn();
        // Keyed by the 13-digit JAN that frame("490123456789") encodes: ZXing adds the check digit
        // 4, since odd positions sum to 24, even ones to 34 (times 3 is 102), and 126 needs 4 to
        // reach 130.
        server.addProduct("4901234567894", "P100", "0", "0", "0");
        BarcodeScanActivity a = Robolectric.buildActivity(BarcodeScanActivity.class).setup().get();
        // The activity asks for the camera itself with request code 2, and the test answers that
        // same request as granted.
        assertEquals(2, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(a).clearNextStartedActivities(); // the system's permission screen
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // A grant result of 0 is PackageManager.PERMISSION_GRANTED.
        a.onRequestPermissionsResult(2, new String[] {Manifest.permission.CAMERA}, new int[] {0});
        assertTrue(waitFor(() -> bound(a)));

        BarcodeScanActivity.analyzeImage(a, frame("490123456789"));
        assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The product id from the server goes into the item URL together with the scan tracking
        // parameters.
        assertEquals(a.getString(R.string.default_url) + "?page=item&id=P100&utm_source=bcd&utm_medium=bcd&utm_campaign=bcdscan",
                web.getStringExtra("jp.co.quaroro.scout.WEB_ACCESS_URL"));
        assertFalse(web.getBooleanExtra("jp.co.quaroro.scout.WEB_FOOTER", true));
        // Once the page is opened, the camera's analysis is no longer bound.
        assertFalse(bound(a));
    }

    /** Another prefix is passed over with the camera left running; a 7... JAN of an outlet product shows the barcode error. */
    @Test
    public void otherPrefixIsPassedOverAndOutletJanShowsBarcodeError() throws Exception {
        signIn();
        // Keyed by 7123456789015, which is frame("712345678901") with its check digit 5 added.
        server.addProduct("7123456789015", "P200", "0", "1", "0");
        BarcodeScanActivity a = scanner();
        // A JAN starting 45 opens nothing, shows no dialog and leaves the camera bound.
        BarcodeScanActivity.analyzeImage(a, frame("451234567890"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(a).peekNextStartedActivity());
        assertFalse(a.errorDialog.isDialogShowing());
        assertTrue(bound(a));

        BarcodeScanActivity.analyzeImage(a, frame("712345678901"));
        assertTrue(waitFor(() -> a.errorDialog.isDialogShowing()));
        assertEquals(a.getString(ErrorDialogType.BARCODE_ERROR.getMessageRes()), dialogMessage());
        assertNull(shadowOf(a).peekNextStartedActivity());
    }

    /** A failed server answer shows the connection error; closing it binds the camera again. */
    @Test
    public void serverErrorShowsConnectionErrorAndClosingItRescans() throws Exception {
        BarcodeScanActivity a = scanner(); // no user signed in: the server answers with an error
        BarcodeScanActivity.analyzeImage(a, frame("490123456789"));
        assertTrue(waitFor(() -> a.errorDialog.isDialogShowing()));
        assertEquals(a.getString(ErrorDialogType.NW_CONNECT.getMessageRes()), dialogMessage());
        // The camera stays unbound while the dialog is up; its positive button binds it again.
        assertFalse(bound(a));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> bound(a)));
    }

    /** J31: the usage button opens the usage page and counts the visit. */
    @Test
    public void usageButtonOpensTheUsagePage() {
        BarcodeScanActivity a = Robolectric.buildActivity(BarcodeScanActivity.class).setup().get();
        // Besides opening the page, the click records the usage event in the analytics events.
        a.findViewById(R.id.barcode_scan_usage).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(a.getString(R.string.web_url_base), web.getStringExtra("jp.co.quaroro.scout.WEB_ACCESS_URL"));
        assertEquals("page=barcode_scan_usage", web.getStringExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM"));
        assertTrue(Repro.getEvents().contains(a.getString(R.string.repro_barcode_usage)));
    }

    /** J31: manual entry opens the item search page. */
    @Test
    public void manualEntryOpensItemSearch() {
        BarcodeScanActivity a = Robolectric.buildActivity(BarcodeScanActivity.class).setup().get();
        a.findViewById(R.id.barcode_manual_input).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(a.getString(R.string.redirect_url_base), web.getStringExtra("jp.co.quaroro.scout.WEB_ACCESS_URL"));
        assertEquals("page=r-item_search&bcb=on&bcv=on", web.getStringExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM"));
    }

    /** J31: the header's right button goes back to home. */
    @Test
    public void headerButtonGoesBackHome() {
        BarcodeScanActivity a = Robolectric.buildActivity(BarcodeScanActivity.class).setup().get();
        a.findViewById(R.id.header_web_right_layout).performClick();
        assertEquals(TopActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The activity finishes itself after starting home.
        assertTrue(a.isFinishing());
    }
}
