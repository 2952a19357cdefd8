/*
 * Exercises push notifications, the manifest broadcast receiver, the location monitor service and
 * activity recognition under Robolectric, reading results from shadows rather than from the
 * services' own state. Pushes enter through receive, which builds FCMIntentService and feeds it a
 * RemoteMessage; notifications are then looked up in the shadow NotificationManager by their text.
 * Broadcasts go through broadcast or delivered, and the service intent the receiver starts is
 * taken from the application shadow. Where a test needs the service to act on it, that intent is
 * replayed into a LocationMonitorService controller. The user and thresholds the code reads live
 * in the scout_pref preferences and ScoutDatabase; setUp clears the database helper and all
 * notifications first.
 */
package jp.co.quaroro.scout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import jp.co.quaroro.scout.activity.TransparentHandleActivity;
import jp.co.quaroro.scout.helper.AnalyticsHelper;
import jp.co.quaroro.scout.receiver.AoyamaBroadcastReceiver;
import jp.co.quaroro.scout.service.LocationMonitorService;
import scout.db.ScoutDatabase;

/** J39 (a push arrives, is shown, tapped or cleared), J41 (the broadcast receiver), J42 (activity recognition). */
@RunWith(RobolectricTestRunner.class)
public class PushAndServicesJobsTest {

