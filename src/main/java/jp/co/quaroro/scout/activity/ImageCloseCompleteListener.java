/*
 * Closes both the media Image and its ImageProxy once the task completes, on success or failure
 * alike, so the frame is released after the analysis ends.
 */
package jp.co.quaroro.scout.activity;

import android.media.Image;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import androidx.camera.core.ImageProxy;

final class ImageCloseCompleteListener implements OnCompleteListener {
    final Image image;
    final ImageProxy imageProxy;

    ImageCloseCompleteListener(Image image, ImageProxy imageProxy) {
        this.image = image;
        this.imageProxy = imageProxy;
    }

    @Override // com.google.android.gms.tasks.OnCompleteListener
    public final void onComplete(Task task) {
        image.close();
        imageProxy.close();
    }
}
