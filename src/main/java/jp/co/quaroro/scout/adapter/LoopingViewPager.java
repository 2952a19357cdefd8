/*
 * ViewPager that can wrap around its pages, size itself from an aspect ratio or its tallest child,
 * and hold auto-scroll state. When infiniteLoop is on, the adapter has a fake page at each end.
 * Position 0 stands for the last real page, and position getListCount()+1 stands for the first.
 * getRealPosition and getNextPosition turn adapter positions into real indices. init and
 * setAdapter start the pager at position 1, the first real page. A PageChangeHandler and an
 * AutoScrollTask, both built with this pager, share its package-private fields.
 */
package jp.co.quaroro.scout.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import jp.co.quaroro.scout.Styleable;

/**
 * ループ表示に対応したViewPager
 */
public class LoopingViewPager extends ViewPager {

    /**
     * Defaults to true only for the code-only constructor; the XML constructor reads it with a
     * default of false.
     */
    protected boolean infiniteLoop = true;
    protected boolean stopOnTouch = false;
    private boolean wrapContent = true;
    int intervalMs = 6000;

    int lastPosition = 0;
    int currentPosition = 0;

    Handler handler = new Handler();
    Runnable autoScrollTask = new AutoScrollTask(this);

    /**
     * getNextPosition compares previousState with scrollState to tell that a settle is already in
     * progress.
     */
    int previousState = 0;
    int scrollState = 0;

    boolean autoScrollEnabled = true;

    private boolean touchInProgress = false;

    private float aspectRatio;

    public LoopingViewPager(Context context) {
        super(context);
        init();
    }

    public LoopingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // loads layout attributes
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Styleable.LOOPING_VIEW_PAGER, 0, 0);
        try {
            // Indexes into Styleable.LOOPING_VIEW_PAGER; defaults are no looping, no stop on
            // touch, wrap content on, a 6000 ms interval, and an aspect ratio of 0, which turns
            // ratio sizing off.
            infiniteLoop = a.getBoolean(1, false);
            stopOnTouch = a.getBoolean(0, false);
            wrapContent = a.getBoolean(4, true);
            intervalMs = a.getInt(2, 6000);
            aspectRatio = a.getFloat(3, 0);
        } finally {
            // Recycled in finally, so the TypedArray is returned even if reading an attribute
            // throws.
            a.recycle();
        }
        init();
    }

    private void init() {
        // Both constructors call this after their fields are set, so the infiniteLoop check sees
        // the XML value.
        addOnPageChangeListener(new PageChangeHandler(this));
        // when infinite loop, go to first real item
        if (infiniteLoop) this.setCurrentItem(1, false);
    }

    /**
     * With getListCount() and getRealCount() both 3, adapter positions run 0..4. Position 0 gives
     * 2, position 4 gives 0, and position 2 gives 1.
     */
    public final int getRealPosition() {
        if (!infiniteLoop) return currentPosition;
        if(!(this.getAdapter() instanceof LoopPagerAdapter)) return currentPosition;
        if (currentPosition == 0) return ((LoopPagerAdapter) getAdapter()).getRealCount() - 1;
        if (currentPosition == ((LoopPagerAdapter) getAdapter()).getListCount() + 1) return 0;
        return currentPosition - 1;
    }

    /**
     * While the pager is settling, returns the current real position instead of moving.
     */
    public final int getNextPosition(final boolean next) {
        // skip to next already in progress
        if (scrollState == SCROLL_STATE_SETTLING ||
                (previousState == SCROLL_STATE_SETTLING && scrollState == SCROLL_STATE_DRAGGING))
            return getRealPosition();

        // Results are real indices when looping, or adapter positions when not looping or when the
        // adapter is not a LoopPagerAdapter.
        final int directionFactor = next ? +1 : -1;
        if (infiniteLoop) {
            // first fake slide is to the end
            if(!(this.getAdapter() instanceof LoopPagerAdapter)) return currentPosition + directionFactor;
            // With getListCount() 3: position 1 going back gives 2, position 3 going forward gives
            // 0, and position 2 going forward gives 2 (2 + 1 - 1).
            if (currentPosition == 1 && !next) return (((LoopPagerAdapter) getAdapter()).getListCount() - 1);
                // last fake slide is to the beginning
            else if (currentPosition == (((LoopPagerAdapter) getAdapter()).getListCount()) && next) return 0;
                // normal slide
            else return currentPosition + directionFactor - 1;
        } else {
            // Not clamped, so this can return -1 or the page count past either end.
            return currentPosition + directionFactor;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // if set aspect ratio, lets calculate proper height measure spec
        if (aspectRatio > 0) {
            // Width 1080 with aspectRatio 1.5 gives an exact height of 720; the ratio takes
            // priority over wrapContent.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = Math.round((float) MeasureSpec.getSize(widthMeasureSpec) / aspectRatio);
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            return;
        }
        if (wrapContent) {
            // Only UNSPECIFIED or AT_MOST heights are changed; an EXACTLY height from the parent
            // is kept as given.
            int mode = MeasureSpec.getMode(heightMeasureSpec);

            // Wrap content
            if (mode == MeasureSpec.UNSPECIFIED || mode == MeasureSpec.AT_MOST) {
                // Find rectangle that will fit the largest child
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                // Each child is measured with an unconstrained height, and the tallest result
                // becomes the exact height for the final measure.
                int height = 0;
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0,
                            MeasureSpec.UNSPECIFIED));
                    int h = child.getMeasuredHeight();
                    if (h > height) height = h;
                }
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }
        }
        // Runs a second time in the wrap case, now with the exact height computed from the tallest
        // child.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // A new adapter starts at position 1, the first real page, so it does not open on the fake
        // end page.
        if (infiniteLoop) this.setCurrentItem(1, false);
    }

}
