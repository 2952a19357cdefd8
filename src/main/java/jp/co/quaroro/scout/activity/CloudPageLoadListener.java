package jp.co.quaroro.scout.activity;

import jp.co.quaroro.scout.listener.WebLoadListener;

/**
 * Passes the cloud page's load events to its activity: a loaded page is reported, a failed one
 * closes the screen.
 */
final class CloudPageLoadListener implements WebLoadListener {
    final CloudPageActivity activity;

    CloudPageLoadListener(CloudPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageLoaded(String url) {
        // The url is not used. Every loaded page is reported the same way.
        this.activity.onLoadDone();
    }

    @Override
    public void onLoadFailed(String url) {
        // A failed load closes the whole screen rather than showing an error.
        this.activity.hideProgressAndFinish();
    }
}
