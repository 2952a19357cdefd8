/*
 * Runs a full-screen WebView that loads a URL taken from the launching intent and reacts to the
 * logical "page" the web content reports. onCreate configures the WebView, its "scout" JavaScript
 * bridge, cookies and the bottom tab bar, then handleIntent builds the URL and passes it to
 * movePage. movePage either loads the URL directly or, for message and coupon pages, first runs a
 * user-attribute API request. onPageChanged sends analytics events and posts header, footer, logo
 * and tab updates as runnables on the UI thread. The back key and the header back icon both go to
 * handleBackPress, which chooses between WebView history, reloading the welcome page, finishing,
 * or returning to TopActivity, based on currentPage, previousPage and the current URL.
 */
package jp.co.quaroro.scout.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.repro.android.Repro;

import java.io.File;
import java.util.ArrayList;

import app.api.ApiRequest;
import app.activity.BaseWebActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import scout.db.ScoutDatabase;
import app.dialog.ErrorDialogType;
import app.http.PlainHandler;
import jp.co.quaroro.scout.R;
import jp.co.quaroro.scout.web.ScoutJsObject;
import listener.DialogEventListener;
import listener.JsEventListener;
import listener.PageListener;
import app.api.request.TokenRegisterRequest;
import app.api.request.UserAttributeRequest;
import app.support.ActivityStateTracker;
import app.support.EnumCodes;
import util.Logger;
import util.StringUtils;
import app.web2.ScoutWebViewClient;

import org.json.JSONObject;

/**
 * Implements DialogEventListener so that dismissing an error dialog (onDialogDismissed) can clear
 * the back and dialog guards and notify the page script.
 */
public class WebActivity extends BaseWebActivity implements DialogEventListener {
    /**
     * Holds a page name, not a URL: updateTabIcons compares it with names such as "r-member_card".
     * updateTabIcons clears it after every call, and onCreate restores it from savedPendingUrl
     * when the activity is being recreated.
     */
    public static String pendingUrl;
    /**
     * Copy of pendingUrl taken just before updateTabIcons clears it. Because it is static it
     * outlives any one activity instance, which lets a recreated activity highlight the same tab
     * again.
     */
    public static String savedPendingUrl;

    // callback receiver
    private PageListener webEventListener;
    /**
     * Created in the constructor and passed to ScoutJsObject, so calls arriving through the
     * "scout" JavaScript interface reach this activity.
     */
    private JsEventListener jsCallback;
    /**
     * Read by handleBackPress and onResume to choose back behaviour and header/footer visibility
     * according to the page shown before the current one.
     */
    String previousPage;

    // ui elements
    String lastUrl = null;
    /**
     * May remain null if the layout has no R.id.webView. onNewIntent and onDialogDismissed check
     * for null, but movePage and handleBackPress use it directly.
     */
    WebView webView = null;
    SwipeRefreshLayout swipeRefresh;

    /**
     * Built in onCreate from the progress view, webEventListener and scoutJsObject, and also
     * handed to Repro's WebView tracking.
     */
    private ScoutWebViewClient webViewClient = null;
    private ScoutJsObject scoutJsObject = null;

    // web event params
    String currentPage;
    /**
     * Back-key debounce: dispatchKeyEvent sets it, and later back presses are swallowed until
     * onPageChanged, onDialogDismissed or the shop-search branch of handleBackPress clears it.
     */
    boolean isBackPending = false;
    /**
     * Within this class it is only ever set to true: for a set of entry and integration pages in
     * onPageChanged, and for push intents in onNewIntent.
     */
    boolean isTopPage = false;
    /**
     * onResume reads it to force the header on and the footer off for external sites, and to raise
     * screen brightness on the card page.
     */
    String lastLoadedUrl = null;
    /**
     * movePage resets this flag and isLoadComplete to false before every direct load, so neither
     * reports a state left over from the previous page.
     */
    boolean isReloading = false;
    boolean isLoadComplete = false;
    /**
     * While set, movePage refuses every load and handleBackPress simply finishes the activity.
     */
    boolean isLoopDetected = false;
    /**
     * Blocks back handling in dispatchKeyEvent together with isBackPending; onPageChanged and
     * onDialogDismissed clear it.
     */
    boolean isDialogBusy;
    /**
     * Static, so it is shared by all instances; every onCreate resets it to false.
     */
    static boolean hasStarted;
    /**
     * Window brightness captured in onResume before it is raised, and written back in onPause
     * while isBrightnessChanged is set.
     */
    float savedBrightness = 0;
    boolean isBrightnessChanged = false;

    // lazy initialized
    ScoutDatabase userState = null;

    // open member dialog
    Dialog memberDialog = null;
    /**
     * Set by showMemberDialog so that onPause knows it must dismiss the dialog.
     */
    boolean isMemberDialogShown = false;
    // Set to 1 once the page reports a login; going home then restarts TopActivity afresh.
    int loginState = 0;

    // request from push notification
    private boolean fromPush = false;
    private boolean fromCloudPage = false;
    int counter = 0;

    /**
     * Both listeners are created here, before onCreate runs, so the ScoutJsObject and
     * ScoutWebViewClient built in onCreate always receive non-null instances.
     */
    public WebActivity() {
        jsCallback = new WebBridgeHandler(this);
        webEventListener = new WebCallbackHandler(this);
    }

