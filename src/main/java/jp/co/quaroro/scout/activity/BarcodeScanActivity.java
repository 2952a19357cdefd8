/*
 * Scans barcodes with a CameraX back-camera preview and ML Kit detection. onResume checks the
 * camera permission and may request it with request code 2. Once permission is granted it calls
 * startBarcodeScanner, which gets the camera provider asynchronously and binds the preview and the
 * analysis use case on the main thread. analyzeImage turns each analysis frame into an InputImage,
 * cropping it through convertToBitmap when the frame is taller than the on-screen preview.
 * Detection results, failures and frame release go to separate listener classes. sendBarcode
 * submits a code as a UserAttributeRequest. Dismissing a barcode or network error dialog binds the
 * camera again.
 */
package jp.co.quaroro.scout.activity;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.Image;
import android.os.Bundle;
import android.os.Handler;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.common.InputImage;

import io.repro.android.Repro;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.quaroro.scout.R;

import analyzer.ImageAnalyzerAdapter;
import app.api.request.UserAttributeRequest;
import app.activity.BaseActivity;
import app.dialog.ErrorDialogType;
import dialog.DialogManager;
import helper.ScanHelper;
import app.http.PlainHandler;
import listener.DialogEventListener;
import app.nav.TopNavClickListener;
import app.api.ApiRequest;
import util.Logger;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;

public class BarcodeScanActivity extends BaseActivity implements DialogEventListener {

	/**
	 * Used as the false value of the int flags in analyzeImage.
	 */
	public static final int DEFAULT_FLAG = 0;

    /**
     * Set only by startBarcodeScanner. onCameraProviderReady and onDialogDismissed call get() on
     * it, so it must be set before either runs.
     */
    ListenableFuture cameraProviderFuture;

    // カメラプレビューを表示するView
    private PreviewView previewView = null;
    // カメラのバインド済みフラグ
    private boolean cameraBound = false;

    // パーミッションをリクエスト済みフラグ
    private boolean permissionRequested = false;
    /**
     * A single thread, so frames are analyzed one at a time. onDestroy shuts it down.
     */
    private ExecutorService analysisExecutor = null;
    /**
     * Holds the permission result from the previous onResume, which lets the next onResume detect
     * a newly granted permission.
     */
    private boolean permissionGranted = false;
    /**
     * Built once in onCreate and passed to bindToLifecycle each time bindPreview runs.
     */
    private Preview preview = null;
    private ImageAnalysis imageAnalysis = null;
    protected DialogManager errorDialog = new DialogManager();
    protected ScanHelper scanHelper = new ScanHelper();

