/*
 * Forwards callbacks from page loading, the JavaScript bridge, a Picasso image load and a network
 * response to the activity stored in `activity`. Each method casts that object to `WebActivity`,
 * `TransparentWebActivity` or `TopActivity`, depending on the callback. `onPageLoading` resets the
 * per-page flags, sets the header and footer, records analytics events and rebinds the scroll
 * listener. `onPageLoaded` then stops the spinners, shows the web view again and applies
 * URL-specific brightness, permission and header rules. `onLoadError` and `onTooManyRedirects`
 * steer that cycle through the shared `isReloading`, `isLoadComplete` and `isTopPage` flags.
 * Several interface methods have empty bodies.
 */
package jp.co.quaroro.scout.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import io.repro.android.Repro;

import app.dialog.ErrorDialogType;
import listener.JsEventListener;
import listener.PageListener;
import app.network.ResponseCallback;
import com.squareup.picasso.Callback;
import app.support2.CryptoHelper;
import util.Logger;
import jp.co.quaroro.scout.R;
import jp.co.quaroro.scout.bean.SanpouInviteStaffResultBean;

/**
 * Because every method casts `activity` to a concrete activity type, the object passed in must
 * match the cast used by each callback that actually fires, or that call throws
 * `ClassCastException`.
 */
final class WebCallbackHandler implements ResponseCallback, Callback, JsEventListener, PageListener {
    /**
     * Held as a plain `Object` and cast inside each method, so one handler type can serve
     * different activities.
     */
    final Object activity;
    /**
     * The listener currently registered on the swipe-refresh view's `ViewTreeObserver`, kept so
     * the next `onPageLoading` can remove it before adding a new one.
     */
    private CouponScrollListener scrollListener;

