/*
 * Screen-size helpers. They convert dp to pixels using the display density, scale content bounds
 * to fit a target width or height while keeping the aspect ratio, and treat a device as a tablet
 * by the pixel width of its default display.
 */
package io.repro.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import io.repro.android.ErrorReporter;

public class DisplayUtils {
    public static int dpToPx(Context context, int dp) {
        // converts DP units to pixels (px)
        float density = context.getResources().getDisplayMetrics().density;
        // Math.round gives the nearest whole pixel: 10dp at density 1.5 is 15px, and 3dp at 1.5 is
        // 4.5, which rounds to 5.
        return Math.round(dp * density);
    }

	public static Dimensions scaleBounds(
			Dimensions contentBounds,
			Dimensions targetBounds,
			ScaleMode scaleMode) {
		switch (scaleMode) {
		case FIT_TO_WIDTH_SCALE:
			if (contentBounds.isValid() && targetBounds.isValid()) {
				// Example: content 200x100 with target width 400 gives scale 2.0 and height 200,
				// so the result is 400x200. The cast truncates, so 300x101 scaled to width 100
				// gives height 33.
				float scale = (float) targetBounds.getWidth() / contentBounds.getWidth();
				int newHeight = (int) (contentBounds.getHeight() * scale);
				return new Dimensions(targetBounds.getWidth(), newHeight);
			} else {
				// If either size has a zero or negative side, the content size comes back
				// unchanged instead of being divided by.
				ErrorReporter.report("bounds for calculation were not valid");
				return contentBounds;
			}
		case FIT_TO_HEIGHT_SCALE:
			if (contentBounds.isValid() && targetBounds.isValid()) {
				float scale = (float) targetBounds.getHeight() / contentBounds.getHeight();
				int newWidth = (int) (contentBounds.getWidth() * scale);
				return new Dimensions(newWidth, targetBounds.getHeight());
			} else {
				ErrorReporter.report("bounds for calculation were not valid");
				return contentBounds;
			}
		}
		return Dimensions.zero();
	}

	@SuppressLint("NewApi")
	private static int getDisplayWidth(Display display) {
		Point size = new Point();
		display.getSize(size);
		return size.x;
	}

	public static boolean isTablet(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = getDisplayWidth(display);
        return (width >= 720); // a display at least 720px wide counts as a tablet
	}
}
