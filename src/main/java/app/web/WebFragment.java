/*
 * Fragment that hosts one ScoutWebView for a URL passed through newInstance arguments. onAttach
 * keeps the context, onCreate gets the application bean and database, and onCreateView finds the
 * web view, progress bar and refresh layout. Each onResume runs setupWebView, which configures
 * settings, installs ScoutWebViewClient, a LogoutCallback chrome client and two JavaScript
 * interfaces, then loads the URL. The client and callbacks read the package-private fields
 * directly, so setupWebView needs onCreateView to have run first.
 */
package app.web;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.repro.android.Repro;

import scout.db.ScoutDatabase;
import listener.JsEventListener;
import jp.co.quaroro.scout.R;
import jp.co.quaroro.scout.common.AppBean;
import jp.co.quaroro.scout.web.ScoutJsObject;
import jp.co.quaroro.scout.web.ScoutWebView;

public class WebFragment extends Fragment {
    protected AppBean appBean = null;

    ScoutDatabase database = null;

    ScoutWebView webView;
    ScoutJsObject jsObject = null;

    Context context;

    ProgressBar progressBar;
    /**
     * Replaced on each setupWebView call, so on every resume.
     */
    ScoutWebViewClient webViewClient = null;

    SwipeRefreshLayout refreshLayout;


    /**
     * Created with the fragment and handed to every ScoutJsObject built in setupWebView.
     */
    private JsEventListener callback = new WebJsEventListener(WebFragment.this);

    /**
     * Runs on every resume, so settings, clients and JavaScript interfaces are reapplied and the
     * argument URL is reloaded each time the fragment returns.
     */
    final void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setSupportMultipleWindows(true);

        webSettings.setLoadWithOverviewMode(true); // WebViewの幅を画面サイズに合わせる。
        webSettings.setUseWideViewPort(true);

        webView.addJavascriptInterface(new BannerLoader(this), "SwipeRefreshLayoutControl");
        webView.setInitialScale(1);

        webViewClient = new ScoutWebViewClient(this, progressBar);
        webView.setWebViewClient(webViewClient);

        // The application context must be an AppBean; its getCstNo value goes to the script object
        // exposed as "scout".
        jsObject = new ScoutJsObject(context, callback, ((AppBean) context.getApplicationContext()).getCstNo());

        webView.addJavascriptInterface(jsObject, "scout");

        boolean connected = false;

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE); // 接続状態チェック
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            connected = true;
        }

        // While connected, cached content is used whenever present, even if expired, before the
        // network; offline, only the cache is used, so pages never cached cannot load.
        if (connected) {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }

        webSettings.setDomStorageEnabled(true); // enable javascript local storage

        webSettings.setAllowFileAccess(true);

        // Set the User Agent String WebView
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " aoyama-app");
        webSettings.setGeolocationEnabled(true);

        webView.setWebChromeClient(new LogoutCallback(this));

        Repro.startWebViewTracking(webView, webViewClient);

        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // Needs arguments with a "url" key, which newInstance supplies.
        webView.loadUrl(getArguments().getString("url"));
    }

    /**
     * Builds a fragment whose arguments carry the URL that setupWebView loads, plus the position.
     */
    public static WebFragment newInstance(int position, String url) {

        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        // Kept for setupWebView and for the web client's handlers, which reach it through the
        // fragment.
        this.context = context;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appBean =  ((AppBean) getActivity().getApplication());

        database = new ScoutDatabase(getActivity());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_web, container, false);

        // wevViewの設定
        webView = rootView.findViewById(R.id.webView);
        progressBar = rootView.findViewById(R.id.pgBar);
        progressBar.setMax(100);

        refreshLayout = rootView.findViewById(R.id.swipeLayout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.blue));
        refreshLayout.setOnRefreshListener(new SplashListener(this));

        return rootView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        
        // The WebView is stopped but kept; nulling refreshLayout makes
        // ScoutWebViewClient.onPageFinished skip the refresh indicator.
        if (webView != null) {
            webView.stopLoading();
        }

        progressBar = null;
        refreshLayout = null;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // onCreateView precedes onResume in the fragment lifecycle, so the view fields
        // setupWebView reads are set by now.
        setupWebView();
    }
}