    /**
     * Reads the string field "sanpouBadge" from a JSON response, parses it as an int and stores a
     * used flag with it. For the value matching ordinal 2 the flag is 1 only if the database
     * already records sanpou as used. Values matching ordinals 3 or 4 are always stored with flag
     * 1, and every other value is stored with flag 0. A missing key, non-JSON input or non-numeric
     * text is caught and logged, and nothing is saved.
     */
    static void applySanpouBadge(WebActivity activity, String response) {
        try {
            String badge = new JSONObject(response).getString("sanpouBadge");
            int i = Integer.parseInt(badge);
            int used = 0;
            if (i == EnumCodes.toOrdinalValue(2)) {
                if (activity.userState.isSanpouUsed()) {
                    used = 1;
                }
            } else {
                // Ordinals 3 and 4 return early so that the shared saveBadge call below, which
                // would use flag 0, does not run for them.
                if (i == EnumCodes.toOrdinalValue(3)) {
                    activity.saveBadge(1, i);
                    return;
                }
                if (i == EnumCodes.toOrdinalValue(4)) {
                    activity.saveBadge(1, i);
                    return;
                }
            }
            activity.saveBadge(used, i);
        } catch (Exception e) {
            Logger.error("setSanpouBadgeStatus: response(json) invalid." + " message:[" + e.getMessage() + "]", null);
        }
    }

    /**
     * Reads the target URL and an optional query string from the intent extras. With no URL, the
     * progress spinner is hidden and nothing is loaded.
     */
    private void handleIntent(Intent intent, boolean force) {
        String url = intent.getStringExtra("jp.co.quaroro.scout.WEB_ACCESS_URL");
        if (StringUtils.isEmpty(url)) {
            findViewById(R.id.custom_progress).setVisibility(View.GONE);
            return;
        }

        String param = null;
        if (intent.hasExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM")) {
            param = intent.getStringExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM");
            if (param != null) {
                // Rewrites a literal "APPID=none&" to an empty APPID value before the query string
                // is joined to the URL.
                param = param.replace("APPID=none&", "APPID=&");
            }
        }
        if (!StringUtils.isEmpty(param)) {
            // Joins url, "?" and param. movePage later expects exactly one "?" when it looks for
            // the page name.
            url = EnumCodes.concatThree(url, "?", param);
        }
        // The force flag lets a call reload the page even when it is the same page as currentPage.
        movePage(url, force);
    }

    /*
     * move page
     */
    final void movePage(String url, boolean force) {
        // Guard set elsewhere once a redirect loop has been detected; while it holds, every
        // navigation request is dropped.
        if (isLoopDetected) {
            Logger.debug("Loop stop!!!!!!!", null);
            return;
        }
        if (StringUtils.isEmpty(url)) return;

        String page = null;
        String[] parts;
        String[] params;
        String[] keyValue;
        if (url != null && 2 == (parts = url.split("\\?")).length) {
            params = parts[1].split("&");

            for (String param : params) {
                keyValue = param.split("=");
                if (2 == keyValue.length && "page".equals(keyValue[0])) {
                    page = keyValue[1];
                    break;
                }
            }
        }

        // Skips reloading the current page unless forced. When page is null, equals returns false,
        // so URLs without a page parameter always load.
        if (currentPage != null && currentPage.equals(page) && !force) return;

        Logger.debug("movePage:" + page + "  " + url, null);
        View progress = findViewById(R.id.custom_progress);

        // These four pages do not load immediately: the progress view is shown, a
        // UserAttributeRequest is sent, and the URL and progress view go to UrlResponseCallback
        // instead of webView.loadUrl.
        if ("message".equals(page) || "coupon".equals(page) || "message_de".equals(page) || "coupon_de".equals(page)) {
            if (progress != null) {
                progress.setVisibility(View.VISIBLE);
            }

            // Uses userState, so onCreate must initialise the database helper before handleIntent
            // can reach this point.
            ApiRequest request = new UserAttributeRequest(
                    getApplicationContext(),
                    appBean.getCstNo(),
                    appBean.getUuid(),
                    this.userState.getMaxStoreTs(),
                    2);
            UrlResponseCallback callback = new UrlResponseCallback(
                    this, progress, url);
            request.setCallback(callback);
            new PlainHandler(this).execute(new ApiRequest[] { request });
        } else {
            // In practice only signup_member and signup_member_qcm hide the header here, because
            // neither can also equal the two shop pages.
            if (!"r-shop_search".equals(page) && !"r-shopping".equals(page)
                    && ("signup_member".equals(page) || "signup_member_qcm".equals(page))) {
                setHeaderLayoutVisible(false);
            }
            isReloading = false;
            isLoadComplete = false;

            Logger.debug("loadUrl : " + url, null);
            // The extra "ClickTerm" bridge is added only for the integration policy page, and it
            // is added before loadUrl so that the page being loaded can see it.
            if (url.contains("qcm_integration_policy")) {
                this.webView.addJavascriptInterface(new WebBridgeHandler(this), "ClickTerm");
            }
            webView.loadUrl(url);
        }
    }

