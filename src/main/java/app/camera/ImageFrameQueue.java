/*
 * Holds up to three camera images that pass a focus check, under one lock, with the newest at the
 * head and the oldest at the tail. offerIfFocused queues an image only when its capture result's
 * h() is LOCKED_FOCUSED or PASSIVE_FOCUSED and both e() and f() are CONVERGED, and it closes every
 * other image. When the queue is full, enqueue evicts the oldest image and closes it after leaving
 * the lock.
 */
package app.camera;

import androidx.camera.camera2.internal.W_2;

import java.util.ArrayDeque;
import java.util.Objects;

import r.k0_2;
import r.p0;

import u.p_2;
import u.q_2;
import u.r_2;
import u.s_2;

/**
 * ImageQueueを定義するクラス
 */
public final class ImageFrameQueue {

    /** null でない場合、溢れて破棄した画像を閉じる */
    final W_2 config;
    /**
     * Capacity: offering a fourth image pushes out the oldest one.
     */
    private static final int MAX_IMAGES = 3;
    /** ロックオブジェクト */
    private final Object lock;
    /** バッファ */
    private final ArrayDeque buffer;

    /**
     * コンストラクタ
     */
    public ImageFrameQueue() {
        W_2 config = W_2.c;
        this.lock = new Object();
        this.buffer = new ArrayDeque(MAX_IMAGES);
        this.config = config;
    }

    /**
     * バッファが空かチェックする
     * @return バッファが空の場合はtrue、それ以外の場合はfalse
     */
    public final boolean isQueueEmpty() {
        synchronized (this.lock) {
            return this.buffer.isEmpty();
        }
    }

    /**
     * 最も古い画像を取り出して返します。
     *
     * @return 最も古い画像
     */
    public final Object removeOldest() {
        synchronized (this.lock) {
            // New images go in at the head, so the tail holds the oldest one. On an empty deque
            // ArrayDeque throws NoSuchElementException here, so callers check isQueueEmpty first.
            return this.buffer.removeLast();
        }
    }

    private void enqueue(Object image) {
        Object oldestImage = null;
        synchronized (this.lock) {
            if (this.buffer.size() >= MAX_IMAGES) {
                // The lock is reentrant, so calling removeOldest while already holding it does not
                // block.
                oldestImage = this.removeOldest();
            }
            this.buffer.addFirst(image);
        }
        // The evicted image is closed after the lock is released, and only when config is set.
        if (this.config != null && oldestImage != null) {
            ((p0)oldestImage).close();
        }

    }

    /**
     * フォーカスが合い、その他の状態も収束している画像はキューに保存し、それ以外は閉じる
     * @param image 現在読み込んでいるImageデータ
     */
    public final void offerIfFocused(p0 image) {
        s_2 cameraCaptureResult = null;
        k0_2 imageInfo = image.h();
        // If the image info is not an x.b_2, there is no capture result, so isFocused stays false
        // and the image is closed.
        if (imageInfo instanceof x.b_2) {
            cameraCaptureResult = ((x.b_2) imageInfo).e();
        }

        boolean isFocused = false;
        if (cameraCaptureResult != null && (cameraCaptureResult.h() == q_2.LOCKED_FOCUSED ||
                cameraCaptureResult.h() == q_2.PASSIVE_FOCUSED)) {
            if (cameraCaptureResult.e() == p_2.CONVERGED &&
                    cameraCaptureResult.f() == r_2.CONVERGED) {
                isFocused = true;
            }
        }

        if (isFocused) {
            this.enqueue(image);
        } else {
            Objects.requireNonNull(this.config);
            image.close();
        }
    }
}
