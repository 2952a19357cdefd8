package jp.co.quaroro.scout.helper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.Calendar;

import io.repro.android.Repro;
import jp.co.quaroro.scout.common.AppBean;
import util.StringUtils;

/**
 * Event sending and the rules the location monitor is started and stopped by.
 */
public final class AnalyticsHelper {

    /** At or below this battery percentage location monitoring stays off. */
    private static final int LOW_BATTERY_LEVEL = 15;

    /** Whether LocationMonitorService is monitoring now; set by the service. */
    private static volatile boolean locationMonitoring = false;

    private AnalyticsHelper() {
    }

    /**
     * Sends an event to the app's analytics.
     */
    public static void sendEvent(AppBean appBean, String eventName) {
        // appBean is not passed along. Only the event name is sent.
        Repro.track(eventName);
    }

    public static boolean isLocationMonitoringEnabled() {
        return locationMonitoring;
    }

    /**
     * The field is volatile, so the value set by the service is seen by other threads without
     * locking.
     */
    public static void setLocationMonitoringEnabled(boolean enabled) {
        locationMonitoring = enabled;
    }

    /**
     * Monitoring can't run without the location permission or with every location provider off.
     */
    public static boolean isLocationMonitoringDisabled(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Either the GPS or the network provider is enough. Only both off disables monitoring.
        return !StringUtils.isGpsProviderEnabled(context) && !StringUtils.isNetworkProviderEnabled(context);
    }

    public static boolean isBatteryLevelEnough(int level) {
        // The check is strictly above 15: a level of 15 keeps monitoring off, while 16 allows it.
        return level > LOW_BATTERY_LEVEL;
    }

    /**
     * The next time the stored geofence state is cleaned: the start of the next day.
     */
    public static long getGeofNextDate(Context context) {
        Calendar calendar = Calendar.getInstance();
        // Adding a day before zeroing the time gives the next midnight, also across a month end:
        // 31 Jan 15:20 becomes 1 Feb 00:00.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * The geofence settings need fetching while no next fetch date has been stored.
     */
    public static boolean needsGeoInfoUpdate(Context context) {
        // Only the key's presence counts. Its stored value is not compared with the current time.
        return !context.getSharedPreferences("scout_pref", Context.MODE_PRIVATE).contains("geofGetSettingNextDate");
    }
}
