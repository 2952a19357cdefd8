package jp.co.quaroro.scout.web;

import android.content.Context;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import app.webview.LoadingWebViewClient;
import jp.co.quaroro.scout.listener.WebLoadListener;

/**
 * WebViewClient of the cloud page: tells its listener when the page has loaded or failed.
 */
public class CloudWebViewClient extends LoadingWebViewClient {

    private final WebLoadListener listener;

    /**
     * The listener may be null; no callbacks are then made.
     */
    public CloudWebViewClient(Context context, View progressView, WebLoadListener listener) {
        super(context, progressView);
        this.listener = listener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The base class handling runs before the listener is told.
        super.onPageFinished(view, url);
        if (listener != null) {
            listener.onPageLoaded(url);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Only a failed page counts; a failed image or script on it does not.
        if (listener != null && request.isForMainFrame()) {
            // This is the main-frame request's URL, which can differ from the URL first asked for.
            listener.onLoadFailed(request.getUrl().toString());
        }
    }
}
