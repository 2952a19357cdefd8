/*
 * Bridges a tab page's JavaScript calls to the hosting WebFragment. Dialog calls go through a new
 * DialogManager, but only while the fragment is attached. setIndicator toggles the fragment's
 * progress bar. startBarcodeScan, callYouTubeApp and callBrowserApp start activities from the
 * fragment's context, and gotoBack steps back in the WebView's history. isRegistValid always
 * answers false, and the remaining calls are empty.
 */
package app.web;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.dialog.ErrorDialogType;
import dialog.DialogManager;
import jp.co.quaroro.scout.activity.BarcodeScanActivity;
import listener.JsEventListener;

/**
 * JavaScript calls of a home tab page. The tab shows dialogs, the progress bar, the scanner and
 * outside apps; registration is not done here (isRegistValid is false).
 */
final class WebJsEventListener implements JsEventListener {
    final WebFragment fragment;

    WebJsEventListener(WebFragment webFragment) {
        this.fragment = webFragment;
    }

    /**
     * A new DialogManager for each call. isAdded skips the call while the fragment is detached;
     * DialogManager itself also ignores a null or state-saved manager.
     */
    private void showDialog(ErrorDialogType type) {
        if (this.fragment.isAdded()) {
            new DialogManager().show(type, this.fragment.getFragmentManager());
        }
    }

    @Override
    public final void showErrorDialog(ErrorDialogType type) {
        showDialog(type);
    }

    @Override
    public final void showInfoDialog(ErrorDialogType type) {
        // Info dialogs take the same path as errors: the ErrorDialogType's title and message with
        // one OK button.
        showDialog(type);
    }

    @Override
    public final void setIndicator(boolean show) {
        if (this.fragment.progressBar != null) {
            // GONE rather than INVISIBLE, so the hidden bar takes no space.
            this.fragment.progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final String getUuid() {
        // The fragment's appBean must be set before the page calls this.
        return this.fragment.appBean.getUuid();
    }

    @Override
    public final void startBarcodeScan() {
        // Started with startActivity, so no scan result comes back through this listener.
        this.fragment.context.startActivity(new Intent(this.fragment.context, BarcodeScanActivity.class));
    }

    @Override
    public final void showAlertDialog(String message) {
        if (this.fragment.isAdded()) {
            new DialogManager().showMessage(message, this.fragment.getFragmentManager());
        }
    }

    @Override
    public final void gotoBack() {
        // Does nothing when the WebView has no history, so this call never leaves the first page.
        if (this.fragment.webView != null && this.fragment.webView.canGoBack()) {
            this.fragment.webView.goBack();
        }
    }

    @Override
    public final void callYouTubeApp(String appUrl, String webUrl) {
        // Only appUrl is used and webUrl is ignored, so an installed app must handle appUrl.
        this.fragment.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)));
    }

    @Override
    public final boolean isRegistValid(String state, String birth, String gender, String theme) {
        // Always false: registration input is never accepted on a tab page.
        return false;
    }

    @Override
    public final void callBrowserApp(String url) {
        // Hands url to whatever app handles ACTION_VIEW for it.
        this.fragment.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    // A tab page has no header, footer, stamp card, session or screen of its own to change: the
    // calls below do nothing here.

    @Override
    public final void callAppExit() {
    }

    @Override
    public final void ctrlHeaderFooter() {
    }

    @Override
    public final void goStampCpn() {
    }

    @Override
    public final void exitStampCpn() {
    }

    @Override
    public final void closeStampCard() {
    }

    @Override
    public final void getStampAnimation() {
    }

    @Override
    public final void getStampAnimationKind() {
    }

    @Override
    public final void notifyUsedStampCoupon() {
    }

    @Override
    public final void openDPointApp() {
    }

    @Override
    public final void openOnlineStore(String cpnCnt) {
    }

    @Override
    public final void disableAppId() {
    }

    @Override
    public final void changeQcmIcon() {
    }

    @Override
    public final void getEncAppId() {
    }

    @Override
    public final void resetQcmIcon() {
    }

    @Override
    public final void openOnlineStoreAppCoupon(String ecCpnCode) {
    }

    /**
     * sendDispPageName and sendPageName both drop the name, so a tab page's name is never reported
     * from here.
     */
    @Override
    public final void sendDispPageName(String pageName) {
    }

    @Override
    public final void getThemeColor() {
    }

    @Override
    public final void callOldAppId(String appId) {
    }

    @Override
    public final void setQcmToken(String jwt) {
    }

    @Override
    public final void onLoginDate(String loginDate, String token) {
    }

    @Override
    public final void onLogoutDate(String logoutDate) {
    }

    @Override
    public final void sendAppVersion() {
    }

    @Override
    public final void openMobileTCard() {
    }

    @Override
    public final void onQcmLoginInfo(String number, String birth, String memberType) {
    }

    @Override
    public final void openQcmApp() {
    }

    @Override
    public final void openCouponPage() {
    }

    @Override
    public final void getAppId() {
    }

    @Override
    public final void sendEncAppId(String encAppId) {
    }

    @Override
    public final void getAppUserGender() {
    }

    @Override
    public final void getAppUserColor() {
    }

    @Override
    public final void closeWebView() {
    }

    @Override
    public final void getLoginStatus() {
    }

    @Override
    public final void getTPointStatus() {
    }

    @Override
    public final void setScreenBrightness() {
    }

    @Override
    public final void getToken() {
    }

    @Override
    public final void setMessReadInfo(String seqList) {
    }

    @Override
    public final void getMessReadInfo(int count) {
    }

    @Override
    public final void getTCpnNewCnt() {
    }

    @Override
    public final void gotoHome() {
    }

    @Override
    public final void sendGaTrackView() {
    }

    @Override
    public final void sendPageName(String pageName) {
    }

    /**
     * Empty, consistent with isRegistValid never letting a registration pass here.
     */
    @Override
    public final void onRegistDone() {
    }
}
