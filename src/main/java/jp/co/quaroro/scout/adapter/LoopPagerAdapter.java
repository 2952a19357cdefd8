package jp.co.quaroro.scout.adapter;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Adapter for LoopingViewPager. With infinite looping it adds one fake page at each end: the last
 * item before the first and the first after the last, so the real items sit at positions 1 to n.
 */
public abstract class LoopPagerAdapter<T> extends PagerAdapter {

    protected final List<T> items;
    protected final boolean infinite;

    protected LoopPagerAdapter(List<T> items, boolean infinite) {
        this.items = items;
        this.infinite = infinite;
    }

    /** The number of real items. */
    public final int getRealCount() {
        return items.size();
    }

    /** The number of items in the list, the last real position when looping. */
    public final int getListCount() {
        return items.size();
    }

    @Override
    public int getCount() {
        return infinite && !items.isEmpty() ? items.size() + 2 : items.size();
    }

    /** The item an adapter position shows. */
    protected final T getItem(int position) {
        if (!infinite) {
            return items.get(position);
        }
        if (position == 0) {
            return items.get(items.size() - 1);
        }
        if (position == items.size() + 1) {
            return items.get(0);
        }
        return items.get(position - 1);
    }
}
