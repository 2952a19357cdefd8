package app.web;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

import util.Logger;
import util.StringUtils;
import jp.co.quaroro.scout.R;
import jp.co.quaroro.scout.activity.WebActivity;

public final class ScoutWebViewClient extends WebViewClient {
    /**
     * Supplies the context, WebView, refresh layout and script object that the handlers here use.
     */
    final WebFragment fragment;
    private ProgressBar progressBar;

    @Override
    public final void onPageFinished(WebView webView, String url) {
        Logger.debug(url, null);
        super.onPageFinished(webView, url);
        // Hides the bar shown in onPageStarted; the refresh indicator is cleared only while it
        // exists, since WebFragment.onDestroyView nulls it.
        progressBar.setVisibility(View.GONE);
        if (fragment.refreshLayout != null) {
            fragment.refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {

        // 電話をかける
        if (url.startsWith("tel:")) {
            // Intent を作成
            final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));

            // Activity で開く
            fragment.context.startActivity(intent);
            return true;
        }
        // LINEを開く
        else if (url.startsWith("line:")) {
            // LINEがインストールされているか確認
            final PackageManager pm = fragment.context.getPackageManager();

            final Intent lineIntent;
            // If the package has a launch intent, the line: URL is opened directly; otherwise the
            // store details page for that package is opened.
            if (pm.getLaunchIntentForPackage("jp.naver.line.android") != null) {
                lineIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            } else {
                lineIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=jp.naver.line.android"));
            }

            fragment.context.startActivity(lineIntent);
            return true;
        }
        // intent
        else if(url.startsWith("intent:")) {
            // The browsable category is added and the component and selector are cleared, so the
            // target is resolved from the intent's action, data and package alone.
            try {
                // Intent オブジェクトを構築する
                Intent intentForUri = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intentForUri.addCategory(Intent.CATEGORY_BROWSABLE);
                intentForUri.setComponent(null);
                intentForUri.setSelector(null);

                PackageManager packageManager = fragment.context.getPackageManager();
                ComponentName component = intentForUri.resolveActivity(packageManager);

                // 対応アプリが端末にインストールされているか確認し、無い場合はGoogle Play にアクセス
                if (component != null) {
                    webView.stopLoading();
                    fragment.context.startActivity(intentForUri);
                } else {
                    // With no installed handler, the store page for the intent's package is
                    // opened, but only if something can show it; otherwise nothing is launched.
                    Intent intentForIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + intentForUri.getPackage()));
                    ComponentName cn = intentForIntent.resolveActivity(packageManager);

                    if (cn != null) {
                        webView.stopLoading();
                        fragment.context.startActivity(intentForIntent);
                    }
                }
            } catch (URISyntaxException ex) {
                // A malformed intent URI is only logged, and the URL is still consumed.
                Logger.error(null, ex);
            }
            return true;
        }
        // stampページは同じWebViewで読み込む
        else if (url.startsWith(fragment.context.getResources().getString(R.string.web_url_base) + "?page=stamp")) {
            fragment.webView.loadUrl(url);
            return true;
        }
        // saturn://method({params,...})
        else if (url.startsWith("saturn://")) {

            String call = url.substring("saturn://".length());

            String method;
            String params = null;
            // For call foo:({"a":1}), nStart is 4 and nEnd 11, so method becomes foo and params
            // becomes {"a":1}, the braces included; without the colon before the parenthesis,
            // params stays null.
            int nStart = call.indexOf("({");
            int nEnd = call.lastIndexOf("})");
            // Without both markers the URL is swallowed: true is returned and nothing is called.
            if (nStart == -1 || nEnd == -1) {
                return true;
            } else{
                method = call.substring(0, nStart);

                if (method.endsWith(":")) {
                    method = method.substring(0, nStart - 1);

                    // 引数を切り出す
                    params = call.substring(nStart + 1, nEnd + 1);
                }
            }

            fragment.jsObject.callMethodFromUrl(method, params);

            return true;
        } else if (url.startsWith("aoyama-app://")) {

            String call = url.substring("aoyama-app://".length());

            String method;
            String params = null;
            int nStart = call.indexOf("({");
            int nEnd = call.lastIndexOf("})");
            if (nStart != -1 && nEnd != -1) {
                method = call.substring(0, nStart);

                if (method.endsWith(":")) {
                    method = method.substring(0, nStart - 1);

                    // 引数を切り出す
                    params = call.substring(nStart + 1, nEnd + 1);
                }

                fragment.jsObject.callMethodFromUrl(method, params);

                return true;
            }
            // 呼び出し形式でない場合はWebActivityで開く
        // pdfの場合は、デフォルトのアプリケーションを起動する
        } else if (url.endsWith(".pdf")) {
            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
            fragment.context.startActivity(intent);
            return true;
        }


        // Every remaining URL opens in a new WebActivity with the query built from an empty
        // parameter list and the footer flag off; an encoding failure from buildQuery is only
        // logged.
        try {
            Intent intent = new Intent(fragment.context.getApplicationContext(), WebActivity.class);
            List<NameValuePair> postParam = new ArrayList();
            intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", url);
            intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM",StringUtils.buildQuery(postParam));
            intent.putExtra("jp.co.quaroro.scout.WEB_FOOTER", false);
            fragment.context.startActivity(intent);
        } catch (UnsupportedEncodingException ex) {
            Logger.error(null, ex);
        }
        return true;
    }

    public ScoutWebViewClient(WebFragment webFragment, ProgressBar progressBar) {
        this.fragment = webFragment;
        this.progressBar = progressBar;
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Stops the current load, loads about:blank only if stopping throws, and then always loads the
     * bundled error.html asset.
     */
    @Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        try {
            fragment.webView.stopLoading();
        } catch (Exception ex) {
            fragment.webView.loadUrl("about:blank");
        }

        fragment.webView.loadUrl("file:///android_asset/error.html");
    }

    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        if (fragment.getContext().getResources().getBoolean(R.bool.ssl_error)) {
            sslErrorHandler.proceed();
        } else {
            sslErrorHandler.cancel();
        }
    }
}