    /**
     * Static and given the activity explicitly. It reads previewView size, crops YUV frames whose
     * aspect is taller than the preview, and hands an InputImage to the barcode client.
     */
    public static void analyzeImage(BarcodeScanActivity activity, ImageProxy imgProxy) {
        Image image;
        int newWidth;
        InputImage inputImage;
        Rect rect;
        int cropNeeded;

        // Becomes 1 when the frame is rotated a quarter turn relative to the display.
        int rotated = DEFAULT_FLAG;

        // cameraから取得したイメージ
        image = imgProxy.getImage();

        // imageがnullの場合は終了
        if (image == null) {
            // The proxy is closed on this path. With KEEP_ONLY_LATEST, CameraX delivers no new
            // frame until the current one is closed.
            imgProxy.close();
            return;
        }

        try {
            int rotation = imgProxy.getImageInfo().getRotationDegrees();
            cropNeeded = 1;
            // At 90 or 270 degrees the buffer's width and height are swapped relative to the
            // screen, so the target sizes below swap them back.
            if (rotation == 90 || rotation == 270) {
                rotated = 1;
            }

            // Height over width of the view. For example, 1080x1440 gives 1.333. A zero width
            // gives Infinity or NaN, and the comparison below then turns off cropping.
            final double previewAspectRatio =
                    (double) activity.previewView.getHeight() / activity.previewView.getWidth();

            // 横
            final int targetWidth = rotated != 0 ?
                    imgProxy.getHeight() :
                    imgProxy.getWidth();

            // 縦
            final int targetHeight = rotated != 0 ?
                    imgProxy.getWidth() :
                    imgProxy.getHeight();


            // Example: a 1280x720 buffer at 90 degrees gives targetWidth 720 and targetHeight
            // 1280, a ratio of 1.777. Against a 1.333 preview it crops; against a 2.0 preview it
            // does not.
            final double aspectRatio = targetHeight / (double) targetWidth;
            // Cropping happens only when the frame is strictly taller than the preview. Equal or
            // wider frames go uncropped.
            if (!(aspectRatio > previewAspectRatio)) {
                cropNeeded = DEFAULT_FLAG;
            }

            // Only YUV_420_888 frames can be cropped through convertToBitmap. Other formats pass
            // through whole.
            int format = image.getFormat();

            // アスペクト比が異なる場合
            if (cropNeeded != 0 && format == ImageFormat.YUV_420_888) {

                // previewViewの領域に基づきImageのサイズを調整する
                newWidth = (int) (targetWidth * previewAspectRatio);

                if (rotated != 0) {
                    // The rect is in buffer coordinates, which are not rotated. Continuing the
                    // example: newWidth = (int)(720*1.333) = 960, so the rect is (160, 0, 1120,
                    // 720), which trims 160 pixels from each end of the 1280 side.
                    rect = new Rect((targetHeight - newWidth) / 2, 0, targetHeight - (targetHeight - newWidth) / 2, targetWidth);
                } else {
                    rect = new Rect(0, (targetHeight - newWidth) / 2,
                            targetWidth, targetHeight - (targetHeight - newWidth) / 2);
                }

                // The bitmap is cropped but not rotated, so the original rotation degrees still go
                // with it.
                Bitmap bitmap = activity.convertToBitmap(image, rect);
                inputImage = InputImage.fromBitmap(bitmap, imgProxy.getImageInfo().getRotationDegrees());
            } else {
                inputImage = InputImage.fromMediaImage(image, imgProxy.getImageInfo().getRotationDegrees());
            }
        } catch (Exception e) {
            Logger.error(null, e);
            // Any failure while cropping falls back to the full, uncropped media image.
            inputImage = InputImage.fromMediaImage(image, imgProxy.getImageInfo().getRotationDegrees());
        }

        // The proxy is not closed here. The media image must stay open until ML Kit has finished
        // reading it, so both are passed to the complete listener.
        BarcodeScanning.getClient().process(inputImage)
                .addOnSuccessListener(new BarcodeResultListener(activity))
                .addOnFailureListener(new SplashFailureListener(activity))
                .addOnCompleteListener(new ImageCloseCompleteListener(image, imgProxy));
    }

    /**
     * Runs on the main executor after the future has completed, so get() returns without waiting.
     * A failure is only logged and leaves the camera unbound.
     */
    public static void onCameraProviderReady(BarcodeScanActivity activity) {
        try {
            Logger.debug("cameraProviderFuture.addListener");
            // Used to bind the lifecycle of cameras to the lifecycle owner
            ProcessCameraProvider cameraProvider = (ProcessCameraProvider) activity.cameraProviderFuture.get();
            // カメラのライフサイクルをアクティビティにバインド
            activity.bindPreview(cameraProvider);
        } catch (ExecutionException | InterruptedException e) {
            Logger.error(null, e);
        }
    }

    @Override
    public final void onDialogShown() {
    }

    @Override
    public final void onDialogDismissed(ErrorDialogType dialogType) {
        // Only these two dialog types bind the camera again. Other dialogs leave the binding as it
        // is.
        if (dialogType.equals(ErrorDialogType.BARCODE_ERROR) || dialogType.equals(ErrorDialogType.NW_CONNECT)) {
            try {
                // Used to bind the lifecycle of cameras to the lifecycle owner
                ProcessCameraProvider cameraProvider = (ProcessCameraProvider) this.cameraProviderFuture.get();
                // カメラのライフサイクルをアクティビティにバインド
                bindPreview(cameraProvider);
            } catch (ExecutionException | InterruptedException e) {
                Logger.error(null, e);
            }
        }
    }

