package jp.co.quaroro.scout.listener;

/**
 * Told by CloudWebViewClient how loading the page went.
 */
public interface WebLoadListener {

    void onPageLoaded(String url);

    /**
     * Called only when the page itself fails; the URL is the URL of the failed request.
     */
    void onLoadFailed(String url);
}
