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
    final WebFragment fragment;
    private ProgressBar progressBar;

    @Override
    public final void onPageFinished(WebView webView, String s) {
        Logger.debug(s, null);
        super.onPageFinished(webView, s);
        progressBar.setVisibility(View.GONE);
        if (fragment.refreshLayout != null) {
            fragment.refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String s) {

        // 電話をかける
        if (s.startsWith("tel:")) {
            // Intent を作成
            final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(s));

            // Activity で開く
            fragment.context.startActivity(intent);
            return true;
        }
        // LINEを開く
        else if (s.startsWith("line:")) {
            // LINEがインストールされているか確認
            final PackageManager pm = fragment.context.getPackageManager();

            final Intent lineIntent;
            if (pm.getLaunchIntentForPackage("jp.naver.line.android") != null) {
                lineIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
            } else {
                lineIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=jp.naver.line.android"));
            }

            fragment.context.startActivity(lineIntent);
            return true;
        }
        // intent
        else if(s.startsWith("intent:")) {
            try {
                // Intent オブジェクトを構築する
                Intent intentForUri = Intent.parseUri(s, Intent.URI_INTENT_SCHEME);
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
                    Intent intentForIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + intentForUri.getPackage()));
                    ComponentName cn = intentForIntent.resolveActivity(packageManager);

                    if (cn != null) {
                        webView.stopLoading();
                        fragment.context.startActivity(intentForIntent);
                    }
                }
            } catch (URISyntaxException ex) {
                Logger.error(null, ex);
            }
            return true;
        }
        // stampページは同じWebViewで読み込む
        else if (s.startsWith(fragment.context.getResources().getString(R.string.web_url_base) + "?page=stamp")) {
            fragment.webView.loadUrl(s);
            return true;
        }
        // saturn://method({params,...})
        else if (s.startsWith("saturn://")) {

            String url = s.substring("saturn://".length());

            String method;
            String params = null;
            int nStart = url.indexOf("({");
            int nEnd = url.lastIndexOf("})");
            if (nStart == -1 || nEnd == -1) {
                return true;
            } else{
                method = url.substring(0, nStart);

                if (method.endsWith(":")) {
                    method = method.substring(0, nStart - 1);

                    // 引数を切り出す
                    params = url.substring(nStart + 1, nEnd + 1);
                }
            }

            fragment.jsObject.callMethodFromUrl(method, params);

            return true;
        } else if (s.startsWith("aoyama-app://")) {

            String url = s.substring("aoyama-app://".length());

            String method;
            String params = null;
            int nStart = url.indexOf("({");
            int nEnd = url.lastIndexOf("})");
            if (nStart != -1 && nEnd != -1) {
                method = url.substring(0, nStart);

                if (method.endsWith(":")) {
                    method = method.substring(0, nStart - 1);

                    // 引数を切り出す
                    params = url.substring(nStart + 1, nEnd + 1);
                }

                fragment.jsObject.callMethodFromUrl(method, params);

                return true;
            }
            // 呼び出し形式でない場合はWebActivityで開く
        // pdfの場合は、デフォルトのアプリケーションを起動する
        } else if (s.endsWith(".pdf")) {
            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(s));
            fragment.context.startActivity(intent);
            return true;
        }


        try {
            Intent intent = new Intent(fragment.context.getApplicationContext(), WebActivity.class);
            List<NameValuePair> postParam = new ArrayList();
            intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", s);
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
    public final void onPageStarted(WebView webView, String s, Bitmap bitmap) {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onReceivedError(WebView webView, int i, String s, String s2) {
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
