/*
 * A ViewGroup subclass built with a null context whose onLayout throws AbstractMethodError
 * whenever it is called.
 */
package j0;

import android.view.ViewGroup;

public final class b_2 extends ViewGroup {
    protected b_2() {
        super(null);
    }

    @Override // android.view.ViewGroup
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        throw new AbstractMethodError();
    }
}
