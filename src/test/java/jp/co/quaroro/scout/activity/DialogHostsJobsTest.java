/*
 * Drives the app's dialog-hosting and routing screens under Robolectric: each test builds an
 * intent whose extras carry the prefix P, starts the screen, presses or cancels the dialog it
 * shows, then checks the next started activity, stored preferences, database rows or
 * notifications. Setup clears two pieces of static state shared across tests: ScoutDatabase's
 * helper and ActivityStateTracker's map of running activities. An empty tracker map means home is
 * not running. Putting "TopActivity" into it switches the routing to the branch used when home is
 * running. The forced-update and push tests reach a stub HTTP server on localhost port 18765.
 */
package jp.co.quaroro.scout.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.activity.BaseActivity;
import app.api.request.LatestVersionRequest;
import app.dialog.ErrorDialogType;
import app.network.ResponseCallback;
import app.support.ActivityStateTracker;
import io.repro.android.Repro;
import jp.co.quaroro.scout.FCMIntentService;
import jp.co.quaroro.scout.R;
import jp.co.quaroro.scout.common.AppBean;
import scout.db.ScoutDatabase;
import stubserver.StubApiServer;

/** J32-J37: the transparent dialog host, the push-tap router, the lock-screen push dialog, the
 * stamp overlay with its rate prompt, the forced update screen and the cloud page viewer. */
@RunWith(RobolectricTestRunner.class)
public class DialogHostsJobsTest {

