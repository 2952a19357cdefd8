/*
 * Pairs an android.util.Size with a rotation value. EMPTY is made with the private constructor, so
 * its size is null and its rotation is 0.
 */
package app.config;

import android.util.Size;

public final class Resolution {

    public static final Resolution EMPTY = new Resolution();

    private Size size = null;
    private int rotation = 0;
    private Resolution() {}

    public Resolution(Size size, int rotation) {
        this.size = size;
        this.rotation = rotation;
    }

    public Size getSize() {
        return size;
    }

    public int getRotation() {
        return rotation;
    }
}