    /**
     * Prefix of the app's intent actions and extra keys, as used in the assertions below.
     */
    private static final String P = "jp.co.quaroro.scout.";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field helper = ScoutDatabase.class.getDeclaredField("dbHelper");
        helper.setAccessible(true);
        helper.set(null, null);
        // Removes notifications left over from elsewhere so the exact counts asserted below start
        // from zero.
        FCMIntentService.clearAllNotifications(app);
    }

    private void loggedInWithPushConfirmed() {
        // Stores the customer number and marks push as confirmed for that customer in the
        // database; pushesThatShowNothing shows a push arriving before this is dropped.
        app.getSharedPreferences("scout_pref", Context.MODE_PRIVATE).edit().putString("cstNo", "C001").commit();
        assertTrue(new ScoutDatabase(app).updateUserConfirmPush("C001", true));
    }

    private void receive(String json) {
        // A fresh service per message. A null json sends a message with only a title entry, so the
        // payload has no json key at all.
        FCMIntentService fcm = Robolectric.buildService(FCMIntentService.class).create().get();
        fcm.onMessageReceived(new RemoteMessage("sender", json == null
                ? Collections.singletonMap("title", "t") : Collections.singletonMap("json", json)));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Returns the first notification whose body text equals the given text, or null if none does.
     */
    private Notification shown(String text) {
        for (Notification n : notifications().getAllNotifications()) {
            if (text.contentEquals(n.extras.getCharSequence(Notification.EXTRA_TEXT))) {
                return n;
            }
        }
        return null;
    }

    /**
     * Runs the intent a notification carried through NotificationDeleteIntentService directly and
     * returns the activity it started, or null if it started none.
     */
    private static Intent handled(Intent serviceIntent) {
        NotificationDeleteIntentService s = Robolectric.buildIntentService(NotificationDeleteIntentService.class, serviceIntent)
                .create().get();
        s.onHandleIntent(serviceIntent);
        return shadowOf(s).getNextStartedActivity();
    }

    // J39: a push with an alert and a coupon function is shown; its tap opens the coupon page; clearing it forgets it.
    @Test
    public void pushIsShownTapOpensItsPageAndClearRemovesIt() {
        loggedInWithPushConfirmed();
        // Has both an alert and a func naming the coupon page with id 77; the second push has only
        // an alert.
        receive("{\"aps\":{\"alert\":\"New coupon\"},\"func\":{\"page\":\"coupon\",\"id\":\"77\"}}");
        receive("{\"aps\":{\"alert\":\"Second\"}}");
        assertEquals(2, notifications().size());
        Notification n = shown("New coupon");
        assertEquals("New coupon", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(app.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("channel_id_push", n.getChannelId());
        // Android 12+ refuses a PendingIntent that says neither immutable nor mutable
        for (PendingIntent pi : new PendingIntent[] {n.contentIntent, n.deleteIntent}) {
            // Either flag is enough; both the tap intent and the delete intent are checked.
            assertTrue((shadowOf(pi).getFlags() & (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_MUTABLE)) != 0);
        }

        // the tap: the notification service opens the push router, which opens the page
        Intent open = handled(shadowOf(n.contentIntent).getSavedIntent());
        assertEquals(TransparentHandleActivity.class.getName(), open.getComponent().getClassName());
        TransparentHandleActivity router = Robolectric.buildActivity(TransparentHandleActivity.class, open).create().get();
        Intent page = shadowOf(router).getNextStartedActivity();
        assertEquals(app.getString(R.string.web_url_base), page.getStringExtra(P + "WEB_ACCESS_URL"));
        // page "coupon" and id "77" from the push become page=coupon&cpnSid=77.
        assertEquals("page=coupon&cpnSid=77", page.getStringExtra(P + "WEB_ACCESS_PARAM"));
        // After the tap, both earlier notifications are gone, not only the tapped one.
        assertEquals(0, notifications().size());

        // clearing one notification cancels only that one
        receive("{\"aps\":{\"alert\":\"Third\"}}");
        receive("{\"aps\":{\"alert\":\"Fourth\"}}");
        Notification third = shown("Third");
        // The delete intent starts no activity and cancels only Third, so Fourth remains.
        assertNull(handled(shadowOf(third.deleteIntent).getSavedIntent()));
        assertEquals(1, notifications().size());
        assertNull(shown("Third"));
    }

    // J39, the checks on the way: no json, no alert, an unknown page, or no confirmed user show nothing.
    @Test
    public void pushesThatShowNothing() {
        // Arrives before any user is stored, so it is dropped.
        receive("{\"aps\":{\"alert\":\"no user yet\"}}");
        loggedInWithPushConfirmed();
        // With a user stored, three more are dropped: no json key at all, json without an aps
        // alert, and an alert whose page is shop.
        receive(null);
        receive("{\"func\":{\"page\":\"coupon\"}}");
        receive("{\"aps\":{\"alert\":\"x\"},\"func\":{\"page\":\"shop\"}}");
        assertEquals(0, notifications().size());
    }

    // J39: at most max_message_count notifications stay; the oldest goes first.
    @Test
    public void oldestPushGoesWhenFull() {
        loggedInWithPushConfirmed();
        // Sends max + 1 pushes named m0 to m{max}; if max were 5, six pushes would leave m1 to m5,
        // so the count stays at max and m0 is the one removed.
        int max = app.getResources().getInteger(R.integer.max_message_count);
        for (int i = 0; i <= max; i++) {
            receive("{\"aps\":{\"alert\":\"m" + i + "\"}}");
        }
        assertEquals(max, notifications().size());
        assertNull(shown("m0"));
    }

    /**
     * Sends through the normal broadcast path, runs the main looper so the receiver runs, and
     * returns the service it started or null.
     */
    private Intent broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    /** Hands the intent to the receiver the manifest names for it, as the OS does with a package broadcast. */
    private Intent delivered(Intent intent) throws Exception {
        // Takes the first receiver declared for the intent and calls its onReceive directly; found
        // must not be empty, or get(0) throws.
        List<ResolveInfo> found = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        ((BroadcastReceiver) Class.forName(found.get(0).activityInfo.name).newInstance()).onReceive(app, intent);
        return shadowOf(app).getNextStartedService();
    }

    // J41: the manifest receiver gets the system broadcasts and starts the location monitor with what they tell.
    @Test
    public void broadcastsStartTheLocationMonitor() throws Exception {
        // Confirms the manifest routes boot to this receiver.
        List<ResolveInfo> found = app.getPackageManager().queryBroadcastReceivers(new Intent(Intent.ACTION_BOOT_COMPLETED), 0);
        assertEquals(AoyamaBroadcastReceiver.class.getName(), found.get(0).activityInfo.name);
        ComponentName monitor = new ComponentName(app, LocationMonitorService.class);

        // boot: only for a stored customer
        assertNull(broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)));
        app.getSharedPreferences("scout_pref", Context.MODE_PRIVATE).edit().putString("cstNo", "C001").commit();
        assertTrue(new ScoutDatabase(app).saveUserInfo("C001", "13", "1990-01-02", "1", "2"));
        assertEquals(monitor, broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)).getComponent());

        Intent s = broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(monitor, s.getComponent());
        // The default true passed to getBooleanExtra means the extra must be present and false for
        // this to pass.
        assertFalse(s.getBooleanExtra(P + "LOCATION_MONITORING", true));
        // Level 5 of scale 50 is stored as the percentage 10, and the monitor is again started
        // with monitoring off.
        s = broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 5).putExtra("scale", 50));
        assertFalse(s.getBooleanExtra(P + "LOCATION_MONITORING", true));
        assertEquals(10, app.getSharedPreferences("scout_pref", Context.MODE_PRIVATE).getInt("battery", -1));
        s = broadcast(new Intent(Intent.ACTION_TIME_TICK));
        // A time tick starts the monitor with GEO_INFO_UPDATE set.
        assertTrue(s.getBooleanExtra(P + "GEO_INFO_UPDATE", false));
        // With geofGetSettingNextDate set to 1, the next tick carries GEO_STATE_CLEAN.
        app.getSharedPreferences("scout_pref", Context.MODE_PRIVATE).edit().putLong("geofGetSettingNextDate", 1L).commit();
        assertTrue(broadcast(new Intent(Intent.ACTION_TIME_TICK)).getBooleanExtra(P + "GEO_STATE_CLEAN", false));
        // The app's own START_SERVICE action, addressed to this package, starts the monitor.
        assertEquals(monitor, broadcast(new Intent(P + "START_SERVICE").setPackage(app.getPackageName())).getComponent());
        // A package replacement only starts the monitor when the data URI names this app; another
        // package's replacement starts nothing.
        s = delivered(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:jp.co.quaroro.scout")));
        assertTrue(s.hasExtra(P + "LOCATION_MONITORING"));
        assertNull(delivered(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:other.app"))));
    }

    // J41: the START_SERVICE broadcast (the user agreed) begins location monitoring; a low battery ends it.
    @Test
    public void startServiceBeginsMonitoringAndLowBatteryEndsIt() {
        // Fine location is granted and GPS is on, so starting the service can register a GPS
        // listener.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ServiceController<LocationMonitorService> monitor = Robolectric.buildService(LocationMonitorService.class,
                broadcast(new Intent(P + "START_SERVICE").setPackage(app.getPackageName()))).create().startCommand(0, 1);
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        assertTrue(recognitionRequested());
        // A low-battery broadcast takes the same route; the service then drops every location
        // listener and its recognition request.
        monitor.withIntent(broadcast(new Intent(Intent.ACTION_BATTERY_LOW))).startCommand(0, 2);
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        assertFalse(recognitionRequested());
    }

    /**
     * True while a PendingIntent for the recognition service exists; FLAG_NO_CREATE only looks one
     * up and never makes one.
     */
    private boolean recognitionRequested() {
        return PendingIntent.getService(app, 0, new Intent(app, ReceiveRecognitionIntentService.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE) != null;
    }

    /** The receiver's start for the last provider change; the shadow broadcasts one for each provider it switches. */
    private Intent providersChanged() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent last = null;
        // Loops until the shadow's queue is empty, so nothing from this change is left over for
        // the next call.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            last = i;
        }
        return last;
    }

    // J41: while monitoring, a provider change moves the listener to the provider that is on; with none on, monitoring stops.
    @Test
    public void providerChangeMovesTheListenerOrStopsMonitoring() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ServiceController<LocationMonitorService> monitor = Robolectric.buildService(LocationMonitorService.class,
                broadcast(new Intent(P + "START_SERVICE").setPackage(app.getPackageName()))).create().startCommand(0, 1);
        // GPS off and network on; the service learns of both changes only through the replayed
        // intent.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        monitor.withIntent(providersChanged()).startCommand(0, 2);
        assertTrue(shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With no provider on, the next change removes all listeners and turns monitoring off in
        // AnalyticsHelper.
        monitor.withIntent(providersChanged()).startCommand(0, 3);
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        assertFalse(AnalyticsHelper.isLocationMonitoringEnabled());
    }

    /**
     * Serializes a result with one detected activity, at the given confidence and time, under the
     * extra key it is extracted from, then handles it synchronously.
     */
    private static void recognize(ReceiveRecognitionIntentService s, int type, int confidence, long time) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReceiveRecognitionIntentService.class);
        SafeParcelableSerializer.serializeToIntentExtra(new ActivityRecognitionResult(new DetectedActivity(type, confidence), time, time),
                intent, "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT");
        s.onHandleIntent(intent);
    }

    // J42: moving and still results are judged against the stored thresholds; being still stops the monitor.
    @Test
    public void recognitionJudgesStillOrMovingAgainstStoredThresholds() {
        // Stillness must last 60000 ms and confidence must reach 70 for a result to count.
        app.getSharedPreferences("scout_pref", Context.MODE_PRIVATE).edit()
                .putInt("geofStopTransTime", 60000).putInt("geofTranReli", 70).commit();
        ReceiveRecognitionIntentService s = Robolectric.buildIntentService(ReceiveRecognitionIntentService.class).create().get();
        recognize(s, DetectedActivity.ON_FOOT, 80, 1000L);
        assertFalse(ReceiveRecognitionIntentService.isStationary());
        // Still at 31000 is only 30000 ms after the walk at 1000, below the 60000 threshold, so
        // the device is not yet stationary.
        recognize(s, DetectedActivity.STILL, 90, 31000L);
        assertFalse(ReceiveRecognitionIntentService.isStationary());
        AnalyticsHelper.setLocationMonitoringEnabled(true);
        // Still at 62000 is 61000 ms after the walk, over the threshold, so it turns stationary;
        // with monitoring on, the monitor is also started with monitoring off.
        recognize(s, DetectedActivity.STILL, 90, 62000L);
        assertTrue(ReceiveRecognitionIntentService.isStationary());
        Intent stop = shadowOf(s).getNextStartedService();
        assertEquals(new ComponentName(app, LocationMonitorService.class), stop.getComponent());
        assertFalse(stop.getBooleanExtra(P + "LOCATION_MONITORING", true));
        // a walk below the confidence threshold does not count as moving; a result-less intent changes nothing
        recognize(s, DetectedActivity.ON_FOOT, 50, 63000L);
        assertTrue(ReceiveRecognitionIntentService.isStationary());
        s.onHandleIntent(new Intent());
        // A confidence of 75 reaches the 70 threshold, so the bicycle counts as moving and clears
        // the stationary state.
        recognize(s, DetectedActivity.ON_BICYCLE, 75, 64000L);
        assertFalse(ReceiveRecognitionIntentService.isStationary());
        // Puts the static flag back so it does not stay on after this test.
        AnalyticsHelper.setLocationMonitoringEnabled(false);
    }
}