    /**
     * Null-safe because custom_progress may be missing from the layout.
     */
    final void hideProgress() {
        final View customProgress = findViewById(R.id.custom_progress);
        if (customProgress != null) {
            customProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Requires memberDialog to have been built in onCreate. The touch listeners are attached again
     * on every show, replacing earlier ones, and the busy flag is cleared so input is not left
     * blocked.
     */
    static void showMemberDialog(WebActivity activity) {
        Repro.track(activity.getString(R.string.repro_dummy_member));
        activity.busy = false;
        ((ImageView) activity.memberDialog.findViewById(R.id.re_login))
                .setOnTouchListener(new DialogTouchListener(activity, 1));
        ((ImageView) activity.memberDialog.findViewById(R.id.sample))
                .setOnTouchListener(new MenuDismissTouchListener(activity));
        activity.memberDialog.show();
        activity.isMemberDialogShown = true;
    }

    /**
     * Logs only the cookie URLs from buildCookieUrls, and only whether a cookie exists, so an
     * empty list logs nothing.
     */
    final void logCookies(CookieManager cookieManager) {
        ArrayList<String> domain = buildCookieUrls();
        for (String url : domain) {
            // cookie values carry the session token, so only their presence is logged
            String cookie = cookieManager.getCookie(url);
            Logger.debug("cookie  url:[" + url + "], value:[" + (cookie == null ? null : "***") + "]", null);
        }
    }

    /**
     * Drives all per-page chrome from a page name; null is ignored. Each visibility change is
     * posted with runOnUiThread so this method can be called from a thread other than the UI
     * thread.
     */
    protected final void onPageChanged(final String page) {
        if (page == null) return;

        switch (page) {
            case "signup_member_qcm":
                Repro.track(getString(R.string.repro_signup_member_qcm));
                break;
            case "introduction":
                Repro.track(getString(R.string.repro_function_introduction));
                break;
            case "coupon":
                Repro.track(getString(R.string.repro_coupon_list));
                break;
            case "stamp":
                Repro.track(getString(R.string.repro_stamp_list));
                break;
            case "message_de":
                Repro.track(getString(R.string.repro_info_detail));
                break;
            case "tpoint_terms":
                Repro.track(getString(R.string.repro_tpoint_terms));
                break;
            case "message":
                Repro.track(getString(R.string.repro_info_list));
                break;
            case "coupon_de":
                Repro.track(getString(R.string.repro_coupon_de));
                break;
            default: break;
        }

        // Clearing both guards here is what re-enables the back key after a back press has led to
        // a new page.
        isBackPending = false;
        isDialogBusy = false;

        // pageのメッセージをすべて既読にする
        if ("message".equals(page))
            this.userState.markAllMessRead();

        // Passes the page name with selector 2 to PageChangeRunnable, which runs on the UI thread.
        runOnUiThread(new PageChangeRunnable(this, page, 2));

        // False for the six listed pages; the value goes to WebActivityRunnable with selector 1,
        // while the footer flag below uses selector 0.
        boolean headerVisible = !(
                page.equals("policy_v204") ||
                page.equals("members_card") ||
                page.equals("qcm_integration_top") ||
                page.equals("qcm_integration_policy") ||
                page.equals("qcm_integration_signup") ||
                page.equals("introduction")) ;

        runOnUiThread(new WebActivityRunnable(this, headerVisible, 1));

        // False for the entry, registration, point-linking and similar flow pages listed, so the
        // tab bar stays hidden there.
        boolean footerVisible = !(
                page.equals("policy_v204") ||
                page.equals("entry") ||
                page.equals("welcome") ||
                page.equals("aocard_chk") ||
                page.equals("signup_member") ||
                page.equals("signup_member_qcm") ||
                page.equals("logout") ||
                page.equals("first_entry_customer_input") ||
                page.equals("entry_customer_input") ||
                page.equals("entry_customer_confirm") ||
                page.equals("entry_customer_complete") ||
                page.equals("first_entry_card_input") ||
                page.equals("entry_card_input") ||
                page.equals("entry_card_customer_input") ||
                page.equals("entry_card_customer_confirm") ||
                page.equals("entry_card_customer_complete") ||
                page.equals("first_entry_ec_login_input") ||
                page.equals("entry_ec_login_input") ||
                page.equals("entry_ec_login_confirm") ||
                page.equals("entry_ec_login_complete") ||
                page.equals("first_entry_update_login_input") ||
                page.equals("entry_update_login_input") ||
                page.equals("entry_update_login_confirm") ||
                page.equals("entry_update_login_complete") ||
                page.equals("entry_ec_nonapp_guidance") ||
                page.equals("entry_ac_card_guidance") ||
                page.equals("entry_ec_app_guidance") ||
                page.equals("mysize") ||
                page.equals("myshop") ||
                page.equals("tpoint_procedures") ||
                page.equals("tpoint_terms") ||
                page.equals("m_tpoint_link") ||
                page.equals("tpoint_error") ||
                page.equals("m_tpoint_error") ||
                page.equals("tcoupon_link") ||
                page.equals("qcm_reset") ||
                page.equals("signup_aocard_chk") ||
                page.equals("signup_aocard_member") ||
                page.equals("r-tpoint_procedures") ||
                page.equals("qcm_integration_top") ||
                page.equals("qcm_integration_policy") ||
                page.equals("qcm_integration_signup") ||
                page.equals("introduction") ||
                page.equals("r-qcm_menu") ||
                page.equals("r-qcm_login_param") ||
                page.equals("shopping") ||
                page.equals("barcode_scan_usage")
        );

        runOnUiThread(new WebActivityRunnable(this, footerVisible, 0));

        // True for exactly three pages; headerLayoutVisible below is its exact inverse.
        boolean logoVisible =
                page.equals("entry") ||
                page.equals("welcome") ||
                page.equals("aocard_chk");

        runOnUiThread(new VisibilityRunnable(this, logoVisible, 1));

        boolean headerLayoutVisible = !(
                page.equals("entry") ||
                page.equals("welcome") ||
                page.equals("aocard_chk"));

        runOnUiThread(new WebLoadRunnable(this, headerLayoutVisible));
        // Page-specific follow-ups, each posted separately to the UI thread after the general
        // visibility updates above.
        if (page.equals("members_card")) {
            runOnUiThread(new ThemeRunnable(this, 0));
        }
        if (page.equals("coupon")) {
            runOnUiThread(new CouponTabRunnable(this, 0));
        }
        if (page.equals("r-qcm_menu") || page.equals("r-qcm_login_param")) {
            runOnUiThread(new QcmMenuTabRunnable(this, 0));
        }
        if (page.equals("stamp")) {
            runOnUiThread(new DeferredWebAction(this, 1));
        }

        // Marks entry, welcome, error and integration pages as top pages; no branch here sets the
        // flag back to false.
        if (page.equals("policy_v204") ||
            page.equals("entry") ||
            page.equals("welcome") ||
            page.equals("aocard_chk") ||
            page.equals("tpoint_error") ||
            page.equals("m_tpoint_error") ||
            page.equals("qcm_integration_top") ||
            page.equals("qcm_integration_policy") ||
            page.equals("qcm_integration_signup") ||
            page.equals("introduction")) {
            isTopPage = true;
        }

        if (page.equals("qcm_integration_policy")) {
            Context applicationContext = getApplicationContext();
            // The notification permission exists only from API 33, so the request is made only
            // there and only when not yet granted, with request code 3.
            boolean permission_check_needed = Build.VERSION.SDK_INT >= 33 ? true : false;
            boolean permission_check_result = ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED ? true : false;
            if (permission_check_needed && !permission_check_result) {
                ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.POST_NOTIFICATIONS }, 3);
            }
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // setContentView must run before any findViewById below, and userState must be set before
        // handleIntent and the cookie setup, since both read from it.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_web);
        hasStarted = false;
        this.layoutApplied = false;
        // Both extras default to false when absent; handleBackPress later reads them to decide
        // between finishing and returning to TopActivity.
        this.fromPush = getIntent().getBooleanExtra("jp.co.quaroro.scout.FROM_PUSH", false);
        this.fromCloudPage = getIntent().getBooleanExtra("jp.co.quaroro.scout.CLOUD_PAGE", false);
        this.userState = ensureDbHelper(this.userState);
        markClosing();
        dialogManager.setListener(this);

        webView = findViewById(R.id.webView);
        if (webView != null) {
            scoutJsObject = new ScoutJsObject(getApplicationContext(), jsCallback, appBean.getCstNo());
            webViewClient = new ScoutWebViewClient(this, findViewById(R.id.custom_progress),
                    this.webEventListener,
                    scoutJsObject);

            // Safe Browsing checks for this WebView are switched off on API 26 and above, where
            // the setting exists.
            if (Build.VERSION.SDK_INT >= 26) {
                webView.getSettings().setSafeBrowsingEnabled(false);
            }

            WebSettings webSettings = webView.getSettings();
            webSettings.setSupportZoom(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            // Caching is disabled and the existing cache is cleared on every creation, so each
            // page is fetched fresh from the network.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.clearCache(true);
            webView.setVerticalScrollbarOverlay(true);
            webView.setLongClickable(false);
            webView.setWebViewClient(webViewClient);
            // Exposes scoutJsObject to page scripts as window.scout; it reports back to this
            // activity through jsCallback.
            webView.addJavascriptInterface(scoutJsObject, "scout");

            // Appends a fixed marker to the WebView's default user agent string.
            String ua = webSettings.getUserAgentString() + " aoyama-app";
            webSettings.setUserAgentString(ua);
            webSettings.setGeolocationEnabled(true);
            webView.setWebChromeClient(new GeolocationChromeClient2());
            Repro.startWebViewTracking(webView, webViewClient);

            webView.getSettings().setDefaultTextEncodingName("utf-8");
            // Cookie setup: the auth cookies from the stored QCM token, plus "app=1" on each URL,
            // then flush() writes them to persistent storage. When the launch intent has no QCM
            // page parameter, buildCookieUrls returns an empty list and no cookies are set.
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            String token = this.userState.getQcmToken();
            ArrayList<String> domain = this.buildCookieUrls();
            setAuthCookies(cookieManager, token);
            for (String url : domain)
                cookieManager.setCookie(url, "app=1;Path=/;Secure");
            cookieManager.setAcceptThirdPartyCookies(webView, true);
            cookieManager.flush();
            logCookies(cookieManager);
        }

        LinearLayout leftLayout = findViewById(R.id.header_web_left_layout);
        if (leftLayout != null) {
            leftLayout.setOnTouchListener(touchListener);
        }
        LinearLayout rightLayout = findViewById(R.id.header_web_right_layout);
        if (rightLayout != null) {
            rightLayout.setOnTouchListener(touchListener);
        }

        LinearLayout homeLayout = findViewById(R.id.home_layout);
        LinearLayout storeLayout = findViewById(R.id.store_layout);
        LinearLayout qcmLayout = findViewById(R.id.qcm_layout);
        LinearLayout memberLayout = findViewById(R.id.member_layout);
        LinearLayout favoriteLayout = findViewById(R.id.favorite_layout);
        LinearLayout couponLayout = findViewById(R.id.coupon_layout);

        // The QCM tab is shown only for member type 1. The layout must contain all six tab views,
        // because their lookups are used without null checks.
        if (userState.getMemberType() == 1) {
            qcmLayout.setVisibility(View.VISIBLE);
        } else {
            qcmLayout.setVisibility(View.GONE);
        }
        homeLayout.setOnClickListener(new NavigationClickListener(this, 1));
        storeLayout.setOnClickListener(new BarcodeUsageClickListener(this, 1));
        qcmLayout.setOnClickListener(new QcmClickListener(this, 1));
        memberLayout.setOnClickListener(new ActivityClickListener(this, 1));
        favoriteLayout.setOnClickListener(new MainMenuClickListener(this, 2));
        couponLayout.setOnClickListener(new CouponTabClickListener(this));

        // Built once per activity instance; showMemberDialog attaches its listeners and onPause
        // dismisses it.
        memberDialog = new Dialog(this);
        memberDialog.setCanceledOnTouchOutside(true);
        memberDialog.setCancelable(true);
        memberDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        memberDialog.setContentView(R.layout.member_dialog);

        // The launch intent loads without forcing. The tab icons are then set from pendingUrl,
        // which is restored first if the activity is being recreated.
        handleIntent(getIntent(), false);
        if (savedInstanceState != null)
            pendingUrl = savedPendingUrl;
        updateTabIcons(pendingUrl);
        // Without a WebView the method returns before swipeRefresh is assigned, so swipeRefresh
        // stays null in that case.
        if (findViewById(R.id.webView) == null) return;

        swipeRefresh = this.findViewById(R.id.swipeContainer);
        swipeRefresh.setColorSchemeResources(
                R.color.app_blue, R.color.app_blue, R.color.app_blue);
        // Pull-to-refresh is handled by a separate WebBridgeHandler instance, distinct from the
        // one held in jsCallback.
        swipeRefresh.setOnRefreshListener(new WebBridgeHandler(this));
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        fromPush = intent.getBooleanExtra("jp.co.quaroro.scout.FROM_PUSH", false);
        Logger.debug("Intent is From Push:" + fromPush, null);
        // A push intent forces the load, so a notification for the page already shown still
        // reloads it.
        if (fromPush && this.webView != null) {
            isTopPage = true;
        }
        handleIntent(intent, fromPush);
    }

    /**
     * Deletes the WebView's "Web Data" store under the app data directory each time the activity
     * stops; any failure is logged and otherwise ignored.
     */
    @Override
    protected final void onStop() {
        super.onStop();
        try {
            File webDataDir = new File(getFilesDir().getParent() + "/app_webview/Web Data");
            deleteRecursively(webDataDir);
        } catch (Exception e) {
            Logger.error(null, e);
        }
    }

    /**
     * Runs only when a user token is stored; the token is sent in a TokenRegisterRequest whose
     * result goes to QcmLoginCallback with mode 0.
     */
    static void fetchNotice(WebActivity self) {
        String token = self.userState.getUserToken();

        if (!StringUtils.isEmpty(token)) {
            PlainHandler handler = new PlainHandler(self);
            ApiRequest req = new TokenRegisterRequest(
                    self.getApplicationContext(),
                    self.appBean.getCstNo(),
                    self.appBean.getUuid(),
                    token);   // passing token
            QcmLoginCallback callback = new QcmLoginCallback(
                    self, 0);
            req.setCallback(callback);

            handler.execute(new ApiRequest[] {req});
        }
    }

    /**
     * Depth-first delete: children first, then the file itself, stopping at the first failure. A
     * null or missing file counts as success.
     */
    private boolean deleteRecursively(File file) {
        if ((file == null) || (!file.exists())) return true;
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                if (!deleteRecursively(child)) return false;
            }
        }
        return file.delete();
    }

