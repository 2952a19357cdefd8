/*
 * Keeps location and activity-recognition updates registered while monitoring is on, with the
 * on/off state held only in AnalyticsHelper's static flag, not in this object. onStartCommand
 * first puts the service in the foreground on O and later. It then reads the intent to call
 * startMonitoring or stopMonitoring, or to swap the location provider, and stops this start when
 * the flag ends up off. startMonitoring and stopMonitoring are what set the flag, and onDestroy
 * runs stopMonitoring, so the flag reads false once the service is gone.
 */
package jp.co.quaroro.scout.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.ActivityRecognition;

import jp.co.quaroro.scout.R;
import jp.co.quaroro.scout.ReceiveRecognitionIntentService;
import jp.co.quaroro.scout.helper.AnalyticsHelper;
import util.Logger;

/**
 * Follows the device's location while monitoring is on. Each start may carry
 * LOCATION_MONITORING (true: start, false: stop), and one with no extras starts it; while
 * monitoring, a PROVIDER_CHANGED start moves the listener to the provider that is on, or stops
 * when none is. Activity-recognition results go to ReceiveRecognitionIntentService while
 * monitoring. The last location seen is kept in the preferences "lastLatitude"/"lastLongitude".
 * It stops itself when not monitoring.
 */
public class LocationMonitorService extends Service implements LocationListener {

    /**
     * Used as the minimum interval between location fixes and as the activity-recognition
     * interval: 60 * 1000 = 60000 ms, one minute.
     */
    private static final long MIN_TIME_MS = 60 * 1000L;
    /**
     * Minimum distance in metres between location updates.
     */
    private static final float MIN_DISTANCE_M = 100f;

    private LocationManager locationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Fetched once here; startMonitoring and stopMonitoring check it for null before using it.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started with startForegroundService from O on, so it must go to the foreground at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists adds no second channel, so this can run
            // on every start.
            nm.createNotificationChannel(new NotificationChannel("channel_id_push",
                    getString(R.string.channel_name_push), NotificationManager.IMPORTANCE_DEFAULT));
            Notification notification = new Notification.Builder(this, "channel_id_push")
                    .setSmallIcon(R.drawable.ic_launcher_push)
                    .setContentTitle(getString(R.string.app_name))
                    .build();
            startForeground(1, notification);
        }
        if (intent != null && (intent.getExtras() == null || intent.hasExtra("jp.co.quaroro.scout.LOCATION_MONITORING"))) {
            // A start with no extras also lands here; getBooleanExtra then gives its default true,
            // so a bare start turns monitoring on when the permission and a provider allow it.
            if (intent.getBooleanExtra("jp.co.quaroro.scout.LOCATION_MONITORING", true)
                    && !AnalyticsHelper.isLocationMonitoringDisabled(this)) {
                startMonitoring();
            } else {
                // Reached for an explicit false, or when the permission is missing or both
                // providers are off.
                stopMonitoring();
            }
        } else if (intent != null && intent.hasExtra("jp.co.quaroro.scout.PROVIDER_CHANGED")
                && AnalyticsHelper.isLocationMonitoringEnabled()) {
            // GPS wins when both providers are reported on.
            boolean gps = intent.getBooleanExtra("jp.co.quaroro.scout.GPS_PROVIDER_ENABLED", false);
            if (gps || intent.getBooleanExtra("jp.co.quaroro.scout.NWK_PROVIDER_ENABLED", false)) {
                // The old registration is dropped first so this listener stays registered with one
                // provider only.
                locationManager.removeUpdates(this);
                locationManager.requestLocationUpdates(gps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER,
                        MIN_TIME_MS, MIN_DISTANCE_M, this);
            } else {
                // Both providers off while monitoring: everything is unregistered and the flag is
                // cleared, so the service stops just below.
                stopMonitoring();
            }
        }
        // Also covers a null intent, a provider change while not monitoring, or neither expected
        // extra; stopSelf(startId) only stops if no later start has arrived.
        if (!AnalyticsHelper.isLocationMonitoringEnabled()) {
            stopSelf(startId);
        }
        // The system does not restart the service after killing it; a new start intent is needed.
        return START_NOT_STICKY;
    }

    private void startMonitoring() {
        // Returning when the flag is already set keeps a repeated start from registering the
        // listener and activity updates twice.
        if (AnalyticsHelper.isLocationMonitoringEnabled() || locationManager == null
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Falls back to the network provider whenever GPS is off; the onStartCommand path has
        // already checked that at least one of the two is on.
        String provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this);
        ActivityRecognition.getClient(this).requestActivityUpdates(MIN_TIME_MS,
                recognitionIntent(PendingIntent.FLAG_UPDATE_CURRENT));
        // Set only after both registrations, so the next start sees it and returns early.
        AnalyticsHelper.setLocationMonitoringEnabled(true);
        Logger.info("location monitoring started: " + provider);
    }

    private void stopMonitoring() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        // FLAG_NO_CREATE gives null when no matching PendingIntent exists, so activity updates are
        // removed only if they were requested.
        PendingIntent recognition = recognitionIntent(PendingIntent.FLAG_NO_CREATE);
        if (recognition != null) {
            ActivityRecognition.getClient(this).removeActivityUpdates(recognition);
            // Cancelling it makes a later FLAG_NO_CREATE lookup return null, so a repeated stop
            // skips this block.
            recognition.cancel();
        }
        AnalyticsHelper.setLocationMonitoringEnabled(false);
    }

    // Play services fills in the result, so the intent stays mutable.
    private PendingIntent recognitionIntent(int flags) {
        // Same request code 0 and target each time, so the PendingIntent built by startMonitoring
        // is the one stopMonitoring finds.
        return PendingIntent.getService(this, 0, new Intent(this, ReceiveRecognitionIntentService.class),
                flags | PendingIntent.FLAG_MUTABLE);
    }

    @Override
    public void onDestroy() {
        // Clears the shared flag so it does not read true after the service is gone.
        stopMonitoring();
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each fix overwrites the previous one; coordinates are stored as strings, e.g. latitude
        // 35.68 becomes "35.68", and apply() writes in the background.
        getSharedPreferences("scout_pref", Context.MODE_PRIVATE).edit()
                .putString("lastLatitude", String.valueOf(location.getLatitude()))
                .putString("lastLongitude", String.valueOf(location.getLongitude()))
                .apply();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binder: the service is used only through start intents.
        return null;
    }
}
