package jp.co.quaroro.scout.adapter;

import androidx.viewpager.widget.ViewPager;

/**
 * Keeps the pager's position and scroll state, and, when looping, jumps from a fake end page to
 * the real page it shows once the pager comes to rest.
 */
final class PageChangeHandler implements ViewPager.OnPageChangeListener {
    final LoopingViewPager pager;

    PageChangeHandler(LoopingViewPager pager) {
        this.pager = pager;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        pager.lastPosition = pager.currentPosition;
        pager.currentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        pager.previousState = pager.scrollState;
        pager.scrollState = state;
        if (state == ViewPager.SCROLL_STATE_IDLE && pager.infiniteLoop && pager.getAdapter() != null) {
            int count = pager.getAdapter().getCount();
            if (count < 2) {
                return;
            }
            if (pager.currentPosition == 0) {
                pager.setCurrentItem(count - 2, false);
            } else if (pager.currentPosition == count - 1) {
                pager.setCurrentItem(1, false);
            }
        }
    }
}