    /**
     * Returns the two QCM cookie URLs only when the launch intent has a URL and a parameter string
     * mentioning r-qcm_login_param or r-qcm_menu; otherwise the list is empty. For example, the
     * param "page=r-qcm_menu" yields both URLs, while "page=coupon" yields none.
     */
    private ArrayList<String> buildCookieUrls() {
        ArrayList<String> urls = new ArrayList<>();
        Intent intent = getIntent();
        if (StringUtils.isEmpty(intent.getStringExtra("jp.co.quaroro.scout.WEB_ACCESS_URL"))) {
            return urls;
        }
        if (intent.hasExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM")) {
            String accessParam = intent.getStringExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM");
            if (!StringUtils.isEmpty(accessParam))
                if ((accessParam.contains("r-qcm_login_param")) || (accessParam.contains("r-qcm_menu"))) {
                    urls.add(getString(R.string.qcm_cookie_url));
                    urls.add(getString(R.string.qcm_cookie_url2));
                }
        }
        return urls;
    }

    /**
     * Only the empty string clears the cookies: jwt-ssid and is-auto are rewritten with max-age=0
     * so they expire. Any other token sets jwt-ssid to that token and is-auto to 1. All cookies
     * are scoped to Path=/ and marked Secure.
     */
    final void setAuthCookies(CookieManager cookieManager, String token) {
        if (cookieManager == null) return;
        ArrayList<String> domain = buildCookieUrls();
        for (String url : domain) {
            String param;
            if ("".equals(token)) {
                cookieManager.setCookie(url, "jwt-ssid=;max-age=0;Path=/;Secure");
                param = "is-auto=;max-age=0;Path=/;Secure";
            } else {
                cookieManager.setCookie(url, "jwt-ssid=" + token + ";Path=/;Secure");
                param = "is-auto=1;Path=/;Secure";
            }
            cookieManager.setCookie(url, param);
        }
    }

