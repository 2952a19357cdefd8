/*
 * Checked exception raised when YuvImage fails to compress an image to JPEG.
 */
package app.camera;

/**
 * YUVをJPEGに変換するときの例外処理を定義するクラス
 */
public final class YuvEncodeException extends Exception {

    /**
     * コンストラクタ
     *
     */
    YuvEncodeException() {
        super("YuvImage failed to encode jpeg.");
    }
}
