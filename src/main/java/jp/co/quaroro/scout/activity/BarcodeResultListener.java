/*
 * Serves two roles in the barcode flow. As an ML Kit success listener it goes through the detected
 * barcodes and accepts a 13-character product code starting with 7 or 49. For an accepted code it
 * unbinds the camera preview, shows the progress spinner and passes the value to the activity's
 * sendBarcode. As a ResponseCallback it logs a regUserRela result that is null, failed or not OK,
 * and stays silent when the result is OK.
 */
package jp.co.quaroro.scout.activity;

import android.view.View;

import androidx.camera.lifecycle.ProcessCameraProvider;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.barcode.common.Barcode;

import java.util.List;
import java.util.concurrent.ExecutionException;

import jp.co.quaroro.scout.R;
import jp.co.quaroro.scout.bean.ResultBean;

import app.network.ResponseCallback;
import util.Logger;

final class BarcodeResultListener implements OnSuccessListener, ResponseCallback {
    /**
     * Cast to BarcodeScanActivity on the barcode path; the response path never reads it.
     */
    final Object activity;

    public BarcodeResultListener(Object activity) {
        this.activity = activity;
    }

    @Override // network.ResponseCallback
    public final void onResponse(int i2, Object obj) {
        ResultBean resultBean = (ResultBean) obj;
        // Default for a null bean; every other non-OK case replaces it before the single error
        // log.
        String message = "regUserRela result invalid ";
        if (resultBean != null) {
            // Success with isResultOk returns without logging; success otherwise logs the result
            // value; failure logs getError().
            if (resultBean.isSuccess()) {
                if (resultBean.isResultOk()) {
                    return;
                }
                StringBuilder builder = new StringBuilder("regUserRela result is ");
                builder.append(resultBean.getResult());
                message = builder.toString();
            } else {
                StringBuilder errorBuilder = new StringBuilder("regUserRela responce error:");
                errorBuilder.append(resultBean.getError());
                message = errorBuilder.toString();
            }
        }
        Logger.error(message, null);
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public final void onSuccess(Object obj) {
        ProcessCameraProvider cameraProvider;
        String str;
        // Barcodes are checked in order, and a product code that fails the prefix and length test
        // returns from the whole method, so later barcodes in the same list are not examined.
        for (Barcode barcode : (List<Barcode>) obj) {
            barcode.getBoundingBox();
            barcode.getCornerPoints();
            String rawValue = barcode.getRawValue();
            // only product codes are handled
            if (barcode.getValueType() == Barcode.TYPE_PRODUCT) {
                Logger.info("rawValue:" + rawValue);
                int accepted = 1;
                // Example: "4901234567894" starts with 49 and has 13 characters, so it is
                // accepted; "490123" and "1234567890128" are rejected.
                if (rawValue.startsWith("7")) {
                    if (rawValue.length() == 13) {
                        str = "BARCODE_Z_LINE_PRICE_1_DIGIT. VALUE:" + rawValue;
                        Logger.info(str);
                    } else {
                        accepted = 0;
                    }
                } else if (rawValue.startsWith("49")) {
                    if (rawValue.length() == 13) {
                        str = "BARCODE_Z_LINE_PRICE_1_DIGIT. VALUE:" + rawValue;
                        Logger.info(str);
                    } else {
                        accepted = 0;
                    }
                } else {
                    Logger.info("this Barcode is not A,Z LINE. VALUE:" + rawValue);
                    accepted = 0;
                }
                if (accepted == 0) {
                    return;
                }
                try {
                    // get() waits for the camera provider future; if it fails or is interrupted
                    // the error is only logged, and neither the spinner nor sendBarcode runs.
                    cameraProvider = (ProcessCameraProvider) ((BarcodeScanActivity) this.activity).cameraProviderFuture.get();
                    BarcodeScanActivity.unbindPreview((BarcodeScanActivity) this.activity, cameraProvider);
                    View findViewById = ((BarcodeScanActivity) this.activity).findViewById(R.id.custom_progress);
                    if (findViewById != null) {
                        // The spinner shows until the response hides it.
                        findViewById.setVisibility(View.VISIBLE);
                    }
                    ((BarcodeScanActivity) this.activity).sendBarcode(rawValue);
                } catch (ExecutionException | InterruptedException e2) {
                    Logger.error(null, e2);
                }
            }
        }
    }
}
