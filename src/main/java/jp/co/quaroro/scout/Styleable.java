package jp.co.quaroro.scout;

/**
 * Attribute sets of the app's own views, indexed as the views read them.
 */
public final class Styleable {

    /** 0 stopOnTouch, 1 infiniteLoop, 2 interval, 3 aspectRatio, 4 wrapContent. */
    public static final int[] LOOPING_VIEW_PAGER = R.styleable.LoopingViewPager;

    private Styleable() {
    }
}
