/*
 * Robolectric tests that drive the JavaScript object WebActivity registers as "scout" on its
 * WebView and check what each call leaves behind: ScoutDatabase rows, shared preferences, started
 * activities, dialogs and the URLs the WebView loads. setUp clears the database's static helper,
 * seeds a customer, launches the activity and takes the bridge from the shadow WebView. Tests
 * either call bridge methods directly or pass app-scheme URLs through the WebViewClient. They then
 * idle the main looper so posted work has run before asserting.
 */
package jp.co.quaroro.scout.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import app.web.WebFragment;
import jp.co.quaroro.scout.R;
import jp.co.quaroro.scout.activity.BarcodeScanActivity;
import jp.co.quaroro.scout.activity.TopActivity;
import jp.co.quaroro.scout.activity.WebActivity;
import jp.co.quaroro.scout.common.AppBean;
import scout.db.ScoutDatabase;

/** J43: the page's "scout" object and its app-scheme commands, on the object WebActivity's WebView was given. */
@RunWith(RobolectricTestRunner.class)
public class ScoutJsObjectTest {

    /**
     * Set both on AppBean and in the stored user base, so reads keyed by this number see what the
     * bridge writes.
     */
    private static final String CST = "C0001";
    private AppBean app;
    private WebActivity act;
    private ShadowWebView web;
    private ScoutJsObject js;

    @Before
    public void setUp() throws Exception {
        // The helper field is static, which is why set takes a null target; clearing it makes this
        // test's fresh application open its own database instead of one cached by an earlier test.
        Field helper = ScoutDatabase.class.getDeclaredField("dbHelper");
        helper.setAccessible(true);
        helper.set(null, null);
        app = (AppBean) RuntimeEnvironment.getApplication();
        app.setCstNo(CST);
        app.setUuid("uuid-1");
        // Seeded before the activity is built, so the row exists from its first lifecycle callback
        // on.
        db().saveUserBase(CST, "uuid-1");
        Intent intent = new Intent(app, WebActivity.class)
                .putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", app.getString(R.string.web_url_base))
                .putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", "page=stamp");
        // setup() runs the activity through create, start and resume, so the WebView and its
        // interfaces are in place before the tests use them.
        act = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        web = shadowOf((WebView) act.findViewById(R.id.webView));
        // The bridge comes from the shadow, so tests hold the very instance the activity
        // registered; if none was registered this is null and every test fails.
        js = (ScoutJsObject) web.getJavascriptInterface("scout");
    }

    /**
     * A new wrapper on each call; writes made through the bridge are visible because all wrappers
     * reach the same database.
     */
    private ScoutDatabase db() {
        return new ScoutDatabase(app);
    }

    /**
     * Runs everything queued on the main looper, so work that a bridge call or command posted
     * there has happened before an assertion reads the WebView.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Feeds the URL to the WebViewClient as if the page navigated to it; the boolean result is
     * ignored and only side effects are checked.
     */
    private void command(String url) {
        web.getWebViewClient().shouldOverrideUrlLoading((WebView) act.findViewById(R.id.webView), url);
        idle();
    }