    /**
     * Packs the three YUV_420_888 planes into one NV21 array: all Y bytes, then V and U
     * alternating at quarter resolution. It then JPEG-compresses only cropRect and decodes the
     * result into a Bitmap.
     */
    private Bitmap convertToBitmap(Image image, Rect cropRect) {

        // Get the source image's dimensions
        int srcWidth = image.getWidth();
        int srcHeight = image.getHeight();

        // Get the YUV data in byte array form
        byte[] yuvBytes;
        {
            // Buffer to hold the luminance data
            ByteBuffer yBuffer;
            // Buffer to hold the chrominance data
            ByteBuffer uBuffer;
            ByteBuffer vBuffer;
            // One luminance byte per pixel; for example, 1280x720 gives 921600 bytes.
            int ySize = srcWidth * srcHeight;
            // One V and one U sample for every 2x2 block; for example, 1280x720 gives 230400*2 =
            // 460800 bytes, so the array totals 1382400.
            int uvSize = ((srcWidth * srcHeight) / 4) * 2;
            yuvBytes = new byte[ySize + uvSize];

            yBuffer = image.getPlanes()[0].getBuffer();
            uBuffer = image.getPlanes()[1].getBuffer();
            vBuffer = image.getPlanes()[2].getBuffer();

            // Get the row stride for the luminance plane
            int yRowStride = image.getPlanes()[0].getRowStride();

            int pos = 0;

            // If the row stride is equal to the width, copy the entire buffer
            if (yRowStride == srcWidth) {
                // With no row padding, the whole Y plane is copied in one bulk read.
                yBuffer.get(yuvBytes, 0, ySize);
                pos += ySize;
            } else {
                // Otherwise, copy row by row and discard the padding bytes
                int yBufferPos = -yRowStride;
                // yBufferPos starts at minus one stride, so the first pass reads row 0. Each row
                // copies srcWidth bytes and skips the padding up to the stride.
                while (pos < ySize) {
                    yBufferPos += yRowStride;
                    yBuffer.position(yBufferPos);
                    yBuffer.get(yuvBytes, pos, srcWidth);
                    pos += srcWidth;
                }
            }

            int rowStride = image.getPlanes()[2].getRowStride();
            int pixelStride = image.getPlanes()[2].getPixelStride();
            boolean bVUInterleaved = false;
            // Fast path check. With pixel stride 2 and no padding, the V and U planes may be views
            // of one shared VU buffer, offset by one byte. Equal bytes at V[1] and U[0] are only a
            // hint, so the write below tests it.
            if (pixelStride == 2 && rowStride == srcWidth && uBuffer.get(0) == vBuffer.get(1)) {
                byte value = vBuffer.get(1);
                // The bitwise inverse always differs from the original byte. If U[0] then reads
                // the inverted value, the two buffers share memory.
                byte inverted = (byte) ~value;
                // put can fail on a read-only buffer. The exception is logged, and the per-sample
                // copy below runs instead.
                try {
                    vBuffer.put(1, inverted);
                    // check the underlying buffer contains interleaved v-u,v-u,v-u...
                    if (uBuffer.get(0) == inverted) {
                        vBuffer.put(1, value);
                        // revert the first u value
                        vBuffer.position(0);
                        uBuffer.position(0);
                        // One V byte, then the whole U buffer from ySize+1. Because of the
                        // sharing, this lays down V,U,V,U... in NV21 order.
                        vBuffer.get(yuvBytes, ySize, 1);
                        uBuffer.get(yuvBytes, ySize + 1, uBuffer.remaining());
                        bVUInterleaved = true;
                    }
                } catch (Exception ignore) {
                    Logger.error(null, ignore);
                }
                // Restores V[1] when the test failed. When it succeeded, the byte was already
                // restored inside the test.
                if (!bVUInterleaved) {
                    vBuffer.put(1, value);
                }

            }

            // Slow path. For each chroma sample, the offset uses plane 2's row and pixel strides
            // for both buffers, and V is written before U as NV21 requires.
            if (!bVUInterleaved) {
                for (int i = 0; i < srcHeight / 2; i++) {
                    for (int j = 0; j < srcWidth / 2; j++) {
                        int vu = i * rowStride + j * pixelStride;
                        yuvBytes[pos++] = vBuffer.get(vu);
                        yuvBytes[pos++] = uBuffer.get(vu);
                    }
                }
            }
        }
        int quality = 70; // YUV画像をJpegへ変換するクオリティ 画質と処理時間のトレードオフ
        // Null strides mean rows are packed at full width, which matches the array built above.
        YuvImage yuvImage = new YuvImage(yuvBytes, ImageFormat.NV21, image.getWidth(), image.getHeight(), null);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Only cropRect is encoded, and the rect must lie inside the image bounds.
        yuvImage.compressToJpeg(cropRect, quality, byteArrayOutputStream);
        byte[] jpegBytes = byteArrayOutputStream.toByteArray();
        final Bitmap bitmap = BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length);