    /**
     * Prefix for every intent extra key and broadcast action the screens read.
     */
    private static final String P = "jp.co.quaroro.scout.";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Nulls the static helper by reflection. Without this, a helper left by an earlier test's
        // Robolectric application could be reused here.
        Field helper = ScoutDatabase.class.getDeclaredField("dbHelper");
        helper.setAccessible(true);
        helper.set(null, null);
        // Empties the static tracker map, so routing starts from "home not running" unless a test
        // puts an entry.
        states().clear();
        // Stores customer number C001 for the code that reads it. storedPush queries the same
        // number. commit() writes synchronously, so the value is there before any screen starts.
        app.getSharedPreferences("scout_pref", Context.MODE_PRIVATE).edit().putString("cstNo", "C001").commit();
    }

    /** The tracker is static: leave no activity marked as running for other tests. */
    @After
    public void tearDown() throws Exception {
        states().clear();
    }

    /**
     * Returns the tracker's own private static map, not a copy, so put() and clear() here change
     * what the app sees. The tests put 2 under "TopActivity" to take the branch where home is
     * running.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Integer> states() throws Exception {
        Field f = ActivityStateTracker.class.getDeclaredField("activityStates");
        f.setAccessible(true);
        return (Map<String, Integer>) f.get(null);
    }

    /**
     * Runs every task queued on the main looper, so posted dialog shows and click handlers finish
     * before the asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup() runs create, start, postCreate, resume and visible. The idle then lets dialogs
     * posted during those steps appear.
     */
    private <T extends android.app.Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return c.get();
    }

    /**
     * DIALOG_TYPE picks the dialog. The tests use 0 for push confirm, 1 for error, 4 for remote
     * push, 5 for permission confirm and 6 for the MyStaff modal.
     */
    private Intent dialogIntent(int type) {
        return new Intent(app, TransparentActivity.class).putExtra(P + "DIALOG_TYPE", type);
    }

    /** Presses the button of the alert dialog that shows this label. */
    private static void press(AlertDialog dialog, String label) {
        // Tries the positive button, then the negative one. getButton gives null for a button the
        // dialog lacks. contentEquals compares the label with the button's CharSequence text.
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            Button b = dialog.getButton(which);
            if (b != null && label.contentEquals(b.getText())) {
                b.performClick();
                idle();
                return;
            }
        }
        // Fails loudly when no button shows the label, so a wrong label never passes silently.
        throw new AssertionError("no button " + label);
    }

    /**
     * Reads the push column for C001 straight from scout.db, read-only. Returns -1 when there is
     * no row, 1 after consent and 0 after refusal.
     */
    private int storedPush() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("scout.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT push FROM user_confirm WHERE cst_no = ?", new String[] {"C001"})) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            // The cursor is closed first by try-with-resources, then the database here, even when
            // the query throws.
            db.close();
        }
    }

    // J32, error: the splash's "no customer number" intent shows that error; OK closes the host.
    @Test
    public void errorDialogShowsTheSentErrorAndClosesWithIt() {
        TransparentActivity a = start(TransparentActivity.class,
                dialogIntent(1).putExtra(P + "ERROR_TYPE", ErrorDialogType.INTERNAL.ordinal()));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The title must be the text of the enum's own title resource.
        assertEquals(app.getString(ErrorDialogType.INTERNAL.getTitleRes()), shadowOf(d).getTitle().toString());
        press(d, app.getString(R.string.positive));
        assertTrue(a.isFinishing());
    }

    // J32, push confirm: OK opens its URL through the splash when home is not running, on top of it when it is.
    @Test
    public void pushConfirmOpensItsUrl() throws Exception {
        // The message travels in a nested Bundle under the BUNDLE extra. Without it the host shows
        // nothing, as pushWithoutBundleClosesAtOnce checks.
        Bundle args = new Bundle();
        args.putString(P + "dialog.message", "New coupon");
        Intent push = dialogIntent(0).putExtra(P + "BUNDLE", args)
                .putExtra(P + "POSITIVE_URL", "http://localhost:18765/web/").putExtra(P + "WEB_ACCESS_PARAM", "page=coupon");
        // The tracker is empty here, so OK must go through the splash.
        TransparentActivity a = start(TransparentActivity.class, push);
        press((AlertDialog) ShadowDialog.getLatestDialog(), "OK");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // WEB_ACCESS_FROM_SPLASH asks the splash to forward. The URL and parameter pass unchanged
        // under their own keys.
        assertTrue(next.getBooleanExtra(P + "WEB_ACCESS_FROM_SPLASH", false));
        assertEquals("http://localhost:18765/web/", next.getStringExtra(P + "WEB_ACCESS_URL"));
        assertEquals("page=coupon", next.getStringExtra(P + "WEB_ACCESS_PARAM"));
        assertTrue(a.isFinishing());

        // Marks home as running, so the same intent now opens WebActivity directly.
        states().put("TopActivity", 2);
        a = start(TransparentActivity.class, push);
        press((AlertDialog) ShadowDialog.getLatestDialog(), "OK");
        assertEquals(WebActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // the remote-push type hands the tap to the push router; Cancel opens nothing
        a = start(TransparentActivity.class, dialogIntent(4).putExtra(P + "BUNDLE", args)
                .putExtra(P + "POSITIVE_URL", "http://localhost:18765/web/"));
        // Type 4 does not open the page itself. OK hands the tap to TransparentHandleActivity with
        // FROM_REMOTE_PUSH set.
        press((AlertDialog) ShadowDialog.getLatestDialog(), "OK");
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(TransparentHandleActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(P + "FROM_REMOTE_PUSH", false));
        // Back to type 0, this time pressing Cancel.
        a = start(TransparentActivity.class, push);
        press((AlertDialog) ShadowDialog.getLatestDialog(), "Cancel");
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.isFinishing());
    }

    // J32, push without its message bundle: nothing to show, so the invisible host closes itself.
    @Test
    public void pushWithoutBundleClosesAtOnce() {
        // Type 0 with no BUNDLE extra: the host is already finishing once setup returns.
        assertTrue(start(TransparentActivity.class, dialogIntent(0)).isFinishing());
    }

    // J32, notification-permission confirm: the button labelled "Open" records consent, "Close" refusal.
    @Test
    public void permissionConfirmRecordsTheAnswerOfTheLabelPressed() {
        // Type 5 is the notification-permission confirm, recognised by its title resource.
        start(TransparentActivity.class, dialogIntent(5));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_push_title), shadowOf(d).getTitle().toString());
        press(d, app.getString(R.string.dialog_push_positive));
        // Consent stores 1, and a push that arrives afterwards shows exactly one notification.
        assertEquals(1, storedPush());
        assertEquals(1, notificationsAfterAPush());

        start(TransparentActivity.class, dialogIntent(5));
        press((AlertDialog) ShadowDialog.getLatestDialog(), app.getString(R.string.dialog_push_negative));
        assertEquals(0, storedPush());
        // Removes the notification from the earlier push, so the count reflects only the next one.
        // With consent refused, that push adds none.
        FCMIntentService.clearAllNotifications(app);
        assertEquals(0, notificationsAfterAPush());
    }

    /** A push arrives through the messaging service; the count of notifications then shown. */
    private int notificationsAfterAPush() {
        // Creates the messaging service and hands it a message whose data map holds the payload as
        // JSON under "json". The return value is the number of notifications the shadow
        // NotificationManager holds.
        Robolectric.buildService(FCMIntentService.class).create().get().onMessageReceived(
                new RemoteMessage("sender", Collections.singletonMap("json", "{\"aps\":{\"alert\":\"Sale\"}}")));
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    // J32, MyStaff modal: accept opens the staff page; closing it (back) broadcasts APP_FINISH, other dialogs do not.
    @Test
    public void sanpouModalOpensStaffPageAndItsCancelFinishesTheApp() {
        // Type 6 shows a DialogFragment tagged "SANPOU" instead of an AlertDialog, so its view
        // tree is walked by hand.
        TransparentActivity a = start(TransparentActivity.class, dialogIntent(6));
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("SANPOU");
        // Takes the first child of the dialog's content frame. Its child at index 1 is the control
        // that opens the staff page.
        ViewGroup root = (ViewGroup) ((ViewGroup) f.getDialog().findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(1).performClick();
        idle();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        // The staff page URL comes from a resource, with a fixed parameter string.
        assertEquals(app.getString(R.string.sanpou_information_url), next.getStringExtra(P + "WEB_ACCESS_URL"));
        assertEquals("APPID=none&lc=head", next.getStringExtra(P + "WEB_ACCESS_PARAM"));
        // Accepting also records the modal's analytics event.
        assertTrue(Repro.getEvents().contains(app.getString(R.string.repro_modal_sanpou_staff)));

        // A one-element array lets the anonymous receiver bump a count the test can read.
        final int[] finishes = {0};
        // Registered with LocalBroadcastManager, so only in-process local broadcasts of APP_FINISH
        // are counted.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finishes[0]++;
            }
        }, new IntentFilter(P + "APP_FINISH"));
        a = start(TransparentActivity.class, dialogIntent(5));
        // Cancelling the permission dialog, the same as pressing back, closes the host without any
        // APP_FINISH.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertTrue(a.isFinishing());
        assertEquals(0, finishes[0]);
        // Cancelling the SANPOU modal does broadcast. The check is > 0, not an exact count.
        a = start(TransparentActivity.class, dialogIntent(6));
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("SANPOU")).getDialog().cancel();
        idle();
        assertTrue(a.isFinishing());
        assertTrue(finishes[0] > 0);
    }

    // J33: a tapped push opens its page through the splash or over home, or just the app; then closes.
    @Test
    public void pushTapRoutesToPageHomeOrSplash() throws Exception {
        // A tap carries FROM_REMOTE_PUSH plus the page's URL and parameter.
        Intent tap = new Intent(app, TransparentHandleActivity.class).putExtra(P + "FROM_REMOTE_PUSH", true)
                .putExtra(P + "POSITIVE_URL", "http://localhost:18765/web/").putExtra(P + "WEB_ACCESS_PARAM", "page=message");
        // Only create() is run: the router decides and finishes in onCreate, with no window
        // needed.
        TransparentHandleActivity a = Robolectric.buildActivity(TransparentHandleActivity.class, tap).create().get();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(P + "FROM_PUSH", false));
        assertTrue(next.getBooleanExtra(P + "WEB_ACCESS_FROM_SPLASH", false));
        assertEquals("page=message", next.getStringExtra(P + "WEB_ACCESS_PARAM"));
        assertTrue(a.isFinishing());

        // Home running: the page opens directly in WebActivity.
        states().put("TopActivity", 2);
        a = Robolectric.buildActivity(TransparentHandleActivity.class, tap).create().get();
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://localhost:18765/web/", next.getStringExtra(P + "WEB_ACCESS_URL"));
        // A push tap with no URL just brings up TopActivity.
        a = Robolectric.buildActivity(TransparentHandleActivity.class,
                new Intent(app, TransparentHandleActivity.class).putExtra(P + "FROM_REMOTE_PUSH", true)).create().get();
        assertEquals(TopActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // not from a push: nothing is opened, and the empty screen still closes
        a = Robolectric.buildActivity(TransparentHandleActivity.class, new Intent(app, TransparentHandleActivity.class)).create().get();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.isFinishing());
    }

    // J34: the push dialog shows over the lock screen and closes when the local push is dismissed.
    @Test
    public void lockScreenPushDialogClosesOnDismissBroadcast() {
        Bundle args = new Bundle();
        args.putString(P + "dialog.message", "Hello");
        TransparentPushActivity a = start(TransparentPushActivity.class,
                new Intent(app, TransparentPushActivity.class).putExtra(P + "DIALOG_TYPE", 4).putExtra(P + "BUNDLE", args));
        // The window flags are set on the host's own window.
        int flags = a.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON) != 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.isFinishing());
        // A package-restricted system broadcast, not a local one. idle() delivers it to the
        // receiver the screen registered.
        app.sendBroadcast(new Intent(P + "DISMISS_LOCAL_PUSH").setPackage(app.getPackageName()));
        idle();
        assertTrue(a.isFinishing());
    }

    /**
     * Produces the intent the stamp callback sends. A TransparentHandleActivity with no extras
     * serves as the BaseActivity host, since it starts nothing by itself. Its private
     * stampCouponCallback is taken by reflection and fed a parsed reply.
     */
    private Intent stampOverlayIntent() throws Exception {
        // the stamp-status reply "1" makes the stamp callback open the overlay
        BaseActivity host = Robolectric.buildActivity(TransparentHandleActivity.class,
                new Intent(app, TransparentHandleActivity.class)).create().get();
        Field f = BaseActivity.class.getDeclaredField("stampCouponCallback");
        f.setAccessible(true);
        // LatestVersionRequest's parser turns the JSON into the reply object the callback
        // receives.
        Object reply = new LatestVersionRequest(app, "C001", "U1").parseResponse("{\"error\":0,\"result\":\"1\"}");
        ((ResponseCallback) f.get(host)).onResponse(0, reply);
        Intent overlay = shadowOf(host).getNextStartedActivity();
        assertEquals(TransparentWebActivity.class.getName(), overlay.getComponent().getClassName());
        return overlay;
    }

    // J35: the stamp overlay loads the get_stamp page; when the page reports it is shown, the rate prompt comes up.
    @Test
    public void stampOverlayLoadsPageThenOffersRating() throws Exception {
        Intent overlay = stampOverlayIntent();
        // past the prompt's thresholds (10 days, 10 launches)
        app.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit()
                .putLong("android_rate_install_date", System.currentTimeMillis() - 11L * 24 * 3600 * 1000)
                .putInt("android_rate_launch_times", 10).commit();
        // The preferences above set the install date 11 days back (11 × 86,400,000 = 950,400,000
        // ms before now) and 10 launches, so the rate prompt may show once the page reports
        // itself.
        TransparentWebActivity a = start(TransparentWebActivity.class, overlay);
        WebView web = a.findViewById(R.id.trans_webView);
        // The overlay loads the base web URL with "?page=get_stamp" appended.
        assertEquals(app.getString(R.string.web_url_base) + "?page=get_stamp", shadowOf(web).getLastLoadedUrl());
        // Kept so the check below proves that a new dialog appeared, not an old one.
        Dialog before = ShadowDialog.getLatestDialog();
        // the page tells the app it is shown with an app-scheme URL
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "aoyama-app://sendDispPageName:({\"pageName\":\"get_stamp\"})"));
        idle();
        assertEquals(View.GONE, a.findViewById(R.id.custom_progress).getVisibility());
        Dialog rate = ShadowDialog.getLatestDialog();
        assertNotNull(rate);
        assertTrue(rate != before && rate.isShowing());
    }

    // J35, error path: a failed load marks the stamp as failed and shows the error; closing it closes the overlay.
    @Test
    public void stampOverlayLoadErrorIsRecorded() throws Exception {
        TransparentWebActivity a = start(TransparentWebActivity.class, stampOverlayIntent());
        // Calls the load-error path directly, as the WebView would on a failed connection.
        new TransparentWebCallback(a).onLoadError(ErrorDialogType.NW_CONNECT);
        idle();
        // The key is spelled "stampGetFaild" as the app stores it.
        assertTrue(app.getSharedPreferences("scout_pref", Context.MODE_PRIVATE).getBoolean("stampGetFaild", false));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(ErrorDialogType.NW_CONNECT.getTitleRes()), shadowOf(d).getTitle().toString());
        press(d, app.getString(R.string.positive));
        assertTrue(a.isFinishing());
    }

    // J36: the server's newer major version makes the app store a forced update and open the update
    // screen, whose button goes to the store and closes the app.
    @Test
    public void forcedUpdateGoesToStore() throws Exception {
        // Shares the stub server used by WebActivityJobsTest. The finally block stops it even when
        // an assert fails.
        StubApiServer server = WebActivityJobsTest.startServer();
        try {
            // Makes the stub report a newer version than the app's.
            server.setLatestVersion("2.0.0", 2, 21);
            WebActivity web = start(WebActivity.class, new Intent(app, WebActivity.class)
                    .putExtra(P + "WEB_ACCESS_URL", app.getString(R.string.web_url_base)));
            Intent update = null;
            // The version reply arrives on another thread, so each round sleeps 50 ms and then
            // idles the main looper. That is up to 200 × 50 ms = 10 s. Started activities other
            // than AppUpdateActivity are skipped.
            for (int i = 0; i < 200 && update == null; i++) {
                Thread.sleep(50);
                idle();
                Intent next = shadowOf(web).getNextStartedActivity();
                if (next != null && AppUpdateActivity.class.getName().equals(next.getComponent().getClassName())) {
                    update = next;
                }
            }
            // The default -100 tells "never stored" apart from any stored status. 1 is the
            // forced-update value the app writes.
            assertEquals(1, app.getSharedPreferences("scout_pref", Context.MODE_PRIVATE).getInt("appUpdateStatus", -100));
            AppUpdateActivity a = start(AppUpdateActivity.class, update);
            a.findViewById(R.id.app_update_button).performClick();
            Intent store = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            // The store link is a market: URI built from the app's package id.
            assertEquals("market://details?id=jp.co.quaroro.scout", store.getDataString());
            assertTrue(a.isFinishing());
        } finally {
            server.stop();
        }
    }

    // J37: the cloud page viewer loads the URL held by the application once, shows it when loaded; its button closes it.
    @Test
    public void cloudPageLoadsHeldUrlOnce() {
        ((AppBean) app).setPageUrl("http://localhost:18765/cloud/page1");
        // The page URL is held on the AppBean application object, not passed in the intent.
        CloudPageActivity a = start(CloudPageActivity.class, new Intent(app, CloudPageActivity.class));
        WebView web = a.findViewById(R.id.cloudpage_webView);
        assertEquals("http://localhost:18765/cloud/page1", shadowOf(web).getLastLoadedUrl());
        // The viewer clears the held URL after loading it, so a later start loads nothing again.
        assertNull(((AppBean) app).getPageUrl());
        // Calling onPageFinished by hand stands in for the page finishing its load.
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://localhost:18765/cloud/page1");
        assertEquals(View.GONE, a.findViewById(R.id.custom_progress).getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertFalse(a.isFinishing());
        // The floating button closes the viewer.
        a.findViewById(R.id.fab).performClick();
        assertTrue(a.isFinishing());
    }
}
