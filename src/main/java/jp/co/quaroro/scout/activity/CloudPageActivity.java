/*
 * Shows a web page in a WebView, taking the URL stored on the application object, and hides a
 * progress view when loading ends. onCreate sets up the WebView and attaches a CloudWebViewClient
 * built with the load listener. It then loads the stored URL and clears it from the application
 * object. The activity is also the ViewLoadCallback: onLoadDone hides the progress layout, and
 * hideProgressAndFinish also closes the activity. The floating action button gets a click listener
 * built with this activity.
 */
package jp.co.quaroro.scout.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import jp.co.quaroro.scout.R;
import jp.co.quaroro.scout.inject.ActivityInjector;
import jp.co.quaroro.scout.common.AppBean;
import jp.co.quaroro.scout.listener.ViewLoadCallback;
import jp.co.quaroro.scout.listener.WebLoadListener;
import jp.co.quaroro.scout.web.CloudWebViewClient;

public class CloudPageActivity extends FragmentActivity implements ViewLoadCallback {

    protected ActivityInjector activityInjector = new ActivityInjector();

    private WebView webView = null;
    private CloudWebViewClient webClient = null;
    private AppBean appBean = null;
    FloatingActionButton fab = null;

    /**
     * Built with this activity when the instance is created, before onCreate runs, and passed to
     * CloudWebViewClient in onCreate.
     */
    private WebLoadListener loadListener = new CloudPageLoadListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloudpage);

        activityInjector.inject(this);
        // The application class must be an AppBean, or this cast throws ClassCastException.
        this.appBean = (AppBean) getApplication();

        webView = (WebView) findViewById(R.id.cloudpage_webView);
        if (null != webView) {
            // カスタムWebViewClient
            webClient = new CloudWebViewClient(this, null, this.loadListener);

            // Web設定
            WebSettings webSettings = webView.getSettings();
            webSettings.setSupportZoom(true); // ズームコントロール表示
            webSettings.setLoadWithOverviewMode(true);
            // Below API 14 the wide viewport stays off; from API 14 on it is turned on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                webSettings.setUseWideViewPort(false);

            }else{
                webSettings.setUseWideViewPort(true); // ワイドビューポート有効
            }
            webSettings.setJavaScriptEnabled(true);// JavaScript有効
            // With no-cache mode and the cache cleared below, every visit fetches the page from
            // the network.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// キャッシュ無効
            webView.clearCache(true);
            webView.setVerticalScrollbarOverlay(true);
            webView.setLongClickable(false); // ロングクリック無効（テキスト選択不可）
            webView.setWebViewClient(webClient);
            webSettings.setGeolocationEnabled(true);
            webView.setWebChromeClient(new GeolocationChromeClient2());
            webView.setBackgroundColor(Color.TRANSPARENT);
            // ソフトウェア描画
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // The URL is read once and then set to null on the application object, so a later caller
        // of getPageUrl gets null until something sets it again.
        webView.loadUrl(appBean.getPageUrl());
        appBean.setPageUrl(null);

        this.fab = (FloatingActionButton) findViewById(R.id.fab);
        // The listener gets this activity, so the click handling can act on it.
        this.fab.setOnClickListener(new FabClickListener(this));

    }

    @Override
    public final void onLoadDone() {
        // The progress view is looked up each time and null-checked, so a layout without
        // custom_progress just skips the hide.
        final View layout = findViewById(R.id.custom_progress);
        if (null != layout) {
            layout.setVisibility(View.GONE);
        }
    }

    @Override
    public final void hideProgressAndFinish() {
        // Hides the same progress view as onLoadDone, then finish() closes the activity even when
        // the view is absent.
        final View layout = findViewById(R.id.custom_progress);
        if (null != layout) {
            layout.setVisibility(View.GONE);
        }
        finish();
    }

    /**
     * Adds nothing beyond the superclass; the WebView is not released here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
