/*
 * Shows a web page over a transparent background and closes when its error dialog is dismissed.
 * onCreate configures the WebView with JavaScript, DOM storage, geolocation and no cache, exposes
 * ScoutJsObject to page scripts as scout, then loads WEB_ACCESS_URL with WEB_ACCESS_PARAM appended
 * as a query. Page events go to TransparentWebCallback and script events to WebCallbackHandler,
 * and both hold this activity. Analytics start and stop follow the activity's visible lifetime.
 */
package jp.co.quaroro.scout.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.analytics.GoogleAnalytics;

import io.repro.android.Repro;

import app.support.EnumCodes;
import scout.db.ScoutDatabase;
import app.dialog.ErrorDialogType;
import jp.co.quaroro.scout.R;
import jp.co.quaroro.scout.common.AppBean;
import jp.co.quaroro.scout.web.ScoutJsObject;
import listener.DialogEventListener;
import listener.JsEventListener;
import listener.PageListener;
import dialog.DialogManager;
import util.Logger;
import util.StringUtils;
import app.web2.ScoutWebViewClient;

public class TransparentWebActivity extends FragmentActivity implements DialogEventListener {

    /**
     * Stays null if the layout lacks trans_webView, in which case onCreate skips the setup.
     */
    WebView webView = null;
    private ScoutWebViewClient webViewClient = null;
    private ScoutJsObject jsObject = null;

    protected DialogManager errorDialog = new DialogManager();
    protected AppBean appBean = null;
    /**
     * Both listeners are built with this during field initialisation, before onCreate assigns
     * appBean and webView.
     */
    private JsEventListener jsListener = new WebCallbackHandler(this);
    private PageListener webClientListener = new TransparentWebCallback(this);

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transparent_web);
        errorDialog.setListener(TransparentWebActivity.this);
        appBean = (AppBean) getApplication();
        webView = (WebView) findViewById(R.id.trans_webView);
        if (null != webView) {
            // appBean must already be assigned here, because the script bridge takes the current
            // customer number.
            jsObject = new ScoutJsObject(getApplicationContext(), jsListener, appBean.getCstNo());
            webViewClient = new ScoutWebViewClient(this, null, this.webClientListener, jsObject);
            WebSettings settings = webView.getSettings();
            settings.setSupportZoom(true);
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            // Together with LOAD_NO_CACHE, every visit fetches the page fresh.
            webView.clearCache(true);
            webView.setVerticalScrollbarOverlay(true);
            webView.setLongClickable(false);
            webView.setWebViewClient(webViewClient);
            // Page scripts reach jsObject under the name scout, and their calls arrive on a
            // WebView background thread, not the UI thread.
            webView.addJavascriptInterface(jsObject, "scout");
            settings.setGeolocationEnabled(true);
            webView.setWebChromeClient(new GeolocationChromeClient());
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            Repro.startWebViewTracking(webView, webViewClient);
            webView.getSettings().setDefaultTextEncodingName("utf-8");
        }
        Intent intent = getIntent();
        String url = intent.getStringExtra("jp.co.quaroro.scout.WEB_ACCESS_URL");
        if (StringUtils.isEmpty(url)) {
            // With no URL there is nothing to load, so only the spinner is hidden.
            findViewById(R.id.custom_progress).setVisibility(View.GONE);
        } else {
            String params = null;
            if (intent.hasExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM")) {
                params = intent.getStringExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM");
            }
            if (!StringUtils.isEmpty(params)) {
                // Params are appended after a '?', so the URL extra must not carry its own query
                // string.
                url = EnumCodes.concatThree(url, "?", params);
            }
            if (!StringUtils.isEmpty(url)) {
                Logger.debug("loadUrl : " + url, null);
                webView.loadUrl(url);
            }
        }
    }

    @Override
    protected final void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected final void onRestart() {
        super.onRestart();
    }

    @Override
    protected final void onResume() {
        super.onResume();
    }

    @Override
    protected final void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }

    /**
     * Records a failed stamp for the current customer in two places: stamp animation state 1 in
     * the database, and the stampGetFaild flag in scout_pref.
     */
    static void markStampFailed(TransparentWebActivity activity) {
        ScoutDatabase db = new ScoutDatabase(activity);
        db.saveStampAnim(activity.appBean.getCstNo(), 1);
        SharedPreferences pref = activity.getSharedPreferences("scout_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("stampGetFaild", true);
        // apply() writes to disk asynchronously, but the new value is visible in memory at once.
        editor.apply();
    }

    @Override
    public final void onDialogDismissed(ErrorDialogType type) {
        // For every dialog type, the spinner is hidden, page scripts get a closedDialog call, and
        // then the activity finishes.
        View loading = findViewById(R.id.custom_progress);
        if (null != loading) {
            loading.setVisibility(android.view.View.GONE);
        }
        if (webView != null) {
            webView.loadUrl(StringUtils.buildJsCall("closedDialog"));
        }
        finish();
    }

    @Override
    public final void onDialogShown() {
        // No implements.
    }

}
