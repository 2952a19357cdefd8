/*
 * Turns system and app broadcasts into start requests for LocationMonitorService, with extras that
 * say what the service should do. On each time tick, it requests a clean once the stored next date
 * has passed. Otherwise it requests an info update and may add a monitoring flag. Battery changes
 * save the percentage in "scout_pref" and switch monitoring off when the level is not enough.
 * Screen on and battery low also switch it off. Provider changes pass the GPS and network states.
 * Package replacement and boot start the service only on API 26 and up. lastBatteryLevel is the
 * one piece of state kept per receiver instance.
 */
package jp.co.quaroro.scout.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Locale;

import util.Logger;
import util.StringUtils;
import jp.co.quaroro.scout.bean.UserInfoBean;
import scout.db.ScoutDatabase;
import jp.co.quaroro.scout.service.LocationMonitorService;
import jp.co.quaroro.scout.helper.AnalyticsHelper;

public class AoyamaBroadcastReceiver extends BroadcastReceiver {

    /**
     * -1 means this instance has not seen a battery reading yet; the tick branch adds the
     * monitoring extra only when this is above 0.
     */
    private int lastBatteryLevel = -1;

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if (action.equals(Intent.ACTION_TIME_TICK)) {
            // 1分更新
            Intent sIntent = new Intent(context, LocationMonitorService.class);

            SharedPreferences prefs = context.getSharedPreferences("scout_pref", Context.MODE_PRIVATE);
            // -1 means no date is stored, so the date comes from AnalyticsHelper; this branch does
            // not write it back.
            long nextCleanDate = prefs.getLong("geofGetSettingNextDate", -1);
            if (nextCleanDate < 0) {
                nextCleanDate = AnalyticsHelper.getGeofNextDate(context);
            }

            // Used only to format the log lines below.
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm", Locale.JAPANESE);
            Logger.info("now date is " + sdf.format(System.currentTimeMillis()));
            Logger.debug("next geof db clean date is " + sdf.format(nextCleanDate));

            // Once the current time reaches the next date, only the clean extra is sent and the
            // method returns, so this tick adds no update or monitoring extras.
            if (System.currentTimeMillis() >= nextCleanDate) {
                // 日付変更
                Logger.info("date changed");
                sIntent.putExtra("jp.co.quaroro.scout.GEO_STATE_CLEAN", true);
                ContextCompat.startForegroundService(context, sIntent);
                return;
            }

            // 位置履歴更新
            if (AnalyticsHelper.needsGeoInfoUpdate(context)) {
                Logger.info("NeedGeoInfoUpdate");
                sIntent.putExtra("jp.co.quaroro.scout.GEO_INFO_UPDATE", true);
            }

            // The flag is true only when monitoring is not disabled and is enabled, since !(A ||
            // !B) equals !A && B.
            if (lastBatteryLevel > 0 && AnalyticsHelper.isBatteryLevelEnough(lastBatteryLevel)) {
                sIntent.putExtra(
                        "jp.co.quaroro.scout.LOCATION_MONITORING",
                        !(AnalyticsHelper.isLocationMonitoringDisabled(context) || !AnalyticsHelper.isLocationMonitoringEnabled()));
            }
            ContextCompat.startForegroundService(context, sIntent);
        }
        else if(action.equals(Intent.ACTION_BATTERY_CHANGED)) {
            final Intent sIntent = new Intent(context, LocationMonitorService.class);

            // level 45 with scale 50 gives 45 * 100 / 50 = 90 percent; a missing or zero scale
            // returns early, which avoids dividing by zero.
            int level = intent.getIntExtra("level", 0);
            int scale = intent.getIntExtra("scale", 0);
            if (scale <= 0) {
                return;
            }
            int nowBatteryLevel = (level * 100 / scale);

            // Repeated events with the same percentage save nothing and start nothing. The first
            // non-negative reading in an instance always passes, because it differs from -1.
            if (lastBatteryLevel != nowBatteryLevel) {
                // 前回値と違う時だけ保存して処理実行する
                SharedPreferences prefs = context.getSharedPreferences("scout_pref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("battery", nowBatteryLevel);
                editor.apply();

                Logger.info("nowBatteryLevel = " + nowBatteryLevel);
                lastBatteryLevel = nowBatteryLevel;

                // When the level is enough, no monitoring extra is added and the service is
                // started without it.
                if (!AnalyticsHelper.isBatteryLevelEnough(lastBatteryLevel)) {
                    sIntent.putExtra("jp.co.quaroro.scout.LOCATION_MONITORING", false);
                }
                ContextCompat.startForegroundService(context, sIntent);
            }
        }
        else if(action.equals(Intent.ACTION_SCREEN_ON)) {
            Logger.info("screen on !!");
            final Intent sIntent = new Intent(context, LocationMonitorService.class);
            // Screen on always asks the service to switch location monitoring off.
            sIntent.putExtra("jp.co.quaroro.scout.LOCATION_MONITORING", false);
            ContextCompat.startForegroundService(context, sIntent);
        }
        else if(action.equals("jp.co.quaroro.scout.START_SERVICE")) {
            Logger.info("start service");
            // Starts the service with no extras.
            ContextCompat.startForegroundService(context, new Intent(context, LocationMonitorService.class));
        }
        else if(action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
            Logger.info("provider changed");
            final Intent sIntent = new Intent(context, LocationMonitorService.class);
            sIntent.putExtra("jp.co.quaroro.scout.PROVIDER_CHANGED", true);
            // Both provider states are read at the moment of the broadcast and sent along with the
            // change flag.
            sIntent.putExtra("jp.co.quaroro.scout.GPS_PROVIDER_ENABLED", StringUtils.isGpsProviderEnabled(context));
            sIntent.putExtra("jp.co.quaroro.scout.NWK_PROVIDER_ENABLED", StringUtils.isNetworkProviderEnabled(context));
            ContextCompat.startForegroundService(context, sIntent);
        }
        else if(action.equals(Intent.ACTION_BATTERY_LOW)) {
            Logger.info("battery low");
            final Intent sIntent = new Intent(context, LocationMonitorService.class);
            sIntent.putExtra("jp.co.quaroro.scout.LOCATION_MONITORING", false);
            ContextCompat.startForegroundService(context, sIntent);
        }
        else if(action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
            Logger.info("package changed : " + intent.getDataString());
            final Intent sIntent = new Intent(context, LocationMonitorService.class);
            // Only a replacement of this app's own package acts; other packages are logged and
            // ignored.
            if("package:jp.co.quaroro.scout".equals(intent.getDataString())){
                sIntent.putExtra("jp.co.quaroro.scout.LOCATION_MONITORING",
                        !(AnalyticsHelper.isLocationMonitoringDisabled(context) || !AnalyticsHelper.isLocationMonitoringEnabled()));
                // Below API 26, nothing is started for this action.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(sIntent);
                }
            }
        }
        else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            Logger.info("boot completed !!");
            final Intent sIntent = new Intent(context, LocationMonitorService.class);
            SharedPreferences prefs = context.getSharedPreferences("scout_pref", Context.MODE_PRIVATE);
            // cstNoがあれば起動させる
            if (prefs.contains("cstNo")) {
                // The service is started only if the stored cstNo leads to a user record with a
                // non-empty cstNo.
                String cstNo = prefs.getString("cstNo", null);
                ScoutDatabase dao = new ScoutDatabase(context);
                UserInfoBean userInfo = null;
                try {
                    // A failed lookup is logged and leaves userInfo null, so the service is not
                    // started.
                    userInfo = dao.getUserInfo(cstNo);
                } catch (Exception e) {
                    Logger.error(e);
                }
                if (userInfo != null && !StringUtils.isEmpty(userInfo.getCstNo())){
                    if (!AnalyticsHelper.isLocationMonitoringDisabled(context)) {
                        AnalyticsHelper.isLocationMonitoringEnabled();
                    }
                    // Started with no extras, and only on API 26 and up.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(sIntent);
                    }
                }
            }
        }
    }
}