    /**
     * Pops the next started intent: an explicit one gives its class name, an implicit one its
     * action, none gives null. Each call consumes one, so checks must follow the launches in
     * order.
     */
    private String started() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
    }

    @Test
    public void stampAnimationIsKeptForThePage() throws Exception {
        // With flag 2 and kind "5" stored, each getter answers by loading a javascript: URL that
        // passes the stored value to callStampAnimation.
        js.setStampAnimation(2);
        js.setStampAnimationKind("5");
        js.getStampAnimationKind();
        idle();
        assertEquals("javascript:webviewAdaptor.callStampAnimation('5')", web.getLastLoadedUrl());
        js.getStampAnimation();
        idle();
        assertEquals("javascript:webviewAdaptor.callStampAnimation('2')", web.getLastLoadedUrl());
        // Registering a stamp success leaves the stored animation flag at 0, not the 2 set above.
        js.regStampSuccess();
        assertEquals(0, db().getStampAnim2(CST));
    }

    @Test
    public void pointsMembershipAndReadMessagesAreStored() throws Exception {
        js.sendTPoint("20240501", "120", "30");
        assertEquals("120", db().getTPoint(CST).getTPoint());
        // The colon form carries a JSON payload; its aoyamaPoint "500" is what gets stored.
        command("aoyama-app://callPointInfo:({\"sndTime\":\"20240501\",\"aoyamaPoint\":\"500\","
                + "\"loseAoyamaPointDate\":\"20241231\",\"loseAoyamaPoint\":\"50\",\"tPoint\":\"120\",\"tKikankoteiPoint\":\"30\"})");
        assertEquals("500", db().getMemberPoint(CST).getAoyamaPoint());
        // changeQcmIcon removes the member point row stored by the previous command.
        command("aoyama-app://changeQcmIcon({})");
        assertNull(db().getMemberPoint(CST));
        js.registMemberType("1");
        assertEquals(1, db().getMemberType());
        db().insertMessList("101", "20240101000000", "20991231000000");
        db().insertMessList("102", "20240102000000", "20991231000000");
        // Comma-and-space separated ids: both messages become read, so the unread count falls from
        // 2 to 0.
        js.setMessReadInfo("101, 102");
        assertEquals(0, db().getMessReadCount());
    }

    @Test
    public void profileUpdateStoresConsentAndThemeThenGoesHome() throws Exception {
        // A profile row and push consent exist first, so updateCtmData updates rather than
        // creates.
        db().saveUserInfo(CST, "13", "19900102", "1", "1");
        db().updateUserConfirmPush(CST, false);
        assertTrue(js.updateCtmData("27", "2", "4", "1"));
        assertEquals("27", db().getUserInfo(CST).getState());
        // The third argument "4" ends up as the design preference in "scout_pref".
        assertEquals(4, app.getSharedPreferences("scout_pref", 0).getInt("design", 0));
        assertEquals(TopActivity.class.getName(), started());
        assertTrue(js.giveAgreed());
        assertEquals(1, db().getUserConfirm(CST).getAgree());
    }

    @Test
    public void pageOpensScreens() {
        // The bare form without a colon and payload still triggers the command.
        command("aoyama-app://startupBarcodeScan({})");
        assertEquals(BarcodeScanActivity.class.getName(), started());
        js.callBrowserApp("https://example.com/");
        assertEquals(Intent.ACTION_VIEW, started());
        command("aoyama-app://callCouponPage({})");
        // Coupon and T card pages load in the same WebView, as the base URL plus a page parameter.
        assertEquals(app.getString(R.string.web_url_base) + "?page=coupon", web.getLastLoadedUrl());
        command("aoyama-app://callMobileTCard({})");
        assertEquals(app.getString(R.string.tpoint_url_base) + "?page=tpoint_terms", web.getLastLoadedUrl());
        js.closeWebView();
        assertTrue(act.isFinishing());
    }

    /** The home screen's topic tabs give their WebViews the object too, with WebFragment's listener. */
    @Test
    public void homeTabPagesReachTheObject() {
        // A plain FragmentActivity host, so the object's listener can only come from WebFragment
        // itself.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebFragment tab = WebFragment.newInstance(0, app.getString(R.string.web_url_base) + "?page=topics");
        // commitNow attaches the fragment at once; the idle then runs whatever its view posted.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        idle();
        WebView tabView = tab.getView().findViewById(R.id.webView);
        ((ScoutJsObject) shadowOf(tabView).getJavascriptInterface("scout")).callBrowserApp("https://example.com/");
        assertEquals(Intent.ACTION_VIEW, started());
        shadowOf(tabView).getWebViewClient().shouldOverrideUrlLoading(tabView, "aoyama-app://startupBarcodeScan({})");
        assertEquals(BarcodeScanActivity.class.getName(), started());
    }

    @Test
    public void errorPaths() {
        // The code "QCM01" selects the message shown in the dialog tagged ERROR_DIALOG.
        js.callErrDailog("QCM01");
        idle();
        assertNotNull(act.getSupportFragmentManager().findFragmentByTag("ERROR_DIALOG"));
        assertEquals(act.getString(R.string.dialog_qcm_01_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // a command whose parameters are not JSON, or lack a key, does nothing
        String before = web.getLastLoadedUrl();
        command("aoyama-app://callOnlineStoreAppCoupon:({not json})");
        command("aoyama-app://callOnlineStoreAppCoupon:({\"other\":\"1\"})");
        assertEquals(before, web.getLastLoadedUrl());
        // no listener: the page's questions get nothing back
        js.setJsListener(null);
        // Without a listener getUuid gives an empty string even though the application holds
        // "uuid-1".
        assertEquals("", js.getUuid());
        js.getAppUserGender();
        idle();
        assertEquals(before, web.getLastLoadedUrl());
        // With no listener, nothing closed the activity either.
        assertFalse(act.isFinishing());
    }
}
