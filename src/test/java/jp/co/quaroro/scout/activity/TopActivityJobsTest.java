/*
 * Robolectric tests of the home screen, TopActivity, run against a local stub API server. setUp
 * registers the app with the server and stores the returned customer number, uuid and theme in the
 * preferences, along with user rows in ScoutDatabase. launch builds the activity, and settle lets
 * its start-up calls finish. Each test then checks views, the intents read off the activity's
 * shadow, the events recorded by Repro, and the database. The controller and top fields are set by
 * launch and torn down in tearDown. State a test stores after launch only takes effect after
 * reopen or a further launch.
 */
package jp.co.quaroro.scout.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.api.request.EncryptKeyRequest;
import app.web.WebFragment;
import app.dialog.ErrorDialogType;
import app.http.PlainHandler;
import app.support2.BadgeDrawable;
import io.repro.android.Repro;
import jp.co.quaroro.scout.R;
import jp.co.quaroro.scout.bean.ResultBean;
import jp.co.quaroro.scout.common.AppBean;
import scout.db.ScoutDatabase;
import stubserver.StubApiServer;
import util.JsonMapper;

/** J8-J19: the home screen, launched as the splash launches it, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class TopActivityJobsTest {

    /**
     * Device id registered with the stub server in setUp and stored in both the preferences and
     * the user base row, so every test runs as this one registered device.
     */
    private static final String UUID = "uuid-top";

    private AppBean app;
    private StubApiServer server;
    /**
     * Customer number the server hands back at registration; per-user server settings
     * (server.user(cstNo)) and the database rows in these tests are keyed by it.
     */
    private String cstNo;
    /**
     * Set by launch and replaced by each further launch; tearDown closes the latest one, and skips
     * it when a test never launches.
     */
    private ActivityController<TopActivity> controller;
    private TopActivity top;

    @Before
    public void setUp() throws Exception {
        // Clears the static helper ScoutDatabase keeps, so this test's database is opened afresh
        // rather than through a helper from an earlier test.
        Field helper = ScoutDatabase.class.getDeclaredField("dbHelper");
        helper.setAccessible(true);
        helper.set(null, null);
        // Clears recorded events, so the checks on Repro.getEvents() see only this test's.
        Repro.reset();
        app = (AppBean) RuntimeEnvironment.getApplication();
        server = StubApiServer.start();
        // regUserMgrId, then what SplashSessionManager stores for the session
        EncryptKeyRequest reg = new EncryptKeyRequest(app, UUID);
        new PlainHandler(app).execute(reg);
        // The result is read straight after execute, so registration has finished before the
        // customer number is taken from the ResultBean's result field.
        cstNo = JsonMapper.fromJson((String) reg.getResult(), ResultBean.class).getResult();
        // Storing design as 2 keeps launch off the first-home path that saves a theme and
        // restarts; themeIsSavedAndHomeRestartedOnce removes it to reach that path.
        prefs().edit().putString("cstNo", cstNo).putString("uuid", UUID).putInt("design", 2).apply();
        db().saveUserBase(cstNo, UUID);
        // The fourth argument is the sex (nonMemberGetsTheDummyCardWithRelogin saves it null); the
        // first, 13, comes back as prefId in the shopping row's parameters.
        db().saveUserInfo(cstNo, "13", "1990-01-02", "1", "2");
    }

    @After
    public void tearDown() {
        // the activity tracker is static: a home left alive would count as running in later tests
        if (controller != null) {
            // Pause, stop and destroy in lifecycle order, as a real close would run them.
            controller.pause().stop().destroy();
        }
        // Null when a test stopped the server itself to make calls fail.
        if (server != null) {
            server.stop();
        }
    }

    private ScoutDatabase db() {
        return new ScoutDatabase(app);
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("scout_pref", Context.MODE_PRIVATE);
    }

    /** What the web bridges store at login (regLoginDate) and at QCM login. */
    private void logIn(boolean qcm) {
        // A stored login date marks the customer as a logged-in member; the QCM case adds member
        // type 1 and a QCM token, which makes the QCM tab open its menu instead of its login page.
        db().saveMemberLogin("2026-12-01 10:00:00", cstNo);
        if (qcm) {
            db().saveMemberType("1");
            db().saveQcmToken("jwt-top");
        }
    }

    private void launch() throws Exception {
        // setup runs the activity to resumed and visible, so the start-up server calls are already
        // queued when settle runs.
        controller = Robolectric.buildActivity(TopActivity.class).setup();
        top = controller.get();
        settle();
    }

    /** Lets the server calls queued so far (and those their callbacks queue) finish and deliver. */
    private static void settle() throws Exception {
        // Each round posts a no-op to the serial AsyncTask executor and waits for it, meaning
        // every task queued earlier has run, then idles the main looper so their callbacks
        // deliver; a callback that queues another task is covered by the next round, up to three
        // levels deep.
        for (int i = 0; i < 3; i++) {
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            assertTrue(done.await(10, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** For Volley and the drawer's touch timer, which run on threads of their own. */
    private static void await(BooleanSupplier done) throws Exception {
        // Polls every 20 ms for up to 10 seconds, idling the main looper each time so results
        // posted from those threads reach the activity.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Intent nextStarted() {
        // Removes the intent it returns, so consecutive calls walk the starts in order and give
        // null once none are left.
        return shadowOf(top).getNextStartedActivity();
    }

    private String url(Intent intent) {
        return intent.getStringExtra("jp.co.quaroro.scout.WEB_ACCESS_URL");
    }

    private String param(Intent intent) {
        return intent.getStringExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM");
    }

    private void touch(View v) {
        long t = SystemClock.uptimeMillis();
        // A real down and up pair 50 ms apart, dispatched instead of performClick because drawer
        // rows react to the touch and open only after their timer.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** A drawer row: pressed, faded back by the touch timer, then opened. */
    private Intent tapRow(int id) throws Exception {
        touch(top.findViewById(id));
        // peekNextStartedActivity leaves the intent queued, so the wait does not consume the start
        // that nextStarted returns.
        await(() -> shadowOf(top).peekNextStartedActivity() != null);
        return nextStarted();
    }

    private void reopen() {
        // Runs onPause and onResume, used after changing stored state and between tab bar taps so
        // the screen acts on the new state.
        controller.pause().resume();
    }

    private String str(int id) {
        return top.getString(id);
    }

    private View view(int id) {
        return top.findViewById(id);
    }

    private WebFragment tab(int position) {
        // Pages get the tag format FragmentPagerAdapter uses, android:switcher:<pager
        // id>:<position>, so a tab's WebFragment is found by position.
        return (WebFragment) top.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
    }

    private boolean badgeShown() throws Exception {
        Toolbar bar = top.findViewById(R.id.toolbar1);
        // The info icon is a LayerDrawable whose ic_badge layer is a BadgeDrawable; its private
        // visible flag is read by reflection.
        LayerDrawable icon = (LayerDrawable) bar.getMenu().findItem(R.id.info_icon).getIcon();
        Field visible = BadgeDrawable.class.getDeclaredField("visible");
        visible.setAccessible(true);
        return visible.getBoolean(icon.findDrawableByLayerId(R.id.ic_badge));
    }

    private String dialogMessage() {
        // Throws when no dialog has been shown, since getLatestDialog is then null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** A member with an encrypted app id and an API token; the server reports a MyStaff notice. */
    private void myStaffMember(boolean invited) {
        logIn(false);
        db().saveEncAppId("enc-top");
        // The token is stored locally and mirrored on the server user; sanpouBadge 1 makes the
        // server report a MyStaff notice.
        db().saveUserAuth(cstNo, "tok-top", "20301231000000");
        server.user(cstNo).accessToken = "tok-top";
        server.user(cstNo).sanpouBadge = 1;
        if (invited) {
            server.addInvite("enc-top", "S01", "Sato");
        }
    }

    /** J8: the tab of the user's sex is pre-selected; a tab the user picks is tracked by name. */
    @Test
    public void topicTabsOpenOnTheUsersSex() throws Exception {
        db().saveUserAttribute(cstNo, 30, "2", "13", "01");
        launch();
        TabLayout tabs = top.findViewById(R.id.tabLayout);
        ViewPager pager = top.findViewById(R.id.viewPager);
        // Five topic tabs, with the pager and the tab strip both on position 2 once launch has
        // settled.
        assertEquals(5, tabs.getTabCount());
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, tabs.getSelectedTabPosition());
        assertTrue(Repro.getEvents().contains(str(R.string.repro_home)));

        // Selecting a tab also moves the pager and records the stamp tab's event.
        tabs.getTabAt(3).select();
        assertEquals(3, pager.getCurrentItem());
        assertTrue(Repro.getEvents().contains(str(R.string.repro_toptab_stamp)));
    }

    /** J44: tabs 1-4 are web pages that reload on a pull; tab 0 is the server's banner strip. */
    @Test
    public void topicTabsAreWebPagesWithPullToRefreshAndBanners() throws Exception {
        server.addBanner("a", "http://localhost:18765/img/a.png", "http://localhost:18765/web/?page=a");
        server.addBanner("b", "http://localhost:18765/img/b.png", "http://localhost:18765/web/?page=b");
        launch();
        WebView mens = tab(1).getView().findViewById(R.id.webView);
        assertEquals(str(R.string.header_mens_url), shadowOf(mens).getLastLoadedUrl());
        assertNotNull(shadowOf(mens).getJavascriptInterface("scout"));
        WebView stamp = tab(3).getView().findViewById(R.id.webView);
        assertEquals(str(R.string.web_url_base) + "?page=stamp&from=tab&menu_tab=off", shadowOf(stamp).getLastLoadedUrl());

        SwipeRefreshLayout swipe = tab(1).getView().findViewById(R.id.swipeLayout);
        // The listener is private, so it is fetched by reflection and called directly instead of
        // simulating a pull.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Turned on first so that clearing it in onPageFinished can be seen.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertEquals(1, shadowOf(mens).getReloadInvocations());
        shadowOf(mens).getWebViewClient().onPageFinished(mens, shadowOf(mens).getLastLoadedUrl());
        assertFalse(swipe.isRefreshing());

        // Tab 0's fragment view is the RecyclerView itself; the wait lets the banner fetch fill
        // the adapter with both banners added above.
        RecyclerView strip = (RecyclerView) top.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":0").getView();
        await(() -> strip.getAdapter().getItemCount() == 2);
    }

    /** J9: a member's tab bar opens the coupon, member card, favourites and shop search pages. */
    @Test
    public void tabBarOfAMember() throws Exception {
        logIn(false);
        launch();
        assertEquals(View.GONE, view(R.id.qcm_layout).getVisibility());

        view(R.id.coupon_layout).performClick();
        Intent coupon = nextStarted();
        assertEquals(str(R.string.web_url_base), url(coupon));
        assertEquals("page=coupon", param(coupon));

        reopen();
        view(R.id.member_layout).performClick();
        Intent card = nextStarted();
        assertEquals(str(R.string.redirect_url_base), url(card));
        assertEquals("page=r-member_card", param(card));
        // The default passed is true, so this fails both when the extra is missing and when it is
        // true.
        assertFalse(card.getBooleanExtra("jp.co.quaroro.scout.WEB_HEADER", true));

        reopen();
        view(R.id.favorite_layout).performClick();
        Intent favourites = nextStarted();
        assertEquals("page=r-favorite", param(favourites));
        assertFalse(favourites.getBooleanExtra("jp.co.quaroro.scout.WEB_FOOTER", true));

        reopen();
        view(R.id.store_layout).performClick();
        Intent shops = nextStarted();
        assertEquals(str(R.string.redirect_url_base), url(shops));
        assertEquals("page=r-shop_search", param(shops));
    }

    /** J9: the QCM tab shows for QCM members only: the menu with a QCM token, else the QCM login. */
    @Test
    public void qcmTabOpensMenuOrLogin() throws Exception {
        logIn(true);
        launch();
        assertEquals(View.VISIBLE, view(R.id.qcm_layout).getVisibility());
        view(R.id.qcm_layout).performClick();
        assertEquals("page=r-qcm_menu", param(nextStarted()));
        assertTrue(Repro.getEvents().contains(str(R.string.repro_tab_qcm)));

        // Clearing the QCM info removes the token; reopen lets the tab see that before the next
        // tap.
        db().resetQcmInfo();
        reopen();
        view(R.id.qcm_layout).performClick();
        assertEquals("page=r-qcm_login_param", param(nextStarted()));
    }

    /** J9, J18: a non-member with no sex on record gets the dummy card, re-login and the cookie favourites. */
    @Test
    public void nonMemberGetsTheDummyCardWithRelogin() throws Exception {
        // Null in the sex slot, with no login stored, makes this user the non-member case.
        db().saveUserInfo(cstNo, "13", "1990-01-02", null, "2");
        launch();
        assertNull(ShadowDialog.getLatestDialog());

        view(R.id.member_layout).performClick();
        assertTrue(top.memberDialog.isShowing());
        // For a non-member the member tab starts nothing, only the dialog.
        assertNull(nextStarted());
        touch(top.memberDialog.findViewById(R.id.re_login));
        Intent login = nextStarted();
        assertEquals(str(R.string.redirect_url_base), url(login));
        assertEquals("page=r-login", param(login));
        assertFalse(top.memberDialog.isShowing());

        view(R.id.favorite_layout).performClick();
        assertEquals("page=r-favorite_cookie", param(nextStarted()));
    }

    /** J10: messages, scanner and cart in the toolbar, and the item search button. */
    @Test
    public void toolbarOpensMessagesScannerCartAndSearch() throws Exception {
        launch();
        Toolbar bar = top.findViewById(R.id.toolbar1);
        // Runs each item's handler as a tap on the toolbar menu would.
        bar.getMenu().performIdentifierAction(R.id.info_icon, 0);
        Intent messages = nextStarted();
        assertEquals(str(R.string.web_url_base), url(messages));
        assertEquals("page=message&mystaff=0&tab=off", param(messages));

        bar.getMenu().performIdentifierAction(R.id.scan_icon, 0);
        assertEquals(BarcodeScanActivity.class.getName(), nextStarted().getComponent().getClassName());

        bar.getMenu().performIdentifierAction(R.id.cart_icon, 0);
        Intent cart = nextStarted();
        assertEquals("page=r-cart", param(cart));
        assertFalse(cart.getBooleanExtra("jp.co.quaroro.scout.WEB_FOOTER", true));

        view(R.id.header_search).performClick();
        Intent search = nextStarted();
        assertEquals(str(R.string.redirect_url_base), url(search));
        assertEquals("page=r-item_search&bcb=on", param(search));
    }

    /** J11: drawer rows open their pages, or the d-point app. */
    @Test
    public void drawerRowsOpenTheirPages() throws Exception {
        logIn(false);
        launch();
        Intent stamp = tapRow(R.id.menu_stamp);
        assertEquals(str(R.string.web_url_base), url(stamp));
        assertEquals("page=stamp", param(stamp));

        Intent shopping = tapRow(R.id.menu_site);
        assertEquals(str(R.string.redirect_url_base), url(shopping));
        // prefId 13 is the area saved in setUp.
        assertEquals("page=r-shopping&sexId=01&prefId=13", param(shopping));

        assertEquals("page=r-logout", param(tapRow(R.id.menu_logout)));
        assertEquals("page=r-privacy_policy_aoyama", param(tapRow(R.id.menu_privacy_policy)));

        // The dpoint row leaves the app: a VIEW intent on the deep link instead of a web page.
        Intent dpoint = tapRow(R.id.menu_dpoint);
        assertEquals(Intent.ACTION_VIEW, dpoint.getAction());
        assertEquals(str(R.string.dpoint_deeplink), dpoint.getDataString());
    }

    /** J12: login rows for the logged-out; member and QCM rows once logged in to both. */
    @Test
    public void drawerRowsFollowLoginAndQcmState() throws Exception {
        launch();
        assertEquals(View.VISIBLE, view(R.id.menu_login).getVisibility());
        assertEquals(View.GONE, view(R.id.menu_logout).getVisibility());
        assertEquals(View.GONE, view(R.id.menu_mysize).getVisibility());
        assertEquals(View.GONE, view(R.id.menu_qcm_policy).getVisibility());
        assertEquals(View.GONE, view(R.id.menu_sanpou_staff).getVisibility());

        // Stored after launch, so reopen is needed for the rows to change.
        logIn(true);
        reopen();
        assertEquals(View.GONE, view(R.id.menu_login).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.menu_logout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.menu_mysize).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.menu_qcm_policy).getVisibility());
        assertEquals(View.GONE, view(R.id.menu_qcm_login).getVisibility());
    }

    /** J12: the MyStaff row shows once the server reports a notice, and opens the MyStaff page. */
    @Test
    public void myStaffRowShowsWithANotice() throws Exception {
        // No login here: a server-reported notice and a stored encrypted app id are enough for the
        // MyStaff row.
        server.user(cstNo).sanpouBadge = 1;
        db().saveEncAppId("enc-top");
        launch();
        assertEquals(View.VISIBLE, view(R.id.menu_sanpou_staff).getVisibility());
        Intent staff = tapRow(R.id.menu_sanpou_staff);
        assertEquals(str(R.string.sanpou_information_url), url(staff));
        assertEquals("APPID=enc-top&lc=head", param(staff));
    }

    /** J13: the first side-menu banner opens its page; a new banner list replaces the old one. */
    @Test
    public void drawerBannerIsFetchedAndOpened() throws Exception {
        server.addBanner("sale", "http://localhost:18765/img/sale.png", "http://localhost:18765/web/?page=sale");
        launch();
        // headerItems fills from the Volley response, so the test waits for the one banner.
        await(() -> top.headerItems.size() == 1);
        view(R.id.nav_img2).performClick();
        Intent banner = nextStarted();
        assertEquals("http://localhost:18765/web/?page=sale", url(banner));
        // Default false: passes only if the banner page is opened with the footer explicitly on.
        assertTrue(banner.getBooleanExtra("jp.co.quaroro.scout.WEB_FOOTER", false));
        assertTrue(Repro.getEvents().contains(str(R.string.repro_menu_banner)));

        // The server now returns two banners; 2 after reopen, not 3, shows the refreshed list
        // replaced the first instead of adding to it.
        server.addBanner("new", "http://localhost:18765/img/new.png", "http://localhost:18765/web/?page=new");
        reopen();
        await(() -> top.headerItems.size() == 2);
    }

    /** J13: when the banner call fails the header shows the no-internet image. */
    @Test
    public void drawerBannerCallFailing() throws Exception {
        // Registration is already done; from here every call fails, and nulling the field keeps
        // tearDown from stopping it again.
        server.stop();
        server = null;
        launch();
        ImageView header = (ImageView) view(R.id.nav_img2);
        // The failure arrives on the Volley thread, hence the wait for the no-internet drawable.
        await(() -> shadowOf(header.getDrawable()).getCreatedFromResId() == R.drawable.no_internet);
    }

    /** J14: no badge with nothing unread; new server messages stored as unread light it. */
    @Test
    public void unreadBadgeCountsNewServerMessages() throws Exception {
        launch();
        assertFalse(badgeShown());

        server.addMessage("M1", "20261201000000", "20261231000000", false);
        server.addMessage("M2", "20261202000000", "20261231000000", true);
        // A second launch fetches both messages; the stored count is 2 whatever the last argument,
        // and the badge lights.
        launch();
        assertEquals(2, db().getMessReadCount());
        assertTrue(badgeShown());
    }

    /** J15: the oldest invitation shows the panel; agree sends the admit and shows its result. */
    @Test
    public void invitationAgreeSendsTheAdmit() throws Exception {
        myStaffMember(true);
        launch();
        View panel = view(R.id.invitation_layout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // By the time launch settles, the invitation's staff id is in the local MyStaff row.
        assertEquals("S01", db().getSanpouInfo(cstNo).getStaffId());

        view(R.id.agree_button).performClick();
        // The panel hides at once; the admit result shows only after settle lets the request
        // finish.
        assertEquals(View.GONE, panel.getVisibility());
        settle();
        assertEquals(str(ErrorDialogType.SANPOU_INVITE_OK.getMessageRes()), dialogMessage());
        assertNull(db().getSanpouInfo(cstNo).getStaffId());
    }

    /** J15: agreeing while the server cannot be reached shows the error result. */
    @Test
    public void invitationAgreeFailing() throws Exception {
        myStaffMember(true);
        launch();
        // Stopped after launch, so the invitation loads but the admit call cannot reach the
        // server.
        server.stop();
        server = null;
        view(R.id.agree_button).performClick();
        settle();
        assertEquals(str(ErrorDialogType.SANPOU_INVITE_ERROR.getMessageRes()), dialogMessage());
    }

    /** J15: detail opens the staff page; close only records today, so the panel waits a day. */
    @Test
    public void invitationDetailAndClose() throws Exception {
        myStaffMember(true);
        launch();
        view(R.id.detail_button).performClick();
        Intent detail = nextStarted();
        assertEquals(str(R.string.sanpou_mystaff_detail_url), url(detail));
        assertEquals("APPID=enc-top", param(detail));
        assertEquals(View.GONE, view(R.id.invitation_layout).getVisibility());

        // Still hidden on the next launch; clearing the stored date with updateSanpouDate(null)
        // brings the panel back for the launch after.
        launch();
        assertEquals(View.GONE, view(R.id.invitation_layout).getVisibility());
        db().updateSanpouDate(null);
        launch();
        view(R.id.close_button).performClick();
        assertEquals(View.GONE, view(R.id.invitation_layout).getVisibility());
        assertNull(nextStarted());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), db().getSanpouInfo(cstNo).getDialogDate());
    }

    /** J15: with no pending invitation the panel stays hidden. */
    @Test
    public void noInvitationNoPanel() throws Exception {
        myStaffMember(false);
        launch();
        assertEquals(View.GONE, view(R.id.invitation_layout).getVisibility());
        assertNull(db().getSanpouInfo(cstNo).getStaffId());
    }

    /** J16: the EC key and vector arrive encrypted and are stored decrypted. */
    @Test
    public void ecKeyIsFetchedAndStored() throws Exception {
        launch();
        SharedPreferences secure = app.getSharedPreferences("secure_prefs", Context.MODE_PRIVATE);
        // Compared with the server user's plain values, so a stored encrypted form would fail.
        assertEquals(server.user(cstNo).encryptKey, secure.getString("encryptKey", null));
        assertEquals(server.user(cstNo).initialVector, secure.getString("initialVector", null));
    }

    /** J17: the first home saves the user's theme and restarts itself, once. */
    @Test
    public void themeIsSavedAndHomeRestartedOnce() throws Exception {
        prefs().edit().remove("design").apply();
        launch();
        // The first home saves theme 2 and finishes, starting a new TopActivity.
        assertEquals(2, prefs().getInt("design", 0));
        assertTrue(top.isFinishing());
        assertEquals(TopActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The second launch finds design stored and neither finishes nor starts anything.
        launch();
        assertFalse(top.isFinishing());
        assertNull(nextStarted());
    }

    /** J19: the tailoring shop opens in the browser. */
    @Test
    public void tailoringShopOpensInTheBrowser() throws Exception {
        launch();
        view(R.id.menu_shitate).performClick();
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(str(R.string.shitate_url), browser.getDataString());
    }
}
