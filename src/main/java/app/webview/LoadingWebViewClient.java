/*
 * A WebViewClient that shows and hides an optional progress view around page loads. onPageStarted
 * shows the view when it is hidden and the URL is not blank, and onPageFinished hides it.
 * Main-frame load errors are written to Logger, and a blank navigation URL steps back in history.
 * onLoadResource also clears SplashActivity.registInitDone once a particular font URL loads. That
 * method and onReceivedSslError are final, so subclasses cannot change them.
 */
package app.webview;

import util.Logger;
import util.StringUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.quaroro.scout.R;
import jp.co.quaroro.scout.activity.SplashActivity;

public class LoadingWebViewClient extends WebViewClient {

    /**
     * Stored for subclasses; nothing in this class reads it.
     */
    protected Context context;

    /**
     * May be null; every use checks for null first.
     */
    private View progressView;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public LoadingWebViewClient(Context context, View progressView) {

        this.context = context;
        this.progressView = progressView;
    }


    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);

        // Subresource failures are passed to super but not logged; only main-frame errors reach
        // Logger.
        if (request.isForMainFrame()) {
            Logger.debug(new StringBuilder("description:").append(error.getDescription().toString()).toString(), null);
            Logger.debug("errorCode:" + error.getErrorCode(), null);
            Logger.debug("failingUrl:" + request.getUrl().toString(), null);
        }

    }

    /**
     * The older error callback adds no handling of its own, so on platforms that call it nothing
     * is logged.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {

        // 証明書エラーはプラットフォーム既定の処理に任せる
        super.onReceivedSslError(webView, sslErrorHandler, sslError);
    }

    @Override
    public final void onLoadResource(WebView view, String url) {

        super.onLoadResource(view, url);

        // The flag is cleared the first time a URL containing the woff font file name loads while
        // it is true. Later loads of that file do nothing until some other code sets it again.
        if (SplashActivity.registInitDone) {

            if (url.contains("vanguard_icon_regular.woff")) {
                Log.d("vanguard_icon_regular", url);
                SplashActivity.registInitDone = false;
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        super.onPageFinished(view, url);

        // Hides the view only if it is currently visible, so a view in the INVISIBLE state is left
        // as it is.
        if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * 読み込みの開始時に呼び出されます。
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        // Shows the view only from GONE and only for a non-blank URL. A view left INVISIBLE stays
        // hidden.
        if (progressView != null && View.GONE == progressView.getVisibility() && !StringUtils.isBlank(url)) {
            progressView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * ページ内のリンク、リダイレクトなどのリンク遷移をする際に呼び出されます。
     *
     * @param view WebView
     * @param url  URL
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A blank URL steps back in history when possible, but the method still returns super's
        // result, so the navigation request itself is not cancelled here.
        if (StringUtils.isBlank(url) && view.canGoBack()) {
            view.goBack();
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

}
