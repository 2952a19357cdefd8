/*
 * Tests the app's start path: application setup, then SplashActivity launched the way the OS
 * launches it, talking to a stub API server on a fixed port. Each test resets ScoutDatabase's
 * static helper, posts a sticky battery broadcast and starts the stub server, retrying while the
 * port is busy. launch() and nextStarted() share the started deque: every activity the app starts
 * is queued in start order and taken one at a time, so a check that the deque is empty proves
 * nothing more was opened. Tests then read the stub's user records, the "scout_pref" preferences,
 * the database and Repro's recorded state.
 */
package jp.co.quaroro.scout.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayDeque;
import java.util.List;
import java.util.concurrent.Callable;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.ErrorDialogType;
import app.support.ActivityStateTracker;
import io.repro.android.Repro;
import jp.co.quaroro.scout.FCMIntentService;
import jp.co.quaroro.scout.R;
import jp.co.quaroro.scout.common.AppBean;
import scout.db.ScoutDatabase;
import stubserver.StubApiServer;

/** J1-J7, J38, J40: the app's start, through the launcher intent, the splash and the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SplashJobsTest {

    private static final String EXTRA = "jp.co.quaroro.scout.";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null after a test stops it or replaces it with fixedReply; tearDown checks for that.
     */
    private StubApiServer server;
    /**
     * Set only by replyWith.
     */
    private HttpServer fixedReply;
    /** Activities started and not yet looked at, in start order. */
    private final ArrayDeque<Intent> started = new ArrayDeque<>();

    @Before
    public void setUp() throws Exception {
        // Clears the static database helper by reflection, so no helper from an earlier test is
        // reused.
        Field helper = ScoutDatabase.class.getDeclaredField("dbHelper");
        helper.setAccessible(true);
        helper.set(null, null);
        // The OS always holds a sticky battery broadcast; the splash reads it.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 50));
        // The battery broadcast above reports level 40 of scale 50.
        server = onPort(StubApiServer::start);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        if (fixedReply != null) {
            fixedReply.stop(0);
        }
    }

    /** The port is fixed by res/values; another test run on this machine may hold it for a while. */
    private static <T> T onPort(Callable<T> start) throws Exception {
        // Up to 121 attempts 500 ms apart, about a minute, before the last BindException is
        // rethrown. Any other exception ends the loop at once.
        for (int i = 0; ; i++) {
            try {
                return start.call();
            } catch (BindException e) {
                if (i == 120) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    /** Replaces the stub server by one that gives every request the same reply. */
    private void replyWith(String body) throws Exception {
        // The stub must release the port before the fixed-reply server can bind it. Nulling it
        // keeps tearDown from stopping it twice.
        server.stop();
        server = null;
        // Binds the loopback address on the stub's port. A backlog of 0 lets the system choose its
        // default.
        fixedReply = onPort(() -> HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), StubApiServer.PORT), 0));
        // The "/" context matches every path. Each request gets status 200, the UTF-8 body with
        // its exact length, and then the exchange is closed.
        fixedReply.createContext("/", ex -> {
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        // No executor is set, so the server's default one handles requests.
        fixedReply.start();
    }

    /**
     * The same intent the home-screen launcher sends.
     */
    private Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(app, SplashActivity.class)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Launches the splash as the OS does (no window: its content stays undrawn until it stops, and
     * those frames never end under Robolectric) and returns the first activity it starts, after
     * its session task has run on its own executor.
     */
    private Intent launch(Intent intent) throws InterruptedException {
        Robolectric.buildActivity(SplashActivity.class, intent).create().start().postCreate(null).resume();
        return nextStarted();
    }

    /**
     * Up to 600 rounds, about 30 s. Each round idles the main looper and then drains everything
     * the app has started. addFirst turns Robolectric's newest-first order into start order.
     * Intents not taken stay queued for the next call. The result is null if nothing started in
     * time.
     */
    private Intent nextStarted() throws InterruptedException {
        for (int i = 0; i < 600 && started.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Robolectric hands out the most recent start first: keep them in start order.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                started.addFirst(next);
            }
            // Sleeps only while nothing has started, giving the splash's background task time to
            // reach the server.
            if (started.isEmpty()) {
                Thread.sleep(50);
            }
        }
        return started.pollFirst();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("scout_pref", Context.MODE_PRIVATE);
    }

    /** A first launch, then the profile (theme) and QCM integration the web pages would store. */
    private String loggedIn() throws Exception {
        // The first launch registers with the stub and stores the customer number.
        launch(launcher());
        String cstNo = prefs().getString("cstNo", null);
        // Stores a profile row for that number, standing in for the theme step. The call must
        // report success.
        assertTrue(new ScoutDatabase(app).saveUserInfo(cstNo, "13", "19900102", "1", "2"));
        prefs().edit().putBoolean("memberRegistInitQcm", true).apply();
        return cstNo;
    }

    /**
     * Throws on an empty list, so "no event recorded" fails the test.
     */
    private static String last(List<String> list) {
        return list.get(list.size() - 1);
    }

    private static void assertOpens(Class<?> type, Intent intent) {
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void applicationStartSetsUpTrackerAnalyticsObserverAndChannel() {
        // The manifest's application class must be AppBean; several tests cast to it.
        assertTrue(app instanceof AppBean);
        assertEquals(app.getString(R.string.repro_token_id), Repro.getSetupToken());
        assertTrue(Repro.isPushEnabled());
        assertEquals("Android", Repro.getUserProfile().get("OS"));
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("channel_id_push"));

        // the OS starts the manifest's providers (Robolectric does not)
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "jp.co.quaroro.scout.lifecycle-process");
        prefs().edit().putBoolean("stampGetFaild", true).apply();
        // Starting any activity after the lifecycle provider runs marks it in the tracker under
        // its simple class name.
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(ActivityStateTracker.isActive("Activity"));
        // The default true in getBoolean means the check passes only if the flag was actively
        // written back to false.
        assertFalse(prefs().getBoolean("stampGetFaild", true));
    }

    @Test
    public void splashStaysUntilStoppedAndSavesDeviceInfo() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher())
                .create().start().postCreate(null).resume();
        View content = splash.get().findViewById(android.R.id.content);
        // dispatchOnPreDraw returns true when a listener cancels the draw, so while resumed the
        // splash holds its content undrawn.
        assertTrue("draw cancelled", content.getViewTreeObserver().dispatchOnPreDraw());
        assertNotNull(nextStarted());
        // 40 of scale 50 is stored as 40 × 100 / 50 = 80.
        assertEquals(80, prefs().getInt("battery", 0));
        splash.pause().stop();
        // Once stopped, the splash no longer cancels the draw.
        assertFalse(content.getViewTreeObserver().dispatchOnPreDraw());
    }

    @Test
    public void firstLaunchRegistersAndOpensIntegrationPolicy() throws Exception {
        Intent next = launch(launcher());

        String cstNo = prefs().getString("cstNo", null);
        // The stub holds a user under the number the app saved. Its uuid must match both the
        // preferences and the database.
        StubApiServer.User user = server.user(cstNo);
        assertNotNull(user);
        assertEquals(user.uuid, prefs().getString("uuid", null));
        assertEquals(user.uuid, new ScoutDatabase(app).getUserBase(cstNo).getUuid());
        assertEquals(cstNo, ((AppBean) app).getCstNo());

        assertOpens(WebActivity.class, next);
        assertEquals(app.getString(R.string.web_url_base), next.getStringExtra(EXTRA + "WEB_ACCESS_URL"));
        assertEquals("page=qcm_integration_policy", next.getStringExtra(EXTRA + "WEB_ACCESS_PARAM"));
        // The defaults are true, so false proves the splash set both extras to false.
        assertFalse(next.getBooleanExtra(EXTRA + "WEB_HEADER", true));
        assertFalse(next.getBooleanExtra(EXTRA + "WEB_FOOTER", true));
        assertEquals(app.getString(R.string.repro_init_launche), last(Repro.getEvents()));
    }

    @Test
    public void userWithThemeButNoIntegrationOpensIntegrationPolicy() throws Exception {
        // A user with a profile but no integration flag still goes to the integration policy.
        loggedIn();
        prefs().edit().remove("memberRegistInitQcm").apply();

        Intent next = launch(launcher());

        assertOpens(WebActivity.class, next);
        assertEquals("page=qcm_integration_policy", next.getStringExtra(EXTRA + "WEB_ACCESS_PARAM"));
    }

    @Test
    public void loggedInUserReachesTopAndIsActivated() throws Exception {
        String cstNo = loggedIn();

        Intent next = launch(launcher());

        assertOpens(TopActivity.class, next);
        // TopActivity is the only activity started.
        assertTrue(started.isEmpty());
        StubApiServer.User user = server.user(cstNo);
        // The launch sends OS version and push token to the server. Token and app version are also
        // kept in preferences.
        assertEquals(Build.VERSION.RELEASE, user.osVer);
        assertNotNull(user.pushNotiDevId);
        assertEquals(user.pushNotiDevId, prefs().getString("devTkn", null));
        assertEquals(user.appliVer, prefs().getString("app_ver", null));
        assertEquals(app.getString(R.string.repro_app_launche), last(Repro.getEvents()));
    }

    @Test
    public void laterLaunchReactivatesOnlyAfterAChange() throws Exception {
        String cstNo = loggedIn();
        launch(launcher());
        StubApiServer.User user = server.user(cstNo);
        String token = user.pushNotiDevId;

        // Nulling the token on the stub shows whether a launch activates again.
        user.pushNotiDevId = null;
        assertOpens(TopActivity.class, launch(launcher()));
        assertNull("nothing changed: no isActi", user.pushNotiDevId);

        // a new app version: the cache is cleared and the app re-activates
        File cached = new File(app.getCacheDir(), "page.html");
        // createNewFile returning true proves the file did not exist before. A stored app version
        // "0.9" that differs from the stub's forces the cache clear and the new activation.
        assertTrue(cached.createNewFile());
        prefs().edit().putString("app_ver", "0.9").apply();
        assertOpens(TopActivity.class, launch(launcher()));
        assertEquals(token, user.pushNotiDevId);
        assertFalse(cached.exists());
        assertEquals(user.appliVer, prefs().getString("app_ver", null));

        // a token that was not the current one
        user.pushNotiDevId = null;
        // A stored token that differs from the current one also triggers activation and is
        // overwritten.
        prefs().edit().putString("devTkn", "old").apply();
        launch(launcher());
        assertEquals(token, user.pushNotiDevId);
        assertEquals(token, prefs().getString("devTkn", null));
    }

    @Test
    public void lostPreferencesAreRestoredFromTheDatabase() throws Exception {
        String cstNo = loggedIn();
        launch(launcher());
        // A null osVer detects activation. Clearing all preferences forces the splash to rebuild
        // them from the database.
        server.user(cstNo).osVer = null;
        prefs().edit().clear().apply();

        launch(launcher());

        assertEquals(cstNo, prefs().getString("cstNo", null));
        assertEquals(server.user(cstNo).uuid, prefs().getString("uuid", null));
        assertEquals("re-activated", Build.VERSION.RELEASE, server.user(cstNo).osVer);
        // Checks that the stub has no user under "0000000002", the 10-digit zero-padded form of 2.
        assertNull("not registered again", server.user(String.format("%010d", 2)));
    }

    @Test
    public void deepLinksOpenTheirPages() throws Exception {
        loggedIn();

        // The mail parameter is percent-encoded into the page parameter ('@' becomes %40). The
        // flags must equal FLAG_ACTIVITY_CLEAR_TOP exactly.
        Intent next = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("jp.co.aoyama-syouji.scout://app_login?mail=a@b"))
                .setComponent(new ComponentName(app, SplashActivity.class)));
        assertOpens(WebActivity.class, next);
        assertEquals(app.getString(R.string.redirect_url_base), next.getStringExtra(EXTRA + "WEB_ACCESS_URL"));
        assertEquals("page=r-login&m=a%40b", next.getStringExtra(EXTRA + "WEB_ACCESS_PARAM"));
        assertFalse(next.getBooleanExtra(EXTRA + "WEB_FOOTER", true));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
        assertTrue(started.isEmpty());

        // A VIEW intent with no component; buildActivity still runs it in SplashActivity.
        next = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("jp.co.aoyama-syouji.scout://qcm_login")));
        assertOpens(WebActivity.class, next);
        assertEquals("page=r-qcm_login_param", next.getStringExtra(EXTRA + "WEB_ACCESS_PARAM"));

        String page = app.getString(R.string.web_url_base) + "?page=coupon";
        // An open link whose url lies under the app's web base opens that page, marked FROM_PUSH.
        next = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("jp.co.aoyama-syouji.ao://open?url=" + page)));
        assertOpens(WebActivity.class, next);
        assertEquals(page, next.getStringExtra(EXTRA + "WEB_ACCESS_URL"));
        assertTrue(next.getBooleanExtra(EXTRA + "FROM_PUSH", false));

        // only the app's own pages open
        next = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("jp.co.aoyama-syouji.ao://open?url=http://example.com/")));
        assertOpens(TopActivity.class, next);
    }

    @Test
    public void forwardedRequestOpensOnTopOfTop() throws Exception {
        loggedIn();
        // The intent the push screens send to the splash when home is not running.
        Intent forwarded = launcher().putExtra(EXTRA + "WEB_ACCESS_FROM_SPLASH", true)
                .putExtra(EXTRA + "WEB_ACCESS_URL", app.getString(R.string.web_url_base))
                .putExtra(EXTRA + "FROM_PUSH", true)
                .putExtra(EXTRA + "WEB_ACCESS_PARAM", "page=message&messSid=7");

        // TopActivity starts first; the forwarded page follows as the second queued start.
        assertOpens(TopActivity.class, launch(forwarded));
        Intent web = nextStarted();
        assertOpens(WebActivity.class, web);
        assertEquals(app.getString(R.string.web_url_base), web.getStringExtra(EXTRA + "WEB_ACCESS_URL"));
        assertEquals("page=message&messSid=7", web.getStringExtra(EXTRA + "WEB_ACCESS_PARAM"));
        assertTrue(web.getBooleanExtra(EXTRA + "FROM_PUSH", false));

        // relaunched from recents: the old request is not replayed
        assertOpens(TopActivity.class, launch(forwarded.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)));
        // With FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY the splash opens only TopActivity.
        assertTrue(started.isEmpty());
    }

    /** J5: no customer number: a bare web page and the error dialog over it. */
    private void assertErrorShown(ErrorDialogType type) throws Exception {
        // The bare page comes first; the error host follows with the ErrorDialogType ordinal under
        // ERROR_TYPE.
        Intent web = launch(launcher());
        assertOpens(WebActivity.class, web);
        assertFalse(web.getBooleanExtra(EXTRA + "WEB_HEADER", true));
        Intent error = nextStarted();
        assertOpens(TransparentActivity.class, error);
        assertEquals(type.ordinal(), error.getIntExtra(EXTRA + "ERROR_TYPE", -1));

        // setup() creates the dialog host; idling the looper lets its dialog show.
        Robolectric.buildActivity(TransparentActivity.class, error).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(android.R.id.message));
        // The message text must be the text of the type's own message resource.
        assertEquals(app.getString(type.getMessageRes()),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void serverUnreachableShowsConnectionError() throws Exception {
        // With no server, launch fails before any number is stored, in memory or in preferences.
        server.stop();
        server = null;
        assertErrorShown(ErrorDialogType.IF_CONNECT);
        assertNull(((AppBean) app).getCstNo());
        assertFalse(prefs().contains("cstNo"));
    }

    @Test
    public void replyThatDoesNotParseShowsInternalError() throws Exception {
        // A reply that is not JSON is reported as an internal error.
        replyWith("<html>maintenance</html>");
        assertErrorShown(ErrorDialogType.INTERNAL);
    }

    @Test
    public void emptyCustomerNumberShowsError() throws Exception {
        // A reply that parses but carries an empty customer number also gives the internal error.
        replyWith("{\"error\":0,\"result\":\"\"}");
        assertErrorShown(ErrorDialogType.INTERNAL);
    }

    @Test
    public void newPushTokenIsSentAndStored() throws Exception {
        launch(launcher());
        String cstNo = prefs().getString("cstNo", null);

        // The new token reaches the stub server, the stored preferences and Repro in one call.
        Robolectric.setupService(FCMIntentService.class).onNewToken("token-2");

        assertEquals("token-2", server.user(cstNo).pushNotiDevId);
        assertEquals("token-2", prefs().getString("devTkn", null));
        assertEquals("token-2", Repro.getPushToken());
    }
}