        return bitmap;
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        Logger.debug("onCreate");

        androidx.appcompat.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        super.onCreate(bundle);
        setContentView(R.layout.activity_barcode_scanner);

        errorDialog.setListener(this);

        ((ImageView) findViewById(R.id.header_back_icon)).setVisibility(View.GONE);

        // 右側のタブメニューをタッチした時の処理を登録
        ((LinearLayout) findViewById(R.id.header_web_right_layout)).setOnClickListener(new TopNavClickListener(this));

        // プレビュー用のViewを初期化
        this.previewView = (PreviewView) findViewById(R.id.previewView);
        // Starts the scanning state over, so onResume makes the first permission and binding
        // decisions.
        this.permissionRequested = false;
        this.cameraBound = false;
        Preview preview = new Preview.Builder().build();
        preview.setSurfaceProvider(this.previewView.getSurfaceProvider());
        this.preview = preview;
        // バーコード解析用のExecutorを初期化
        this.analysisExecutor = Executors.newSingleThreadExecutor();
        // 画像解析が出来るように設定
        ImageAnalysis.Builder imageAnalysisBuilder = new ImageAnalysis.Builder();
        // CameraX picks the supported analysis size closest to 1280x720.
        imageAnalysisBuilder.setTargetResolution(new Size(1280, 720));
        // Frames that arrive while analysis is busy are dropped, and only the newest one waits.
        imageAnalysisBuilder.setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST);
        ImageAnalysis imageAnalysis = imageAnalysisBuilder.build();
        // アナライザーを登録
        imageAnalysis.setAnalyzer(this.analysisExecutor, new ImageAnalyzerAdapter(this));
        // The preview and analysis use cases are built here but not bound; binding waits for
        // permission and the camera provider.
        this.imageAnalysis = imageAnalysis;

        ((ImageView) findViewById(R.id.barcode_scan_usage)).setOnClickListener(new BarcodeUsageClickListener(this, 0));
        // IDの手動入力
        ((ImageView) findViewById(R.id.barcode_manual_input)).setOnClickListener(new QcmClickListener(this, 0));

        // Tracked every time the activity is created.
        Repro.track(getResources().getString(R.string.repro_barcode_scan));
    }

    /**
     * カメラバインドを行う
     */
    private void bindPreview(ProcessCameraProvider processCameraProvider) {
        Logger.debug("bindPreview");

        // CameraSelectorを初期化
        CameraSelector.Builder cameraSelectorBuilder = new CameraSelector.Builder();
        // Only the back-facing camera is accepted.
        cameraSelectorBuilder.requireLensFacing(CameraSelector.LENS_FACING_BACK);
        CameraSelector cameraSelector = cameraSelectorBuilder.build();

        // Viewとのバインド前に既存のバインドを解除
        processCameraProvider.unbindAll();
        // Tied to this activity's lifecycle, so CameraX stops the camera when the activity stops.
        processCameraProvider.bindToLifecycle(this, cameraSelector, this.preview, this.imageAnalysis);
    }

    @Override
    protected final void onPause() {
        super.onPause();
        Logger.debug("onPause");
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        // Lets a running analysis finish but accepts no further frames.
        this.analysisExecutor.shutdown();
    }

    @Override
    protected final void onResume() {
        super.onResume();
        Logger.debug("onResume");

        View progressView = findViewById(R.id.custom_progress);

        // The layout may lack custom_progress, so it is hidden only when found.
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }

        // カメラへのアクセス権があるかない場合は確認
        boolean permissionGrantedResult =
                ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED;
        // パーミッションは会った場合にパーミッションリクエストの許可をリセットする
        if (permissionGrantedResult && !this.permissionGranted) {
            // The permission was granted since the last resume, for example in system settings.
            // Clearing the flag lets a later revocation prompt again.
            this.permissionRequested = false;
        }
        if (permissionGrantedResult) {
            // No binding while it is already started, or while an error dialog is up;
            // onDialogDismissed rebinds for the barcode and network types.
            if (!this.cameraBound && !this.errorDialog.isDialogShowing()) {
                startBarcodeScanner();
            }
        } else {
            // Asks at most once until the permission is granted. Returning from the system prompt
            // triggers onResume again, and because of the flag it does not prompt a second time.
            if (!this.permissionRequested) {
                int cameraCheck = ContextCompat.checkSelfPermission(this, "android.permission.CAMERA");
                boolean perm = (cameraCheck == PackageManager.PERMISSION_GRANTED);

                if (!perm) {
                    ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, 2);
                }
            }
            // Set even when no request was made, so later resumes stay quiet while the permission
            // is denied.
            this.permissionRequested = true;
        }
        this.permissionGranted = permissionGrantedResult;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.debug("onRequestPermissionsResult, requestCode:" + requestCode);
        // Matches the request code 2 used in onResume.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startBarcodeScanner();
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.CAMERA")) {
                // Reached when denied and the system would no longer show a rationale, as after
                // "don't ask again". CallBackRunnable mode 0 is posted to this thread's looper.
                new Handler().post(new CallBackRunnable(this, 0));
            }
        }
    }

    /**
     * Clears cameraBound before unbinding, so the next onResume with permission starts the scanner
     * again.
     */
    static void unbindPreview(BarcodeScanActivity activity, ProcessCameraProvider processCameraProvider) {
        Logger.debug("unbindPreview");
        activity.cameraBound = false;
        processCameraProvider.unbindAll();
    }

    final void sendBarcode(String barcode) {
        PlainHandler plainHandler = new PlainHandler(this);
        // Sends the scanned code with the customer number and UUID, and BannerResponseHandler mode
        // 0 receives the response.
        UserAttributeRequest userAttributeRequest = new UserAttributeRequest(getApplicationContext(), appBean.getCstNo(), appBean.getUuid(), barcode, 0);
        BannerResponseHandler httpHandler = new BannerResponseHandler(this, 0);
        userAttributeRequest.setCallback(httpHandler);
        plainHandler.execute(new ApiRequest[]{userAttributeRequest});
    }

    private void startBarcodeScanner() {
        Logger.debug("startBarcodeScanner");
        // ProcessCameraProvider is obtained asynchronously. Binding happens in
        // onCameraProviderReady once the future completes on the main executor.
        this.cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        Runnable providerListener = () -> onCameraProviderReady(this);
        Executor mainExecutor = ContextCompat.getMainExecutor(this);
        this.cameraProviderFuture.addListener(providerListener, mainExecutor);

        // Set at once, before the provider is ready, so a resume during the wait does not start a
        // second request.
        this.cameraBound = true;
    }
}