    public WebCallbackHandler(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void getMessReadInfo(int count) {
    }

    /**
     * Clears the page-state fields first so flags from the previous page, such as `isLoadComplete`
     * set by a `QCM_MENTE` error, cannot affect the page now loading.
     */
    @Override
    public final void onPageLoading(String url) {
        ((WebActivity) this.activity).isReloading = false;
        ((WebActivity) this.activity).isLoadComplete = false;
        ((WebActivity) this.activity).previousPage = null;
        ((WebActivity) this.activity).lastLoadedUrl = null;
        // The title stays blank until `onTitleChanged` supplies a new one; the null check allows a
        // layout without this view.
        TextView textView = (TextView) ((WebActivity) this.activity).findViewById(R.id.header_center_text);
        if (textView != null) {
            textView.setText("");
        }
        // These are prefix checks, so any URL under either the procedures or the login address
        // reports the page name `tpoint_procedures`.
        if (url.startsWith(((WebActivity) this.activity).getString(R.string.tpoint_procedures_url)) || url.startsWith(((WebActivity) this.activity).getString(R.string.tpoint_login_url))) {
            ((WebActivity) this.activity).onPageChanged("tpoint_procedures");
        }
        // The staging and production store prefixes get the same layout: header shown, footer
        // hidden.
        if (url.startsWith(((WebActivity) this.activity).getString(R.string.stg_onlinestore_url)) || url.startsWith(((WebActivity) this.activity).getString(R.string.onlinestore_url))) {
            ((WebActivity) this.activity).setHeaderVisible(true);
            ((WebActivity) this.activity).setFooterVisible(false);
        }
        // Both member login prefixes use the same header-on, footer-off layout as the store pages.
        if (url.startsWith(((WebActivity) this.activity).getString(R.string.member_login_point_url)) || url.startsWith(((WebActivity) this.activity).getString(R.string.member_login_none_url))) {
            ((WebActivity) this.activity).setHeaderVisible(true);
            ((WebActivity) this.activity).setFooterVisible(false);
        }
        // The fixed path is matched with `contains`, so the event is sent whatever host serves it;
        // the event name comes from string resources.
        if (url.contains("/tm/pc/nap/STKIp1001000.do")) {
            Repro.track(((WebActivity) this.activity).getResources().getString(R.string.repro_T_card_cooperation_Use_procedure));
        }
        if (url.contains("/o2o-cus/tpoint/?page=tpoint_complate")) {
            Repro.track(((WebActivity) this.activity).getResources().getString(R.string.repro_T_card_cooperation_completed));
        }
        // Each QCM page match sends its own Repro event, and a URL matching both the login and the
        // menu strings would send both.
        if (url.contains(((WebActivity) this.activity).getString(R.string.qcm_page_login))) {
            Repro.track(((WebActivity) this.activity).getResources().getString(R.string.repro_qcm_login));
        }
        if (url.contains(((WebActivity) this.activity).getString(R.string.qcm_page_menu))) {
            Repro.track(((WebActivity) this.activity).getResources().getString(R.string.repro_qcm_menu));
        }
        // Pull-to-refresh is only enabled on the coupon page. On every other page it is disabled
        // and any running refresh is stopped.
        if (CouponScrollListener.isCouponPage(url)) {
            ((WebActivity) this.activity).swipeRefresh.setEnabled(true);
        } else {
            ((WebActivity) this.activity).swipeRefresh.setEnabled(false);
            ((WebActivity) this.activity).swipeRefresh.setRefreshing(false);
        }
        // `previousPage` was nulled at the top of this method, so it keeps `mystaff_notify` only
        // while the information page is the one loading.
        if (url.contains(((WebActivity) this.activity).getString(R.string.sanpou_information_url))) {
            ((WebActivity) this.activity).previousPage = "mystaff_notify";
        }
        // Fetched fresh on each load, because a view's `ViewTreeObserver` can be replaced and an
        // old reference may no longer be alive.
        ViewTreeObserver viewTreeObserver = ((WebActivity) this.activity).swipeRefresh.getViewTreeObserver();
        // The previous page's scroll listener is replaced by one bound to this URL.
        viewTreeObserver.removeOnScrollChangedListener(this.scrollListener);
        // The new listener receives this handler and the URL being loaded, so its scroll handling
        // is tied to this page.
        this.scrollListener = new CouponScrollListener(this, url);
        viewTreeObserver.addOnScrollChangedListener(this.scrollListener);
    }

    /**
     * The spinner, busy flag and refresh indicator are cleared first, so they stop even when a
     * later branch starts another load.
     */
    @Override
    public final void onPageLoaded(String url) {
        // Logs the finished URL through the app's `Logger`.
        Logger.debug(url, null);
        ((WebActivity) this.activity).busy = false;
        ((WebActivity) this.activity).hideProgress();
        ((WebActivity) this.activity).swipeRefresh.setRefreshing(false);
        ((WebActivity) this.activity).lastLoadedUrl = url;
        // onLoadError hides the view and sets isReloading, so a page that finishes after an error
        // stays hidden until the next onPageLoading clears the flag.
        if (((WebActivity) this.activity).webView.getVisibility() == View.INVISIBLE && !((WebActivity) this.activity).isReloading) {
            ((WebActivity) this.activity).webView.setVisibility(View.VISIBLE);
        }
        // `onTooManyRedirects` sets `isTopPage` before loading the login redirect. Clearing
        // history once that page finishes leaves nothing to go back to, and resetting the flag
        // limits this to one load.
        if (((WebActivity) this.activity).isTopPage && ((WebActivity) this.activity).webView != null) {
            ((WebActivity) this.activity).webView.clearHistory();
            ((WebActivity) this.activity).isTopPage = false;
        }
        // Any page outside `web_url_base` drops `currentPage`.
        if (!url.contains(((WebActivity) this.activity).getString(R.string.web_url_base))) {
            ((WebActivity) this.activity).currentPage = null;
        }
        // Exact match on the card URL. Example: opening the card page sets brightness to 1.0 and
        // raises the flag. The next other page restores `savedBrightness` and lowers the flag, and
        // later pages leave brightness untouched.
        if (url.equals(((WebActivity) this.activity).getString(R.string.mt_card_url))) {
            ((WebActivity) this.activity).isBrightnessChanged = true;
            WindowManager.LayoutParams layoutParamsAttributes = ((WebActivity) this.activity).getWindow().getAttributes();
            layoutParamsAttributes.screenBrightness = 1.0f;
            ((WebActivity) this.activity).getWindow().setAttributes(layoutParamsAttributes);
        } else if (((WebActivity) this.activity).isBrightnessChanged) {
            WindowManager.LayoutParams layoutParamsAttributes2 = ((WebActivity) this.activity).getWindow().getAttributes();
            layoutParamsAttributes2.screenBrightness = ((WebActivity) this.activity).savedBrightness;
            ((WebActivity) this.activity).getWindow().setAttributes(layoutParamsAttributes2);
            ((WebActivity) this.activity).isBrightnessChanged = false;
        }
        if (url.startsWith(((WebActivity) this.activity).getString(R.string.shop_search_url))) {
            WebActivity webActivity = (WebActivity) this.activity;
            // The request uses request code 1 and is asked again on every shop search load while
            // the permission is not granted.
            if (ContextCompat.checkSelfPermission(webActivity, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(webActivity, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 1);
            }
        }
        // Reaching the shop completion prefix records a stamp, using the customer number and UUID
        // from `appBean`.
        if (url.startsWith(((WebActivity) this.activity).getString(R.string.shop_complete_url))) {
            CryptoHelper.trackStamp(((WebActivity) this.activity).getApplicationContext(), ((WebActivity) this.activity).appBean.getCstNo(), ((WebActivity) this.activity).appBean.getUuid());
        }
        // A cart page load sends the cart-view Repro event.
        if (url.startsWith(((WebActivity) this.activity).getString(R.string.shop_cart_url))) {
            Repro.track(((WebActivity) this.activity).getResources().getString(R.string.repro_cart_view));
        }
        // Both header views are used below without checks, so the layout must contain them.
        LinearLayout linearLayout = (LinearLayout) ((WebActivity) this.activity).findViewById(R.id.header_web_left_layout);
        ImageView imageView = (ImageView) ((WebActivity) this.activity).findViewById(R.id.header_back_icon);
        // Either QCM host counts, because the match is a substring test against both host strings.
        if (url.contains(((WebActivity) this.activity).getString(R.string.qcm_host)) || url.contains(((WebActivity) this.activity).getString(R.string.qcm_host2))) {
            // INVISIBLE keeps the left header layout's space, while GONE removes the back icon
            // entirely.
            linearLayout.setVisibility(View.INVISIBLE);
            imageView.setVisibility(View.GONE);
            ((WebActivity) this.activity).setFooterVisible(false);
            // isLoadComplete is only true here when onLoadError(QCM_MENTE) ran after this page
            // started, because onPageLoading resets it to false.
            if (((WebActivity) this.activity).isLoadComplete) {
                ((WebActivity) this.activity).webView.loadUrl(((WebActivity) this.activity).getString(R.string.web_url_base) + "?page=qcm_mente");
            }
        } else {
            // Non-QCM pages restore both header views; the footer is left as earlier steps set it.
            linearLayout.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
        }
        ((WebActivity) this.activity).hideProgress();
        ((WebActivity) this.activity).hideProgress();
        // Injects script that binds the agree button's click to the `ClickTerm.clickTermOnTop`
        // bridge call. It relies on the page defining jQuery's `$`.
        if (url.contains("qcm_integration_policy")) {
            ((WebActivity) this.activity).webView.loadUrl("javascript:(function() { $(\".btn.btn_both.agree_btn.ui-link\").click(function() {ClickTerm.clickTermOnTop();});})()");
        }
        // Either Sanpou page marks the feature as accessed in `appBean`.
        if (url.contains(((WebActivity) this.activity).getString(R.string.sanpou_information_url)) || url.contains(((WebActivity) this.activity).getString(R.string.sanpou_mystaff_detail_url))) {
            ((WebActivity) this.activity).appBean.setSanpouAccessed(true);
        }
    }

    @Override
    public final void ctrlHeaderFooter() {
    }

    @Override
    public final void onSuccess() {
    }

    /**
     * Posts the change through `runOnUiThread`, so the view update runs on the main thread
     * whichever thread calls this.
     */
    @Override
    public final void setIndicator(boolean visible) {
        ((TransparentWebActivity) this.activity).runOnUiThread(new VisibilityRunnable(this, visible, 0));
    }

    @Override
    public final void onLoginDate(final String loginDate, final String token) {
    }

    /**
     * The page name is not used; only a `DeferredActionRunnable` with the value 2 is queued on the
     * UI thread.
     */
    @Override
    public final void sendDispPageName(String pageName) {
        ((TransparentWebActivity) this.activity).runOnUiThread(new DeferredActionRunnable(this, 2));
    }

    @Override
    public final void sendPageName(String pageName) {
    }

    @Override
    public final void setMessReadInfo(String seqList) {
    }

    @Override
    public final void showAlertDialog(String message) {
    }

    @Override
    public final void getStampAnimation() {
    }

    @Override
    public final void getStampAnimationKind() {
    }

    @Override
    public final void showInfoDialog(ErrorDialogType type) {
    }

    @Override
    public final void setQcmToken(String jwt) {
    }

    @Override
    public final void sendEncAppId(String encAppId) {
    }

    /**
     * Handles a redirect loop. The first two loops below read the `jwt-ssid` cookie for each QCM
     * host. With no stored token, it clears session cookies if either cookie exists and reports a
     * network error. With a token, it resets the session and reloads the login redirect as a new
     * top page.
     */
    @Override
    public final void onTooManyRedirects() {
        Logger.debug("onQcmRedirectLoop!!", null);
        String qcmToken = ((WebActivity) this.activity).userState.getQcmToken();
        // the token itself is not written to the log
        Logger.debug("qcmToken:" + (qcmToken == null || qcmToken.isEmpty() ? "(empty)" : "(set)"), null);
        CookieManager cookieManager = CookieManager.getInstance();
        String qcmSsid = "";
        // `getCookie` returns pairs joined by semicolons, so each piece is trimmed before the
        // prefix test. Example: "a=1; jwt-ssid=xyz" yields "xyz". If no piece matches, the value
        // stays empty.
        String cookie = cookieManager.getCookie(((WebActivity) this.activity).getString(R.string.qcm_host));
        if (cookie != null) {
            for (String str : cookie.split(";")) {
                String trimmed = str.trim();
                if (trimmed.startsWith("jwt-ssid=")) {
                    qcmSsid = trimmed.replace("jwt-ssid=", "");
                    break;
                }
            }
        }
        // The same scan repeated for the second QCM host, with its own result.
        String qcmSsid2 = "";
        String cookie2 = cookieManager.getCookie(((WebActivity) this.activity).getString(R.string.qcm_host2));
        if (cookie2 != null) {
            for (String str2 : cookie2.split(";")) {
                String trimmed2 = str2.trim();
                if (trimmed2.startsWith("jwt-ssid=")) {
                    qcmSsid2 = trimmed2.replace("jwt-ssid=", "");
                    break;
                }
            }
        }
        // An empty token selects the error path. The cookie values only decide whether cookies are
        // cleared here.
        if (qcmToken.equals("")) {
            Logger.debug("error:qcm_logout has not token!", null);
            if (!qcmSsid.equals("")) {
                // `removeSessionCookies(null)` removes every session cookie, not just this host's.
                // `flush` writes the change to storage. If both hosts had the cookie, this runs
                // twice.
                cookieManager.removeSessionCookies(null);
                cookieManager.flush();
            }
            if (!qcmSsid2.equals("")) {
                cookieManager.removeSessionCookies(null);
                cookieManager.flush();
            }
            // Goes through `onLoadError`, so the web view is hidden and `isReloading` is set
            // before the dialog appears.
            onLoadError(ErrorDialogType.NW_CONNECT);
        } else {
            ((WebActivity) this.activity).clearSession();
            ((WebActivity) this.activity).isLoopDetected = true;
            // Cookies are cleared after `clearSession` and before the new load, so the login
            // redirect starts without the session that looped.
            cookieManager.removeSessionCookies(null);
            cookieManager.flush();
            ((WebActivity) this.activity).isTopPage = true;
            // `isTopPage` was set just above, so when this page finishes, `onPageLoaded` clears
            // the history that led into the loop.
            String openUrl = ((WebActivity) this.activity).getString(R.string.redirect_url_base) + "?page=r-qcm_login_param";
            ((WebActivity) this.activity).webView.loadUrl(openUrl);
        }
    }

    @Override
    public final void openCouponPage() {
    }

    @Override
    public final void notifyUsedStampCoupon() {
    }

    @Override
    public final void openOnlineStore(String cpnCnt) {
    }

    @Override
    public final void openOnlineStoreAppCoupon(String ecCpnCode) {
    }

    @Override
    public final void callYouTubeApp(String appUrl, String webUrl) {
    }

    @Override
    public final void openDPointApp() {
    }

    @Override
    public final void resetQcmIcon() {
    }

    @Override
    public final void changeQcmIcon() {
    }

    @Override
    public final void startBarcodeScan() {
    }

    @Override
    public final void onQcmLoginInfo(String number, String birth, String memberType) {
    }

    @Override
    public final void getEncAppId() {
    }

    @Override
    public final void goStampCpn() {
    }

    /**
     * Picasso's failure callback; it only logs.
     */
    @Override
    public final void onError() {
        Log.v("Picasso", "Could not fetch image");
    }

    @Override
    public final void getToken() {
    }

    @Override
    public final void getThemeColor() {
    }

    /**
     * The result code is ignored and `data` is cast to the invite result. When the bean is
     * present, its access token is saved whether or not the invite succeeded. An `inviteResult` of
     * "0" takes the success path; null data or any other value takes the failure path.
     */
    @Override
    public final void onResponse(int result, Object data) {
        boolean inviteSucceeded = false;
        SanpouInviteStaffResultBean sanpouInviteStaffResultBean = (SanpouInviteStaffResultBean) data;
        ErrorDialogType errorDialogType = ErrorDialogType.SANPOU_INVITE_ERROR;
        if (sanpouInviteStaffResultBean != null) {
            ((TopActivity) this.activity).userStore.saveUserAuth(((TopActivity) this.activity).appBean.getCstNo(), sanpouInviteStaffResultBean.getAccessToken(), sanpouInviteStaffResultBean.getExpirationDate());
            if (sanpouInviteStaffResultBean.getInviteResult() != null) {
                // A null `inviteResult` leaves `inviteSucceeded` false. Any string other than
                // exactly "0", such as "1", counts as failure.
                inviteSucceeded = sanpouInviteStaffResultBean.getInviteResult().equals("0");
            }
        }
        // On success the staff entry is cleared, the status reset to 0 and the menu refreshed
        // before the OK dialog; the return skips the failure steps.
        if (inviteSucceeded) {
            ((TopActivity) this.activity).userStore.updateSanpouStaff(null);
            ((TopActivity) this.activity).userStore.updateSanpouStatus(0);
            ((TopActivity) this.activity).updateSanpouStaffMenu();
            TopActivity topActivity = (TopActivity) this.activity;
            topActivity.errorDialog.show(ErrorDialogType.SANPOU_INVITE_OK, topActivity.getSafeFragmentManager());
            return;
        }
        ((TopActivity) this.activity).userStore.updateSanpouStatus(0);
        // Only the failure path records today's date, after the status is reset to 0 in both
        // paths.
        TopActivity.saveTodayDate((TopActivity) this.activity);
        TopActivity topActivity2 = (TopActivity) this.activity;
        topActivity2.errorDialog.show(errorDialogType, topActivity2.getSafeFragmentManager());
    }

    @Override
    public final boolean isRegistValid(String state, String birth, String gender, String theme) {
        // Returns false for every input.
        return false;
    }

    @Override
    public final void sendAppVersion() {
    }

    @Override
    public final void openMobileTCard() {
    }

    @Override
    public final void exitStampCpn() {
    }

    @Override
    public final void onRegistDone() {
        // Records a stamp on registration completion with the same customer number and UUID as the
        // shop completion page.
        CryptoHelper.trackStamp(((TransparentWebActivity) this.activity).getApplicationContext(), ((TransparentWebActivity) this.activity).appBean.getCstNo(), ((TransparentWebActivity) this.activity).appBean.getUuid());
    }

    @Override
    public final String getUuid() {
        // Reads the UUID directly from `appBean`.
        return ((TransparentWebActivity) this.activity).appBean.getUuid();
    }

    @Override
    public final void callBrowserApp(String url) {
    }

    @Override
    public final void closeStampCard() {
        ((TransparentWebActivity) this.activity).finish();
    }

    @Override
    public final void onTitleChanged(String title) {
        ((WebActivity) this.activity).setHeaderTitle(title);
    }

    @Override
    public final void getAppUserColor() {
        // The "design" key is only read when present, otherwise default_theme is used.
        SharedPreferences sharedPreferences = ((TransparentWebActivity) this.activity).getSharedPreferences("scout_pref", Context.MODE_PRIVATE);
        int integer = ((TransparentWebActivity) this.activity).getResources().getInteger(R.integer.default_theme);
        if (sharedPreferences.contains("design")) {
            integer = sharedPreferences.getInt("design", integer);
        }
        // Only the upper bound is checked. Example: with `theme_count` 5, a stored 7 becomes
        // `default_theme`, while a stored 5 is kept.
        if (integer > ((TransparentWebActivity) this.activity).getResources().getInteger(R.integer.theme_count)) {
            integer = ((TransparentWebActivity) this.activity).getResources().getInteger(R.integer.default_theme);
        }
        ((TransparentWebActivity) this.activity).webView.post(new UserColorRunnable(this, integer));
    }

    @Override
    public final void openQcmApp() {
    }

    @Override
    public final void getAppId() {
    }

    @Override
    public final void getAppUserGender() {
    }

    @Override
    public final void callAppExit() {
    }

    @Override
    public final void getLoginStatus() {
    }

    @Override
    public final void getTPointStatus() {
    }

    @Override
    public final void onBlankPage() {
        // Clears the header title the same way `onPageLoading` does.
        TextView textView = (TextView) ((WebActivity) this.activity).findViewById(R.id.header_center_text);
        if (textView != null) {
            textView.setText("");
        }
    }

    @Override
    public final void setScreenBrightness() {
    }

    @Override
    public final void callOldAppId(String appId) {
    }

    @Override
    public final void onLogoutDate(String logoutDate) {
    }

    @Override
    public final void getTCpnNewCnt() {
    }

    @Override
    public final void closeWebView() {
    }

    @Override
    public final void showErrorDialog(ErrorDialogType type) {
        // The stamp is marked failed before the dialog opens. This dialog uses
        // `getSupportFragmentManager`, not `getSafeFragmentManager`.
        TransparentWebActivity.markStampFailed((TransparentWebActivity) this.activity);
        ((TransparentWebActivity) this.activity).errorDialog.show(type, ((TransparentWebActivity) this.activity).getSupportFragmentManager());
    }

    @Override
    public final void onLoadError(ErrorDialogType type) {
        // Maintenance shows no dialog here. It hides the view and raises `isLoadComplete`, so the
        // next `onPageLoaded` for a QCM host loads the `qcm_mente` page.
        if (type == ErrorDialogType.QCM_MENTE) {
            ((WebActivity) this.activity).isReloading = true;
            ((WebActivity) this.activity).webView.setVisibility(View.INVISIBLE);
            ((WebActivity) this.activity).isLoadComplete = true;
            // Returning early also skips `hideProgress`; `onPageLoaded` hides the progress when
            // the page finishes.
            return;
        }
        // A network error also hides the web view and sets isReloading, so onPageLoaded does not
        // reveal a failed page.
        if (type == ErrorDialogType.NW_CONNECT) {
            ((WebActivity) this.activity).isReloading = true;
            ((WebActivity) this.activity).webView.setVisibility(View.INVISIBLE);
        }
        ((WebActivity) this.activity).dialogManager.show(type, ((WebActivity) this.activity).getSafeFragmentManager());
        ((WebActivity) this.activity).hideProgress();
    }

    @Override
    public final void disableAppId() {
    }

    @Override
    public final void gotoHome() {
    }

    @Override
    public final void sendGaTrackView() {
    }

    @Override
    public final void gotoBack() {
    }
}
