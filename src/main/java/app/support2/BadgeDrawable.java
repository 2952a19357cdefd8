/*
 * Draws a red filled circle with a centered white count in the top-right area of its bounds, for
 * use as a badge. setCount stores the text, decides visibility and requests a redraw; draw then
 * lays out the circle and text from the current bounds. A count of "0" hides the badge entirely.
 */
package app.support2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import jp.co.quaroro.scout.R;

public final class BadgeDrawable extends Drawable {
    private String countText = "";
    private Paint circlePaint;
    private Paint textPaint;
    private Rect textBounds = new Rect();

    private boolean visible;

    public BadgeDrawable(Context context) {
        float textSize = context.getResources().getDimension(R.dimen.badge_count_text_size);
        circlePaint = new Paint();
        circlePaint.setColor(ContextCompat.getColor(context.getApplicationContext(), R.color.red));
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCount( String count) {
        countText = count;
        // Only the exact text "0" hides the badge, so "00" or an empty string still draws. A null
        // count throws NullPointerException here, before anything is stored or invalidated.
        visible = !count.equalsIgnoreCase("0");
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!visible) {
            return;
        }
        Rect bounds = getBounds();
        int width = bounds.right - bounds.left;
        int height = bounds.bottom - bounds.top;

        // Radius is a quarter of the larger side. For 48x48 bounds, radius is 12, the center is at
        // (48, 0) and the circle is drawn with radius 15. The center is computed from width and
        // height alone, relative to the canvas origin.
        float radius = ((float) Math.max(width, height) / 2) / 2;
        float centerX = width - radius - 1 + 13;
        float centerY = radius - 12;
        canvas.drawCircle(centerX, centerY, (int) (radius + 3), circlePaint);

        textPaint.getTextBounds(countText, 0, countText.length(), textBounds);
        float textHeight = textBounds.bottom - textBounds.top;
        // drawText takes a baseline, so shifting centerY down by half the measured text height
        // centers the glyphs vertically on the circle.
        float textY = centerY + (textHeight / 2);

        // counts with more than two digits are shown as "99+"
        if (countText.length() > 2) {
            canvas.drawText("99+", centerX, textY, textPaint);
        } else {
            canvas.drawText(countText, centerX, textY, textPaint);
        }
    }

    @Override
    public void setAlpha( int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
