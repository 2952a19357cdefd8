package jp.co.quaroro.scout.listener;

/**
 * A screen told when its page has loaded, or that it should close.
 */
public interface ViewLoadCallback {

    void onLoadDone();

    /**
     * This hides the progress indicator and closes the screen in one call.
     */
    void hideProgressAndFinish();
}