    /**
     * Persists the used flag and badge value through the database helper.
     */
    private void saveBadge(int used, int badge) {
        this.userState.saveSanpouInfo(used, badge);
    }

    /**
     * First resets every tab to gray, then highlights one tab for four recognised page names. An
     * empty, null or unknown page leaves all tabs gray.
     */
    final void updateTabIcons(String page) {
        // Home icon
        ImageView iconHomeBlue = (ImageView) findViewById(R.id.ic_home_blue);
        ImageView iconHomeGray = (ImageView) findViewById(R.id.ic_home_gray);

        // Store icon
        ImageView iconStoreBlue = (ImageView) findViewById(R.id.ic_store_blue);
        ImageView iconStoreGray = (ImageView) findViewById(R.id.ic_store_gray);

        // QCM icon
        ImageView iconQcmBlue = (ImageView) findViewById(R.id.ic_qcm_blue);
        ImageView iconQcmGray = (ImageView) findViewById(R.id.ic_qcm_gray);

        // Member icon
        ImageView iconMemberBlue = (ImageView) findViewById(R.id.ic_member_blue);
        ImageView iconMemberGray = (ImageView) findViewById(R.id.ic_member_gray);

        // Favorite icon
        ImageView iconFavoriteBlue = (ImageView) findViewById(R.id.ic_favorite_blue);
        ImageView iconFavoriteGray = (ImageView) findViewById(R.id.ic_favorite_gray);

        // Coupon icon
        ImageView iconCouponBlue = (ImageView) findViewById(R.id.ic_coupon_blue);
        ImageView iconCouponGray = (ImageView) findViewById(R.id.ic_coupon_gray);

        iconHomeBlue.setVisibility(View.GONE);
        iconStoreBlue.setVisibility(View.GONE);
        iconQcmBlue.setVisibility(View.GONE);
        iconMemberBlue.setVisibility(View.GONE);
        iconFavoriteBlue.setVisibility(View.GONE);
        iconCouponBlue.setVisibility(View.GONE);

        iconHomeGray.setVisibility(View.VISIBLE);
        iconStoreGray.setVisibility(View.VISIBLE);
        iconQcmGray.setVisibility(View.VISIBLE);
        iconMemberGray.setVisibility(View.VISIBLE);
        iconFavoriteGray.setVisibility(View.VISIBLE);
        iconCouponGray.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(page) && page.equals("r-member_card")) {
            iconHomeBlue.setVisibility(View.GONE);
            iconStoreBlue.setVisibility(View.GONE);
            iconQcmBlue.setVisibility(View.GONE);
            iconMemberBlue.setVisibility(View.VISIBLE);
            iconFavoriteBlue.setVisibility(View.GONE);
            iconCouponBlue.setVisibility(View.GONE);

            iconHomeGray.setVisibility(View.VISIBLE);
            iconStoreGray.setVisibility(View.VISIBLE);
            iconQcmGray.setVisibility(View.VISIBLE);
            iconMemberGray.setVisibility(View.GONE);
            iconFavoriteGray.setVisibility(View.VISIBLE);
            iconCouponGray.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(page) && (
                page.equals("r-qcm_menu") || page.equals("r-qcm_login_param"))) {
            iconHomeBlue.setVisibility(View.GONE);
            iconStoreBlue.setVisibility(View.GONE);
            iconQcmBlue.setVisibility(View.VISIBLE);
            iconMemberBlue.setVisibility(View.GONE);
            iconFavoriteBlue.setVisibility(View.GONE);
            iconCouponBlue.setVisibility(View.GONE);

            iconHomeGray.setVisibility(View.VISIBLE);
            iconStoreGray.setVisibility(View.VISIBLE);
            iconQcmGray.setVisibility(View.GONE);
            iconMemberGray.setVisibility(View.VISIBLE);
            iconFavoriteGray.setVisibility(View.VISIBLE);
            iconCouponGray.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(page) && page.equals("r-shop_search")) {
            iconHomeBlue.setVisibility(View.GONE);
            iconStoreBlue.setVisibility(View.VISIBLE);
            iconQcmBlue.setVisibility(View.GONE);
            iconMemberBlue.setVisibility(View.GONE);
            iconFavoriteBlue.setVisibility(View.GONE);
            iconCouponBlue.setVisibility(View.GONE);

            iconHomeGray.setVisibility(View.VISIBLE);
            iconStoreGray.setVisibility(View.GONE);
            iconQcmGray.setVisibility(View.VISIBLE);
            iconMemberGray.setVisibility(View.VISIBLE);
            iconFavoriteGray.setVisibility(View.VISIBLE);
            iconCouponGray.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(page) && page.equals("coupon")) {
            iconHomeBlue.setVisibility(View.GONE);
            iconStoreBlue.setVisibility(View.GONE);
            iconQcmBlue.setVisibility(View.GONE);
            iconMemberBlue.setVisibility(View.GONE);
            iconFavoriteBlue.setVisibility(View.GONE);
            iconCouponBlue.setVisibility(View.VISIBLE);

            iconHomeGray.setVisibility(View.VISIBLE);
            iconStoreGray.setVisibility(View.VISIBLE);
            iconQcmGray.setVisibility(View.VISIBLE);
            iconMemberGray.setVisibility(View.VISIBLE);
            iconFavoriteGray.setVisibility(View.VISIBLE);
            iconCouponGray.setVisibility(View.GONE);
        }
        // Moves pendingUrl into savedPendingUrl and clears it, so the next call without a new
        // pending page shows every tab gray.
        savedPendingUrl = pendingUrl;
        pendingUrl = null;
    }

    // common back handling for the back key and the header back icon
    protected final void handleBackPress() {
        String currentUrl;
        // On the three QCM integration pages and the introduction page, none of the branches below
        // runs, so back does nothing. isBackPending then stays set until the next page change.
        if (isLoopDetected) {
            finish();
        } else if (!"qcm_integration_top".equals(this.currentPage) &&
                !"qcm_integration_policy".equals(this.currentPage) &&
                !"qcm_integration_signup".equals(this.currentPage) &&
                !"introduction".equals(currentPage)) {
            // Back from a first-time entry form does not use history; it loads the welcome page,
            // built as the base URL plus "?page=welcome".
            if ("first_entry_customer_input".equals(previousPage) ||
                    "first_entry_card_input".equals(previousPage) ||
                    "first_entry_ec_login_input".equals(previousPage) ||
                    "first_entry_update_login_input".equals(previousPage)) {
                String welcomeUrl = getString(R.string.web_url_base) + "?page=welcome";
                webView.loadUrl(welcomeUrl);
            } else if ("shopping".equals(previousPage)) {
                // Looks through history entries from the first up to, but not including, the last
                // for a QCM host. If one is found, back steps through history; otherwise the user
                // is returned to TopActivity.
                WebBackForwardList webHistory = webView.copyBackForwardList();
                boolean fromQcm = false;

                for (int i = 0; i < webHistory.getSize() - 1; i ++) {
                    WebHistoryItem item = webHistory.getItemAtIndex(i);
                    String url = item.getUrl();
                    if (url.contains(getString(R.string.qcm_host)) ||
                            url.contains(getString(R.string.qcm_host2))) {
                        fromQcm = true;
                        break;
                    }
                }

                if (fromQcm) {
                    webView.goBack();
                } else {
                    // Return-home pattern used throughout: if TopActivity is not active, start it
                    // and finish. Otherwise broadcast OTHER_THAN_TOP_FINISH locally, and this
                    // method does not finish the activity itself.
                    if (!Boolean.valueOf(ActivityStateTracker.isActive("TopActivity"))) {
                        startActivity(
                                new Intent(getApplication(),
                                        jp.co.quaroro.scout.activity.TopActivity.class));
                        finish();
                    } else {
                        Intent intent = new Intent();
                        intent.setAction("jp.co.quaroro.scout.OTHER_THAN_TOP_FINISH");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    }
                }
            } else if ("entry_customer_input".equals(previousPage) ||
                    "entry_card_input".equals(previousPage) ||
                    "entry_ec_login_input".equals(previousPage) ||
                    "logout".equals(previousPage) ||
                    "mysize".equals(previousPage) ||
                    "myshop".equals(previousPage)) {
                if (!Boolean.valueOf(ActivityStateTracker.isActive("TopActivity"))) {
                    startActivity(
                            new Intent(this.getApplication(),
                                    jp.co.quaroro.scout.activity.TopActivity.class));
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.setAction("jp.co.quaroro.scout.OTHER_THAN_TOP_FINISH");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }
            } else if ("entry_update_login_input".equals(previousPage) ||
                    "signup_member".equals(currentPage) ||
                    "signup_member_qcm".equals(currentPage)) {
                if (!Boolean.valueOf(ActivityStateTracker.isActive("TopActivity"))) {
                    startActivity(
                            new Intent(
                                    getApplication(),
                                    jp.co.quaroro.scout.activity.TopActivity.class));
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.setAction("jp.co.quaroro.scout.OTHER_THAN_TOP_FINISH");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }
            } else if ("members_card".equals(previousPage)) {
                if (!Boolean.valueOf(ActivityStateTracker.isActive("TopActivity"))) {
                    startActivity(new Intent(
                            getApplication(),
                            jp.co.quaroro.scout.activity.TopActivity.class));
                }
                finish();
            } else  {
                // On detail pages, a push launch returns home. Otherwise message_de posts
                // CouponTabRunnable and coupon_de posts QcmMenuTabRunnable, both with mode 1,
                // instead of using history.
                if ("message_de".equals(currentPage)) {
                    if (this.fromPush) {
                        if (!Boolean.valueOf(ActivityStateTracker.isActive("TopActivity"))) {
                            startActivity(
                                    new Intent(
                                            getApplication(),
                                        jp.co.quaroro.scout.activity.TopActivity.class));
                            finish();
                        } else {
                            Intent intent = new Intent();
                            intent.setAction("jp.co.quaroro.scout.OTHER_THAN_TOP_FINISH");
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                        }
                    } else {
                        webView.post(new CouponTabRunnable(this, 1));
                    }
                    return;
                } else if ("coupon_de".equals(currentPage)) {
                    if (this.fromPush) {
                        if (!Boolean.valueOf(ActivityStateTracker.isActive("TopActivity"))) {
                            startActivity(
                                    new Intent(
                                            getApplication(),
                                        jp.co.quaroro.scout.activity.TopActivity.class));
                            finish();
                        } else {
                            Intent intent = new Intent();
                            intent.setAction("jp.co.quaroro.scout.OTHER_THAN_TOP_FINISH");
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                        }
                    } else {
                        webView.post(new QcmMenuTabRunnable(this, 1));
                    }
                    return;
                } else if ("mystaff_notify".equals(previousPage)) {
                    if (!Boolean.valueOf(ActivityStateTracker.isActive("TopActivity"))) {
                        startActivity(
                                new Intent(
                                        getApplication(),
                                        jp.co.quaroro.scout.activity.TopActivity.class));
                        finish();
                    } else {
                        Intent intent = new Intent();
                        intent.setAction("jp.co.quaroro.scout.OTHER_THAN_TOP_FINISH");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    }
                    return;
                }

                // A null URL, the order page, or any URL under the coupon top prefix simply
                // finishes. The card and coupon URLs fall to the final else branch, which also
                // finishes.
                currentUrl = webView.getUrl();
                if (currentUrl == null) {
                    finish();
                    return;
                } else if (currentUrl.equals(getString(R.string.shop_order_url))) {
                    finish();
                    return;
                } else if (currentUrl.startsWith(getString(R.string.t_coupon_top_url))) {
                    finish();
                    return;
                } else if (!currentUrl.equals(getString(R.string.mt_card_url)) &&
                        !currentUrl.equals(getString(R.string.t_coupon_url)) &&
                        !currentUrl.equals(getString(R.string.t_coupon_url2))) {
                    // The barcode usage page, or any page while BarcodeScanActivity is active,
                    // finishes when there is no history to go back to.
                    if ("barcode_scan_usage".equals(currentPage) && !webView.canGoBack()) {
                        finish();
                        return;
                    }

                    if (ActivityStateTracker.isActive("BarcodeScanActivity") &&
                            !webView.canGoBack()) {
                        finish();
                        return;
                    }

                    // If the previous history entry is a redirect URL, going back would re-enter
                    // the redirect, so the user is sent home instead.
                    if (webView.canGoBack()) {
                        WebBackForwardList webHistory = webView.copyBackForwardList();
                        WebHistoryItem item = webHistory.getItemAtIndex(
                                webHistory.getCurrentIndex() - 1);
                        if (item.getUrl().startsWith(getString(R.string.redirect_url_base))) {
                            if (!Boolean.valueOf(ActivityStateTracker.isActive("TopActivity"))) {
                                startActivity(new Intent(
                                        this.getApplication(),
                                        jp.co.quaroro.scout.activity.TopActivity.class));
                                finish();
                            } else {
                                Intent intent = new Intent();
                                intent.setAction("jp.co.quaroro.scout.OTHER_THAN_TOP_FINISH");
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                            }
                            return;
                        }
                    }

                    // Only the exact shop search URL returns home; longer URLs with that prefix
                    // just clear the guards and continue to normal back handling.
                    if (currentUrl.equals(getString(R.string.shop_search_url))) {
                        isBackPending = false;
                        busy = false;

                        if (!Boolean.valueOf(ActivityStateTracker.isActive("TopActivity"))) {
                            startActivity(new Intent(
                                    getApplication(),
                                    jp.co.quaroro.scout.activity.TopActivity.class));
                            finish();
                        } else {
                            Intent intent = new Intent();
                            intent.setAction("jp.co.quaroro.scout.OTHER_THAN_TOP_FINISH");
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                        }
                        return;
                    } else if (currentUrl.startsWith(getString(R.string.shop_search_url))) {
                        isBackPending = false;
                        busy = false;
                    }

                    // For page state 4, markFinished runs and back still steps through history
                    // when possible. Otherwise, with no history, a TopActivity that is not active
                    // is started and this activity finishes. If TopActivity is active, a non-cloud
                    // launch only broadcasts and stays, while a cloud-page launch finishes.
                    int pageState = this.getPageState();
                    if (4 == pageState) {
                        markFinished();
                        if (!webView.canGoBack()) return;
                    } else if (!webView.canGoBack()) {
                        if (!Boolean.valueOf(ActivityStateTracker.isActive("TopActivity"))) {
                            startActivity(new Intent(
                                getApplication(),
                                jp.co.quaroro.scout.activity.TopActivity.class));
                        } else {
                            if (!fromCloudPage) {
                                Intent intent = new Intent();
                                intent.setAction(
                                    "jp.co.quaroro.scout.OTHER_THAN_TOP_FINISH");
                                LocalBroadcastManager.getInstance(
                                        this.getApplicationContext()
                                ).sendBroadcast(intent);
                                return;
                            }
                        }
                        finish();
                        return;
                    }
                    webView.goBack();
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * Clears stored QCM data and expires the auth cookies by passing the empty token. Only the
     * URLs from buildCookieUrls are affected.
     */
    public final void clearSession() {
        this.userState.resetQcmInfo();
        CookieManager cookieManager = CookieManager.getInstance();

        setAuthCookies(cookieManager, "");
        cookieManager.flush();
        logCookies(cookieManager);
    }

    @Override
    public final void onDialogShown() {
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Handles back on key-up only. The synchronized check-and-set makes a second press while
        // isBackPending or isDialogBusy is set a consumed no-op.
        if ((event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK) ){
            if (isBackBlocked()) return true;
            synchronized (this) {
                if (!isBackPending && !isDialogBusy) {
                    isBackPending = true;
                } else {
                    return true;
                }
            }
            handleBackPress();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final void onDialogDismissed(ErrorDialogType type) {
        View progress = findViewById(R.id.custom_progress);
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }

        isBackPending = false;
        isDialogBusy = false;
        if (this.webView != null) {
            String callback = StringUtils.buildJsCall("closedDialog");
            webView.loadUrl(callback);
        }
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected final void onPause() {
        super.onPause();
        if (this.isMemberDialogShown) {
            this.isMemberDialogShown = false;
            this.memberDialog.dismiss();
        }

        if (this.isBrightnessChanged) {
            WindowManager.LayoutParams windowManager = getWindow().getAttributes();
            windowManager.screenBrightness = this.savedBrightness;
            getWindow().setAttributes(windowManager);
            this.isBrightnessChanged = false;
        }
    }

    @Override
    protected final void onRestart() {
        super.onRestart();
    }

    @Override
    protected final void onResume() {
        super.onResume();
        if ("stamp".equals(this.currentPage)) {
            this.webView.reload();
        }

        if ("signup_member".equals(this.currentPage) ||
                "signup_member_qcm".equals(this.currentPage) ||
                "signup_aocard_chk".equals(this.currentPage) ||
                "signup_aocard_member".equals(this.currentPage) ||
                "mysize".equals(this.previousPage) ||
                "myshop".equals(this.previousPage) ||
                "entry_update_login_input".equals(this.previousPage) ||
                "entry_update_login_confirm".equals(this.previousPage) ||
                "entry_update_login_complete".equals(this.previousPage)) {
            setHeaderVisible(true);
            setFooterVisible(false);
        }

        if ("coupon".equals(this.currentPage) || "stamp".equals(this.currentPage)) {
            setHeaderVisible(true);
            setFooterVisible(true);
        }

        if ("coupon_de".equals(this.currentPage) && !layoutApplied) {
            setHeaderVisible(true);
            setFooterVisible(true);
        }

        if (lastLoadedUrl != null && (
                lastLoadedUrl.startsWith(getString(R.string.t_coupon_top)) ||
                        lastLoadedUrl.startsWith(getString(R.string.tpoint_login_url)) ||
                        lastLoadedUrl.startsWith(getString(R.string.mt_card_url)) ||
                        lastLoadedUrl.startsWith(getString(R.string.onlinestore_url)) ||
                        lastLoadedUrl.startsWith(getString(R.string.stg_onlinestore_url)) ||
                        lastLoadedUrl.contains(getString(R.string.qcm_host)))) {
            setHeaderVisible(true);
            setFooterVisible(false);
        }

        // Saves the window brightness once per raise cycle and sets it to 1.0 (full) only when the
        // last loaded URL is exactly the card URL; onPause restores the saved value.
        if (!this.isBrightnessChanged) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            savedBrightness = lp.screenBrightness;
            if (lastLoadedUrl != null && lastLoadedUrl.equals(getString(R.string.mt_card_url))) {
                this.isBrightnessChanged = true;
                lp.screenBrightness = 1.0f;
                getWindow().setAttributes(lp);
            }
        }
    }

    @Override
    protected final void onPageReady(int resId) {
        if (resId == R.id.header_back_icon) {
            handleBackPress();
        } else if (resId == R.id.header_close_icon) {
            if (!Boolean.valueOf(ActivityStateTracker.isActive("TopActivity"))) {
                startActivity(
                        new Intent(this.getApplication(),
                                jp.co.quaroro.scout.activity.TopActivity.class)
                );
                finish();
            } else {
                Intent intent = new Intent();
                intent.setAction("jp.co.quaroro.scout.OTHER_THAN_TOP_FINISH");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }
        }
    }
}
