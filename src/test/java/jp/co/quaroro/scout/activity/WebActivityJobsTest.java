package jp.co.quaroro.scout.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import app.api.request.EncryptKeyRequest;
import app.http.PlainHandler;
import app.support.ActivityStateTracker;
import app.support2.CryptoHelper;
import jp.co.quaroro.scout.R;
import jp.co.quaroro.scout.bean.ResultBean;
import jp.co.quaroro.scout.common.AppBean;
import jp.co.quaroro.scout.web.ScoutJsObject;
import scout.db.ScoutDatabase;
import stubserver.StubApiServer;
import util.JsonMapper;

/** J20-J29: WebActivity and its bridges, driven as the page and the user drive them. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityJobsTest {

    private AppBean app;
    private StubApiServer server;
    /**
     * C0001 until serve replaces it with the number the stub server registers.
     */
    private String cstNo;
    private ActivityController<WebActivity> controller;
    private WebActivity act;

    @Before
    public void setUp() throws Exception {
        Field helper = ScoutDatabase.class.getDeclaredField("dbHelper");
        helper.setAccessible(true);
        // Drops the static helper so the database is reopened for this test's application.
        helper.set(null, null);
        // pendingUrl is static, so a value left by an earlier test is cleared here.
        WebActivity.pendingUrl = null;
        // Starts each test with no screen counted as open, home included.
        topActive(false);
        app = (AppBean) RuntimeEnvironment.getApplication();
        cstNo = "C0001";
        app.setCstNo(cstNo);
        app.setUuid("uuid-web");
        db().saveUserBase(cstNo, "uuid-web");
    }

    /** Whether home is open under this screen, as the activity tracker records it (false: no screen is). */
    @SuppressWarnings("unchecked")
    private static void topActive(boolean active) throws Exception {
        // The tracker's static map, keyed by class simple name; emptying it and adding only a
        // TopActivity entry makes home the sole screen counted as open.
        Field states = ActivityStateTracker.class.getDeclaredField("activityStates");
        states.setAccessible(true);
        java.util.Map<String, Integer> map = (java.util.Map<String, Integer>) states.get(null);
        map.clear();
        if (active) {
            map.put("TopActivity", 2);
        }
    }

    /** For the jobs that call out: the stub server, with this app registered on it. */
    private void serve() throws Exception {
        server = startServer();
        cstNo = register("uuid-web");
        app.setCstNo(cstNo);
        // The user base row is saved again under the newly registered number, so app and server
        // use the same one.
        db().saveUserBase(cstNo, "uuid-web");
    }

    private String register(String uuid) throws Exception {
        EncryptKeyRequest reg = new EncryptKeyRequest(app, uuid);
        new PlainHandler(app).execute(reg);
        return JsonMapper.fromJson((String) reg.getResult(), ResultBean.class).getResult();
    }

    /** The port is fixed by the URL strings: wait while another test run holds it. */
    static StubApiServer startServer() throws Exception {
        for (int i = 0; ; i++) {
            try {
                return StubApiServer.start();
            } catch (java.net.BindException e) {
                // The 602nd failed bind is rethrown, after 601 waits of 200 ms, about two minutes.
                if (i > 600) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private ScoutDatabase db() {
        return new ScoutDatabase(app);
    }

    private WebActivity open(String url, String param) {
        Intent intent = new Intent(app, WebActivity.class)
                .putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", url)
                .putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", param);
        // setup runs the lifecycle to resumed; the idle then runs what start-up posted to the main
        // looper.
        controller = Robolectric.buildActivity(WebActivity.class, intent).setup();
        act = controller.get();
        idle();
        return act;
    }

    private WebActivity openWeb(String param) {
        return open(app.getString(R.string.web_url_base), param);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a server round trip: the background request, then its callback on the main thread. */
    private static void await(Callable<Boolean> done) throws Exception {
        // Up to 200 polls 50 ms apart, about ten seconds, idling after each sleep so the callback
        // can deliver; the last call decides pass or fail.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue("timed out", done.call());
    }

    private ShadowWebView web() {
        return shadowOf(act.webView);
    }

    private String loaded() {
        return web().getLastLoadedUrl();
    }

    /** The page's JavaScript object, as the WebView was given it. */
    private ScoutJsObject js() {
        // Null when the screen registered no object under the name scout.
        return (ScoutJsObject) web().getJavascriptInterface("scout");
    }

    private WebViewClient client() {
        return web().getWebViewClient();
    }

    /** The page navigates to an app-scheme URL, as its script does for the URL commands. */
    private void command(String url) {
        // Calling the client directly stands in for the page's own navigation; the idle runs what
        // the handler posted, including the javascript: reply that loaded() then shows.
        client().shouldOverrideUrlLoading(act.webView, url);
        idle();
    }

    private void pageStarted(String url) {
        client().onPageStarted(act.webView, url, null);
        idle();
    }

    private void pageFinished(String url) {
        client().onPageFinished(act.webView, url);
        idle();
    }

    /** What the view tree does after a scroll: tells every scroll listener. */
    private void scrolled() throws Exception {
        // dispatchOnScrollChanged is not public, so it is called by reflection on the observer of
        // swipeRefresh's view tree.
        Method dispatch = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
        dispatch.setAccessible(true);
        dispatch.invoke(act.swipeRefresh.getViewTreeObserver());
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener() throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) listener.get(act.swipeRefresh);
    }

    private int visibility(int id) {
        return act.findViewById(id).getVisibility();
    }

    private Intent nextStarted() {
        // Read from the application's shadow; each call removes the intent it returns.
        return shadowOf(app).getNextStartedActivity();
    }

    // J20 -----------------------------------------------------------------------------------

    @Test
    public void opensUrlWithItsParams() {
        openWeb("page=stamp&APPID=none&x=1");
        // APPID=none goes out as an empty APPID, other parameters unchanged, after the base and a
        // question mark.
        assertEquals(app.getString(R.string.web_url_base) + "?page=stamp&APPID=&x=1", loaded());
        assertNotNull(js());
        // no URL: nothing loads and the spinner goes
        open(null, null);
        // A null URL loads nothing, yet the progress spinner is still hidden.
        assertNull(loaded());
        assertEquals(View.GONE, visibility(R.id.custom_progress));
    }

    @Test
    public void headerFooterAndLogoFollowThePage() {
        openWeb("page=stamp");
        // Each page name is followed by an idle so the posted view changes apply before the
        // checks.
        js().sendPageName("welcome");
        idle();
        assertEquals("welcome", act.currentPage);
        assertEquals(View.VISIBLE, visibility(R.id.web_header));
        assertEquals(View.GONE, visibility(R.id.web_footer));
        assertEquals(View.VISIBLE, visibility(R.id.header_center_logo));
        js().sendPageName("members_card");
        idle();
        assertEquals(View.GONE, visibility(R.id.web_header));
        assertEquals(View.VISIBLE, visibility(R.id.web_footer));
        assertEquals(View.VISIBLE, visibility(R.id.ic_member_blue));
    }

    @Test
    public void backRulesAndCloseToHome() {
        openWeb("page=stamp");
        // back from an onboarding input page returns to the welcome page
        act.previousPage = "first_entry_customer_input";
        act.handleBackPress();
        assertEquals(app.getString(R.string.web_url_base) + "?page=welcome", loaded());
        // a detail page opened in the app goes back to its list tab
        act.previousPage = null;
        act.currentPage = "coupon_de";
        act.handleBackPress();
        idle();
        // The reply goes out as a javascript: URL, which is what loaded() records.
        assertEquals("javascript:webviewAdaptor.callCouponDeBack('true')", loaded());
        // no history: home starts and this screen closes
        act.currentPage = "stamp";
        act.handleBackPress();
        assertEquals(TopActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(act.isFinishing());
        // the header close icon goes home too
        openWeb("page=stamp");
        // onPageReady with the close icon's id goes home the same way.
        act.onPageReady(R.id.header_close_icon);
        assertEquals(TopActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(act.isFinishing());
    }

    @Test
    public void closedScreenNoLongerTakesTheFinishBroadcast() {
        openWeb("page=stamp");
        // Fully destroyed first, so the screen's finish receiver no longer answers and the
        // broadcast leaves it unfinished.
        controller.pause().stop().destroy();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("jp.co.quaroro.scout.APP_FINISH"));
        idle();
        assertFalse(act.isFinishing());
    }

    @Test
    public void mystaffBackGoesHomeOnce() throws Exception {
        openWeb("page=stamp");
        // Made active after open, so only the back press sees home as open.
        topActive(true);
        act.previousPage = "mystaff_notify";
        act.handleBackPress();
        // home is open: it is told to show itself, and nothing else happens here
        assertNull(nextStarted());
        assertFalse(act.isFinishing());
    }

    // J21 -----------------------------------------------------------------------------------

    @Test
    public void footerTabsLoadInTheSameWebView() {
        openWeb("page=stamp");
        // Footer taps reload this WebView instead of starting a screen, and light the matching
        // blue icon.
        act.findViewById(R.id.store_layout).performClick();
        assertEquals(app.getString(R.string.redirect_url_base) + "?page=r-shop_search", loaded());
        assertEquals(View.VISIBLE, visibility(R.id.ic_store_blue));
        // busy is cleared before each further tap so the next one is acted on.
        act.busy = false;
        act.findViewById(R.id.coupon_layout).performClick();
        assertEquals(app.getString(R.string.web_url_base) + "?page=coupon", loaded());
        assertEquals(View.VISIBLE, visibility(R.id.ic_coupon_blue));
        act.busy = false;
        act.findViewById(R.id.qcm_layout).performClick();
        assertEquals(app.getString(R.string.redirect_url_base) + "?page=r-qcm_login_param", loaded());
        act.busy = false;
        act.findViewById(R.id.favorite_layout).performClick();
        assertEquals(app.getString(R.string.redirect_url_base) + "?page=r-favorite_cookie", loaded());
        // member card: a logged-in member gets the card page, anyone else the sample card
        db().saveMemberLogin("2024-05-01", cstNo);
        act.busy = false;
        act.findViewById(R.id.member_layout).performClick();
        assertEquals(app.getString(R.string.redirect_url_base) + "?page=r-member_card", loaded());
        assertEquals(View.VISIBLE, visibility(R.id.ic_member_blue));
        // Logged out again: the tap shows the sample card dialog and starts nothing.
        db().resetMemberLogin(cstNo);
        act.busy = false;
        act.findViewById(R.id.member_layout).performClick();
        assertTrue(act.memberDialog.isShowing());
        assertNull(nextStarted());
        // The home tab starts another screen instead of reloading this one.
        act.findViewById(R.id.home_layout).performClick();
        assertEquals(TopActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    // J22 -----------------------------------------------------------------------------------

    @Test
    public void messagePageRefreshesItsDataFirst() throws Exception {
        serve();
        // The page is loaded only after the message refresh, so the wait ends once loaded()
        // matches its URL.
        server.addMessage("M1", "20240101000000", "20991231000000", false);
        String url = app.getString(R.string.web_url_base) + "?page=message";
        openWeb("page=message");
        await(() -> url.equals(loaded()));
        assertEquals(View.GONE, visibility(R.id.custom_progress));
        assertEquals(1, db().getMessReadCount());
    }

    @Test
    public void messagePageLoadsEvenWhenTheRefreshFails() throws Exception {
        serve();
        // A uuid the server did not register, so the refresh fails; the coupon page must still
        // load.
        app.setUuid("someone-else");
        openWeb("page=coupon");
        String url = app.getString(R.string.web_url_base) + "?page=coupon";
        await(() -> url.equals(loaded()));
    }

    // J23 -----------------------------------------------------------------------------------

    @Test
    public void bridgeAnswersThePage() {
        // Sex 2 and theme 3 give the replies below known values; with no member login stored,
        // login status is 0.
        db().saveUserInfo(cstNo, "13", "19900102", "2", "3");
        app.getSharedPreferences("scout_pref", 0).edit().putInt("design", 3).apply();
        db().saveQcmToken("jwt-1");
        openWeb("page=stamp");
        ScoutJsObject js = js();
        js.getAppUserGender();
        idle();
        assertEquals("javascript:webviewAdaptor.callAppUserGender('2')", loaded());
        js.getLoginStatus();
        idle();
        assertEquals("javascript:webviewAdaptor.callLoginStatus('0')", loaded());
        js.getAppUserColor();
        idle();
        assertEquals("javascript:webviewAdaptor.callAppUserColor('3')", loaded());
        command("aoyama-app://getThemeColor({})");
        assertEquals("javascript:webviewAdaptor.callThemeColor('3')", loaded());
        js.getTPointStatus();
        idle();
        assertEquals("javascript:webviewAdaptor.callTPointStatus('0','0')", loaded());
        js.getTCpnNewCnt();
        idle();
        assertEquals("javascript:webviewAdaptor.callTCpnNewCnt('0')", loaded());
        js.getMessReadInfo(5);
        idle();
        assertEquals("javascript:webviewAdaptor.callMessReadInfo('0')", loaded());
        command("aoyama-app://getAppId({})");
        assertEquals("javascript:webviewAdaptor.callAppId('" + cstNo + "')", loaded());
        command("aoyama-app://getAppVersion({})");
        assertTrue(loaded().startsWith("javascript:webviewAdaptor.callAppVersion('"));
        js.getToken();
        idle();
        assertEquals("javascript:webviewAdaptor.callToken('jwt-1')", loaded());
        // Acknowledged with OK; ENC1 is stored and getEncAppId returns it.
        command("aoyama-app://sendEncAppId:({\"encAppId\":\"ENC1\"})");
        assertEquals("javascript:webviewAdaptor.callStusRecvedEncAppId('OK')", loaded());
        command("aoyama-app://getEncAppId({})");
        assertEquals("javascript:webviewAdaptor.callEncAppId('ENC1')", loaded());
        // These two return their value directly instead of through a javascript: reply.
        assertEquals("uuid-web", js.getUuid());
        assertEquals(cstNo, js.getUserMgrSid());
    }

    // J24 -----------------------------------------------------------------------------------

    @Test
    public void loginAndLogoutDatesAreStoredAndSent() throws Exception {
        serve();
        openWeb("page=stamp");
        // The login date arrives URL-encoded and is stored decoded; date and token then go to the
        // server in the background, hence the await.
        command("aoyama-app://callLoginDate:({\"loginDate\":\"2024-05-01%2010%3A00%3A00\",\"token\":\"tok\"})");
        assertEquals("2024-05-01 10:00:00", db().getMemberLogin(cstNo).getLoginDate());
        assertEquals("tok", db().getUserToken());
        await(() -> "2024-05-01 10:00:00".equals(server.user(cstNo).loginDate));
        assertEquals("tok", server.user(cstNo).token);
        command("aoyama-app://callLogoutDate:({\"logoutDate\":\"2024-05-02\"})");
        // Logout removes the member login row; the date reaches the server later.
        assertNull(db().getMemberLogin(cstNo));
        await(() -> "2024-05-02".equals(server.user(cstNo).logoutDate));
    }

    @Test
    public void registrationIsCheckedWithTheServer() throws Exception {
        serve();
        db().updateUserConfirmPush(cstNo, true);
        openWeb("page=entry");
        // Returns only after the server reply: area 13 is on the server and theme 2 stored by
        // then.
        assertTrue(js().registCtmData("13", "19900102", "1", "2"));
        assertEquals("13", server.user(cstNo).userAreaSid);
        assertEquals(2, app.getSharedPreferences("scout_pref", 0).getInt("design", 0));
        // already registered (theme > 0): true without a second request
        server.user(cstNo).userAreaSid = null;
        assertTrue(js().registCtmData("27", "19900102", "1", "2"));
        assertNull(server.user(cstNo).userAreaSid);
    }

    @Test
    public void registrationFailsWhenTheServerCannotBeReached() {
        // No serve here, so nothing listens and registration fails.
        db().updateUserConfirmPush(cstNo, true);
        openWeb("page=entry");
        assertFalse(js().registCtmData("13", "19900102", "1", "2"));
        // nothing was kept, so the next try is not taken for registered
        assertFalse(js().registCtmData("13", "19900102", "1", "2"));
    }

    @Test
    public void qcmLoginAndLogout() throws Exception {
        serve();
        // The EC key must be stored before the birth date can be sealed with encryptStored.
        storeEcKey();
        openWeb("page=stamp");
        command("aoyama-app://callLoginDate:({\"loginDate\":\"2024-05-01\",\"token\":\"tok\"})");
        // the page sends the member number sealed with the QCM key and the birth date sealed with the EC key
        String number = URLEncoder.encode(sealForQcm("123"), "UTF-8");
        String birth = URLEncoder.encode(CryptoHelper.encryptStored(app, "19900102"), "UTF-8");
        command("aoyama-app://callQcmLoginInfo:({\"number\":\"" + number + "\",\"birth\":\"" + birth
                + "\",\"memberType\":\"1\"})");
        // Member type is stored at once; the QCM token comes from a server call, hence the await.
        assertEquals(1, db().getMemberType());
        await(() -> !db().getQcmToken().isEmpty());
        // Clears the QCM token and member type and sends a logout.
        command("aoyama-app://callAppIdDisable({})");
        assertEquals("", db().getQcmToken());
        assertEquals(0, db().getMemberType());
        await(() -> server.user(cstNo).logoutDate != null);
    }

    /** What the QCM page does to the member number: AES-CBC under SHA-256(key + salt), salt first. */
    private String sealForQcm(String plain) throws Exception {
        // A fixed 16-byte salt, also appended to the key text before hashing.
        byte[] salt = "0123456789abcdef".getBytes();
        byte[] key = (app.getString(R.string.qcm_ec_enctypt_key) + "0123456789abcdef").getBytes();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The AES key is the 32-byte SHA-256 of key text plus salt; the vector comes from its
        // resource string.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key), "AES"),
                new IvParameterSpec(app.getString(R.string.qcm_ec_init_vector).getBytes()));
        byte[] sealed = cipher.doFinal(plain.getBytes());
        // Salt then ciphertext: for "123", 3 bytes pad to one 16-byte block, so 32 bytes in all,
        // 44 Base64 characters with no line breaks.
        byte[] out = new byte[16 + sealed.length];
        System.arraycopy(salt, 0, out, 0, 16);
        System.arraycopy(sealed, 0, out, 16, sealed.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /** The EC key and vector, as TopActivity stores them (J16). */
    private void storeEcKey() {
        // Each value is 16 characters, one AES block.
        app.getSharedPreferences("secure_prefs", 0).edit()
                .putString("encryptKey", "0123456789abcdef").putString("initialVector", "fedcba9876543210").apply();
    }

    @Test
    public void stampsMoveFromTheOldAppId() throws Exception {
        serve();
        // A second registration under another uuid yields the old app id that stamps move from.
        String oldId = register("uuid-old");
        server.user(oldId).stampCnt = 3;
        openWeb("page=stamp");
        command("aoyama-app://callOldAppId:({\"appId\":\"" + oldId + "\"})");
        // The move is a server call; the old id is left with 0.
        await(() -> server.user(cstNo).stampCnt == 3);
        assertEquals(0, server.user(oldId).stampCnt);
    }

    // J25 -----------------------------------------------------------------------------------

    @Test
    public void qcmCookiesAreSetAndCleared() {
        db().saveQcmToken("jwt-1");
        // With a token stored, opening a QCM page sets the QCM cookies.
        open(app.getString(R.string.redirect_url_base), "page=r-qcm_menu");
        CookieManager cookies = CookieManager.getInstance();
        // the cookies are Secure: they go (and are read back) over https only
        String qcmUrl = app.getString(R.string.qcm_cookie_url).replace("http://", "https://");
        assertTrue(cookies.getCookie(qcmUrl).contains("jwt-ssid=jwt-1"));
        assertTrue(cookies.getCookie(qcmUrl).contains("is-auto=1"));
        // A token from the page replaces both the stored one and the cookie.
        command("aoyama-app://callQcmToken:({\"jwt\":\"jwt-2\"})");
        assertEquals("jwt-2", db().getQcmToken());
        assertTrue(cookies.getCookie(qcmUrl).contains("jwt-ssid=jwt-2"));
        // Empties the stored token and drops the cookie; getCookie returns null when no cookies
        // remain, hence the null check.
        act.clearSession();
        assertEquals("", db().getQcmToken());
        String left = cookies.getCookie(qcmUrl);
        assertFalse(left != null && left.contains("jwt-ssid=jwt-2"));
    }

    @Test
    public void qcmRedirectLoopRelogsIn() {
        db().saveQcmToken("jwt-1");
        open(app.getString(R.string.redirect_url_base), "page=r-qcm_menu");
        String loop = "http://" + app.getString(R.string.qcm_host) + "/qcm/loop";
        // Navigates to the same QCM-host URL up to 20 times, until the screen flags a loop.
        for (int i = 0; i < 20 && !act.isLoopDetected; i++) {
            command(loop);
        }
        assertTrue(act.isLoopDetected);
        // On a loop the token is cleared and the QCM login page loaded.
        assertEquals("", db().getQcmToken());
        assertEquals(app.getString(R.string.redirect_url_base) + "?page=r-qcm_login_param", loaded());
        // no token to log in again with: the page is hidden behind a connection error instead
        open(app.getString(R.string.redirect_url_base), "page=r-qcm_menu");
        // Six repeats with no token: no loop flag, the WebView is hidden and the error dialog
        // fragment added.
        for (int i = 0; i < 6; i++) {
            command(loop);
        }
        assertFalse(act.isLoopDetected);
        assertEquals(View.INVISIBLE, act.webView.getVisibility());
        assertNotNull(act.getSupportFragmentManager().findFragmentByTag("ERROR_DIALOG"));
    }

    // J26 -----------------------------------------------------------------------------------

    @Test
    public void ecCouponAndStampPagesCarryTheEncryptedKey() throws Exception {
        storeEcKey();
        openWeb("page=coupon_de");
        // The code is appended to customer number and uuid, encrypted with the stored EC key and
        // URL-encoded into appsc.
        command("aoyama-app://callOnlineStoreAppCoupon:({\"ecCpnCode\":\"CP9\"})");
        String prefix = app.getString(R.string.ec_cpn_url) + "?appsc=";
        // The URL is the failure message, so a mismatch shows it.
        assertTrue(loaded(), loaded().startsWith(prefix));
        String enc = java.net.URLDecoder.decode(loaded().substring(prefix.length()), "UTF-8");
        assertEquals(cstNo + "uuid-web" + "CP9", CryptoHelper.decryptStored(app, enc));
        // The stamp coupon count goes the same way into appc on its own URL.
        command("aoyama-app://callOnlineStore:({\"cpnCnt\":\"2\"})");
        prefix = app.getString(R.string.ec_stamp_cpn_url) + "?appc=";
        enc = java.net.URLDecoder.decode(loaded().substring(prefix.length()), "UTF-8");
        assertEquals(cstNo + "uuid-web" + "2", CryptoHelper.decryptStored(app, enc));
    }

    // J27 -----------------------------------------------------------------------------------

    @Test
    public void pullToRefreshOnlyOnTheCouponPageAtTop() throws Exception {
        openWeb("page=stamp");
        String base = app.getString(R.string.web_url_base);
        // Page start decides whether pulling is on: the stamp page first, then the coupon list,
        // which enables it.
        pageStarted(base + "?page=stamp");
        pageStarted(base + "?page=coupon");
        assertTrue(act.swipeRefresh.isEnabled());
        // Away from the top the pull is off; back at 0 it is on again.
        act.webView.scrollTo(0, 50);
        scrolled();
        assertFalse(act.swipeRefresh.isEnabled());
        act.webView.scrollTo(0, 0);
        scrolled();
        assertTrue(act.swipeRefresh.isEnabled());
        // a pull at the top: the spinner runs until the page is reloaded after a short delay
        act.swipeRefresh.setRefreshing(true);
        // A scroll while a refresh runs at the top leaves the spinner going.
        scrolled();
        assertTrue(act.swipeRefresh.isRefreshing());
        int reloads = web().getReloadInvocations();
        refreshListener().onRefresh();
        // 1600 ms of looper time passes the delay before the reload, after which the spinner
        // stops.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1600));
        assertEquals(reloads + 1, web().getReloadInvocations());
        assertFalse(act.swipeRefresh.isRefreshing());
        // a coupon detail page is not the coupon list
        pageStarted(base + "?page=coupon_de&id=1");
        assertFalse(act.swipeRefresh.isEnabled());
    }

    // J28 -----------------------------------------------------------------------------------

    @Test
    public void memberCardPageIsFullyBrightAndRestored() {
        openWeb("page=stamp");
        float before = act.getWindow().getAttributes().screenBrightness;
        // Full brightness is set when the member card page finishes loading.
        pageStarted(app.getString(R.string.mt_card_url));
        pageFinished(app.getString(R.string.mt_card_url));
        assertEquals(1.0f, act.getWindow().getAttributes().screenBrightness, 0f);
        // Pausing restores the earlier level; resuming on the card page sets full brightness
        // again.
        controller.pause();
        assertEquals(before, act.getWindow().getAttributes().screenBrightness, 0f);
        controller.resume();
        assertEquals(1.0f, act.getWindow().getAttributes().screenBrightness, 0f);
        // Finishing any other page restores the earlier level.
        pageStarted(app.getString(R.string.web_url_base) + "?page=stamp");
        pageFinished(app.getString(R.string.web_url_base) + "?page=stamp");
        assertEquals(before, act.getWindow().getAttributes().screenBrightness, 0f);
        // the page can ask for it too
        js().setScreenBrightness();
        idle();
        assertEquals(1.0f, act.getWindow().getAttributes().screenBrightness, 0f);
    }

    // J29 -----------------------------------------------------------------------------------

    @Test
    public void permissionsAskedOnShopSearchAndQcmPolicy() {
        openWeb("page=stamp");
        // Finishing the shop search page asks for fine location.
        pageFinished(app.getString(R.string.shop_search_url));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(act).getLastRequestedPermission().requestedPermissions[0]);
        js().sendPageName("qcm_integration_policy");
        idle();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(act).getLastRequestedPermission().requestedPermissions[0]);
        // Notifications are asked for with request code 3.
        assertEquals(3, shadowOf(act).getLastRequestedPermission().requestCode);
        // granted: not asked again
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        openWeb("page=stamp");
        pageFinished(app.getString(R.string.shop_search_url));
        assertNull(shadowOf(act).getLastRequestedPermission());
    }
}
