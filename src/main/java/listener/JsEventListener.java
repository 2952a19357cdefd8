/*
 * Lists the calls a page's script can make on the screen that shows it, from closing the app and
 * showing dialogs to passing dates, tokens and page names to the app. Only getUuid and
 * isRegistValid give a value back to the calling script; every other method returns nothing.
 */
package listener;

import app.dialog.ErrorDialogType;

/**
 * What a page's JavaScript calls through ScoutJsObject ask of the screen that shows the page.
 */
public interface JsEventListener {

    void callAppExit();

    void showErrorDialog(ErrorDialogType type);

    void showInfoDialog(ErrorDialogType type);

    void ctrlHeaderFooter();

    void setIndicator(boolean show);

    void goStampCpn();

    void exitStampCpn();

    void closeStampCard();

    void getStampAnimation();

    void getStampAnimationKind();

    void notifyUsedStampCoupon();

    /**
     * One of the two methods whose result goes back to the script, here as a string.
     */
    String getUuid();

    void openDPointApp();

    void openOnlineStore(String cpnCnt);

    void disableAppId();

    void changeQcmIcon();

    void startBarcodeScan();

    void getEncAppId();

    void resetQcmIcon();

    void openOnlineStoreAppCoupon(String ecCpnCode);

    void sendDispPageName(String pageName);

    void getThemeColor();

    void callOldAppId(String appId);

    void setQcmToken(String jwt);

    /**
     * Receives two strings from the script, a date and a token, in that order.
     */
    void onLoginDate(String loginDate, String token);

    void onLogoutDate(String logoutDate);

    void showAlertDialog(String message);

    void sendAppVersion();

    void openMobileTCard();

    void onQcmLoginInfo(String number, String birth, String memberType);

    void openQcmApp();

    void openCouponPage();

    void getAppId();

    void sendEncAppId(String encAppId);

    void getAppUserGender();

    void getAppUserColor();

    void closeWebView();

    void getLoginStatus();

    void getTPointStatus();

    void setScreenBrightness();

    void getToken();

    void setMessReadInfo(String seqList);

    /**
     * The only method taking a number; the script passes the count as an int.
     */
    void getMessReadInfo(int count);

    void getTCpnNewCnt();

    void gotoBack();

    void gotoHome();

    void sendGaTrackView();

    void sendPageName(String pageName);

    void callYouTubeApp(String appUrl, String webUrl);

    /**
     * The other method with a result: takes four strings from the script and answers with a
     * boolean.
     */
    boolean isRegistValid(String state, String birth, String gender, String theme);

    void onRegistDone();

    /**
     * The URL arrives from the script as a plain string.
     */
    void callBrowserApp(String url);
}
