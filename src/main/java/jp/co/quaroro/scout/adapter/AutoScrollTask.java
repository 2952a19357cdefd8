package jp.co.quaroro.scout.adapter;

/**
 * Moves the pager one page on, then comes back after the pager's interval.
 */
final class AutoScrollTask implements Runnable {
    final LoopingViewPager pager;

    AutoScrollTask(LoopingViewPager pager) {
        this.pager = pager;
    }

    @Override
    public void run() {
        if (pager.getAdapter() == null || !pager.autoScrollEnabled || pager.getAdapter().getCount() < 2) {
            return;
        }
        if (!pager.infiniteLoop && pager.getAdapter().getCount() - 1 == pager.currentPosition) {
            pager.currentPosition = 0;
        } else {
            pager.currentPosition++;
        }
        pager.setCurrentItem(pager.currentPosition, true);
        pager.handler.postDelayed(this, pager.intervalMs);
    }
}
