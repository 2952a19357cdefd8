/*
 * Application subclass that holds process-wide session state and performs startup setup. Several
 * getters lazily fill an empty in-memory field from the scout_pref SharedPreferences, so values
 * survive a process restart, while checkAppVersion and setUpdateStatus write the update status
 * back there. onCreate registers lifecycle tracking, configures the Repro SDK and sends it OS,
 * prefecture and notification-permission profile values. It also creates the push notification
 * channel on Android O and later, and sets the http.agent system property from the WebView user
 * agent. attachBaseContext installs MultiDex before onCreate runs.
 */
package jp.co.quaroro.scout.common;

import app.support.ActivityStateTracker;

import scout.db.ScoutDatabase;

import util.Logger;

import util.StringUtils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.WebView;

import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.ProcessLifecycleOwner;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import io.repro.android.Repro;

import java.util.regex.Pattern;

import jp.co.quaroro.scout.R;
import jp.co.quaroro.scout.bean.UserConfirmBean;
import jp.co.quaroro.scout.bean.UserInfoBean;

public class AppBean extends MultiDexApplication {
    private String cstNo;
    private String appLatestVersion;
    /**
     * -100 marks a value not yet loaded, and getUpdateStatus reads preferences only while the
     * field holds it. Other values: -2 means the OS is below minSdk, 1 a major or minor update, 2
     * a patch update, -22 a patch update the user declined, and 0 up to date.
     */
    private int updateStatus = -100;
    private String uuid;

    // 初期化完了フラグ
    private boolean initialized = false;

    // バックグラウンド遷移フラグ
    private boolean paused = false;

    // 産報バッジ表示フラグ
    private boolean sanpouBadge = false;

    // 産報画面を開いたか
    private boolean sanpouAccessed = false;

    // CloudPageActivityで開くページのURL
    private String pageUrl;

    /**
     * Falls back to the stored "cstNo" preference when StringUtils.isEmpty reports the field
     * empty; returns null if nothing is stored.
     */
    public final String getCstNo() {
        if (StringUtils.isEmpty(cstNo)) {
            SharedPreferences pref = getSharedPreferences("scout_pref", Context.MODE_PRIVATE);
            if (pref.contains("cstNo")) {
                cstNo = pref.getString("cstNo", null);
            }
        }
        return cstNo;
    }

    /**
     * UUIDを取得します。
     * @return UUIDの値
     */
    public final String getUuid() {
        // Uses the same lazy fallback as getCstNo, with the "uuid" preference.
        if (StringUtils.isEmpty(uuid)) {
            SharedPreferences pref = getSharedPreferences("scout_pref", Context.MODE_PRIVATE);
            if (pref.contains("uuid")) {
                uuid = pref.getString("uuid", null);
            }
        }
        return uuid;
    }

    /**
     * バージョンチェック機能。
     * 情報の優先順位：
     * 1.  システムの最小サポートバージョンチェック
     * 2.  大版と中版の更新チェック
     * 3.  小版の更新チェック
     * @param minSdk システムの最小サポートバージョン
     * @param aplVer 最新版のAPPのバージョン
     */
    public final void checkAppVersion(String aplVer, int minSdk) {
        appLatestVersion = aplVer;
        // Pattern.quote is needed because split takes a regex, and a bare "." would match every
        // character.
        String[] latest = aplVer.split(Pattern.quote("."));
        PackageManager pm = getPackageManager();
        // Stays empty if the package lookup fails; an empty string splits into one element, so the
        // three-part comparison below is skipped and updateStatus keeps its previous value.
        String app = "";
        try {
            app = pm.getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(null, e);
        }
        // SharePreferenceを取得
        SharedPreferences sp = getSharedPreferences("scout_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // アプリを再チェックするため、SharePreferenceの中にバージョン更新アップ情報を設定
        editor.putString("appLatestVersion", aplVer);
        // The latest version is stored before any comparison, so getAppLatestVersion can recover
        // it after a restart.
        editor.apply();
        if (Build.VERSION.SDK_INT < minSdk) {
            // システムの最小サポートバージョンチェック
            updateStatus = -2;
        } else {
            String[] version = app.split(Pattern.quote("."));
            if (latest.length == 3 && version.length == 3) {
                int appLatestVer1 = Integer.parseInt(latest[0]);
                int appLatestVer2 = Integer.parseInt(latest[1]);
                int appLatestVer3 = Integer.parseInt(latest[2]);
                int appVer1 = Integer.parseInt(version[0]);
                int appVer2 = Integer.parseInt(version[1]);
                int appVer3 = Integer.parseInt(version[2]);
                Logger.debug("latest:" + appLatestVer1 + "." + appLatestVer2 + "."
                        + appLatestVer3 + ",app:" + appVer1 + "." + appVer2
                        + "." + appVer3, null);
                int checkFlag = 0;
                // Example: latest 3.2.0 against installed 3.1.9 gives 1 because the minor part is
                // higher; 3.1.10 against 3.1.9 gives 2; 3.1.9 against installed 4.0.0 gives 0,
                // since an older latest version is not an update.
                if ((appLatestVer1 > appVer1)
                        || ((appLatestVer1 == appVer1) && (appLatestVer2 > appVer2))) {
                    // 大版と中版の更新チェック
                    checkFlag = 1;
                } else {
                    if ((appLatestVer1 == appVer1) && (appLatestVer2 == appVer2)
                             && (appLatestVer3 > appVer3)) {
                        // 小版の更新チェック
                        checkFlag = 2;
                        // A patch version the user already declined, saved by
                        // setUpdateStatus(-22), is reported as -22 so it is not offered again; a
                        // different newer version drops the saved cancellation, which the apply()
                        // below commits.
                        if (sp.contains("appUpdateCancelVersion")) {
                            // 更新キャンセルチェック
                            String cancelVersion = sp.getString("appUpdateCancelVersion", null);
                            Logger.debug("cancelVersion:" + cancelVersion + ",versionName:" + aplVer, null);
                            if (aplVer.equals(cancelVersion)) {
                                checkFlag = -22;
                            } else {
                                // 現在のアプリバージョンより新しいバージョンが出た場合、
                                // 更新案内でキャンセルしたバージョンのプロパティ情報をクリアします。
                                editor.remove("appUpdateCancelVersion");
                            }
                        }
                    } else {
                        // OKチェック
                        checkFlag = 0;
                    }
                }
                updateStatus = checkFlag;
            }
        }
        // アプリ更新ステータスをセットする
        editor.putInt("appUpdateStatus",
                updateStatus);
        editor.apply();
    }

    /* (非 Javadoc)
     * @see android.app.Application#onCreate()
     */
    @Override
    public final void onCreate() {
        // applicationの初期化
        super.onCreate();
        // アクティビティの状態追跡を登録する
        registerActivityLifecycleCallbacks(new ActivityStateTracker());
        Repro.disableInAppMessagesOnForegroundTransition();
        Repro.setup(this, getString(R.string.repro_token_id));

        Repro.enablePushNotification();
        Repro.setLogLevel(getResources().getInteger(R.integer.repro_log_level));
        // プロファイル情報追加
        Repro.setStringUserProfile("OS", "Android");
        String osRelease = Build.VERSION.RELEASE;
        int sdkInt = Build.VERSION.SDK_INT;
        Repro.setStringUserProfile("OS_Version", sdkInt + " (" + osRelease + ")");
        // Observing the process lifecycle rather than each activity means the stamp flag is reset
        // only when the app as a whole comes back to the foreground.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(
                new AoyamaLifecycleObserver(getApplicationContext()));
        // 都道府県をReproに送信
        ScoutDatabase scoutDb = new ScoutDatabase(getApplicationContext());
        // Database failures are logged and ignored so startup continues; the prefecture is sent
        // only when a user record exists for the customer number.
        try {
            UserInfoBean userInfo = scoutDb.getUserInfo(getCstNo());
            if (userInfo != null) {
                Repro.setStringUserProfile("都道府県", userInfo.getState());
            }
        } catch (Exception e) {
            Logger.error(null, e);
        }

        scoutDb.getUserToken();
        try {
            scoutDb.getUserConfirm(getCstNo());
        } catch (Exception e) {
            Logger.error(null, e);
        }
        //通知チャネルの作成（プッシュ機能を実現）
        // 通知チャネルは、AndroidOに提供
        if (sdkInt >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager.getNotificationChannel("channel_id_push") == null) {
                NotificationChannel channel = new NotificationChannel(
                        "channel_id_push", getApplicationContext().getString(R.string.channel_name_push),
                        NotificationManager.IMPORTANCE_DEFAULT);
                //バッジ表示なし
                channel.setShowBadge(false);
                notificationManager.createNotificationChannel(channel);
            }
        }

        // プッシュ通知有無の設定の有無をReproに連携
        Context context = getApplicationContext();
        String cstNo = getCstNo();
        // Sent as ON only when notifications and the push channel are enabled and a confirmed user
        // record exists; the second profile value checks the device settings alone.
        boolean pushFlag = isPushNotificationPermissionOn(context, cstNo);
        if (pushFlag) {
            Repro.setStringUserProfile("プッシュ通知許諾状態(端末側)", "ON");
        } else {
            Repro.setStringUserProfile("プッシュ通知許諾状態(端末側)", "OFF");
        }
        // プッシュ通知有無の設定の有無をReproに連携
        boolean eachPushFlag = isEachPushNotificationTypePermissionOn(context);
        if (eachPushFlag) {
            Repro.setStringUserProfile("★プッシュ許諾設定（端末側）", "ON");
        } else {
            Repro.setStringUserProfile("★プッシュ許諾設定（端末側）", "OFF");
        }

        // HTTPヘッダ設定
        StringBuilder userAgent = new StringBuilder();
        // Creating a WebView here works because Application.onCreate runs on the main thread; the
        // resulting http.agent is the default WebView user agent plus a fixed suffix.
        userAgent.append(new WebView(this).getSettings().getUserAgentString()) // デフォルトのUserAgentを取得し、
                 .append(" ")
                 .append("example-app"); //末尾に文字列を追加
        System.setProperty("http.agent", userAgent.toString());
    }

    /**
     * 端末側の通知許可と確認済みユーザ情報の両方がある場合にtrueを返します。
     */
    private static boolean isPushNotificationPermissionOn(Context context, String cstNo) {
        // Returns false on any database error, without checking notification settings.
        ScoutDatabase scoutDb = new ScoutDatabase(context);
        UserConfirmBean userConfirm;
        try {
            userConfirm = scoutDb.getUserConfirm(cstNo);
        } catch (Exception e) {
            Logger.error(null, e);
            return false;
        }
        NotificationManagerCompat managerCompat = NotificationManagerCompat.from(context);
        boolean enabled;
        // On Android O and later a push channel set to IMPORTANCE_NONE counts as disabled even
        // when app notifications are on; this needs the channel created in onCreate to exist, or
        // getImportance is called on null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            enabled = managerCompat.areNotificationsEnabled()
                    && notificationManager.getNotificationChannel("channel_id_push").getImportance()
                    != NotificationManager.IMPORTANCE_NONE;
        } else {
            enabled = managerCompat.areNotificationsEnabled();
        }
        return enabled && userConfirm != null;
    }

    /**
     * 端末側の通知許可（プッシュ用チャネルを含む）がある場合にtrueを返します。
     */
    private boolean isEachPushNotificationTypePermissionOn(Context context) {
        getCstNo();
        NotificationManagerCompat managerCompat = NotificationManagerCompat.from(context);
        boolean enabled = false;
        // Performs the same device-side check as isPushNotificationPermissionOn, without requiring
        // a user record.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (managerCompat.areNotificationsEnabled()
                    && notificationManager.getNotificationChannel("channel_id_push").getImportance()
                    != NotificationManager.IMPORTANCE_NONE) {
                enabled = true;
            }
        } else {
            enabled = managerCompat.areNotificationsEnabled();
        }
        return enabled;
    }

    /**
     * MultiDex のエラーが発生するための対策
     *
     */
    @Override
    protected final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing right after the base context is attached, before onCreate, lets classes in
        // secondary dex files load during startup.
        MultiDex.install(this);
    }

    /**
     * getApl Latest Version
     * @return アプリの最新バージョン
     */
    public final String getAppLatestVersion() {
        // Falls back to the version checkAppVersion saved in scout_pref when the field is empty.
        if (StringUtils.isEmpty(appLatestVersion)) {
            SharedPreferences sp = getSharedPreferences("scout_pref", Context.MODE_PRIVATE);
            if (sp.contains("appLatestVersion")) {
                appLatestVersion = sp.getString("appLatestVersion", null);
            }
        }
        return appLatestVersion;
    }

    /**
     * アプリ更新ステータスを取得します。
     * @return the updateStatus
     */
    public final int getUpdateStatus() {
        // After a restart the stored status is loaded once; a stored 1 or 2 is recomputed through
        // checkAppVersion with minSdk 0, so that pass never yields -2 and an app updated since is
        // re-evaluated. With nothing stored, -100 is returned.
        if (updateStatus == -100) {
            SharedPreferences sp = getSharedPreferences("scout_pref", Context.MODE_PRIVATE);
            if (sp.contains("appUpdateStatus")) {
                updateStatus = sp.getInt("appUpdateStatus", 0);
            }
            String latestVer = getAppLatestVersion();
            if ((updateStatus == 1)
                  || (updateStatus == 2)) {
                checkAppVersion(latestVer, 0);
            }
        }
        return updateStatus;
    }

    /**
     * Is settings complete?
     * @return 初期化か否か
     */
    public final boolean isInitialized() {
        return initialized;
    }

    /**
     * Suspended ？
     * @return 中断か否か
     */
    public final boolean isPaused() {
        return paused;
    }

    /**
     * 顧客番号を設定します。
     * @param cstNo 顧客番号
     */
    public final void setCstNo(String cstNo) {
        // Sets only the in-memory value; nothing here writes "cstNo" to preferences, so after a
        // restart getCstNo returns whatever is already stored.
        this.cstNo = cstNo;
    }

    /**
     * Settings complete?
     * @param initialized 初期化か否か
     */
    public final void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * Suspended ?
     * @param paused 中断か否か
     */
    public final void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Apl Update Status
     * @param updateStatus the updateStatus to set
     */
    public final void setUpdateStatus(int updateStatus) {
        this.updateStatus = updateStatus;
        // This setter persists only -2, -22 and 0; a 1 or 2 passed here stays in memory only.
        if ((updateStatus == -2)
              || (updateStatus == -22)
              || (updateStatus == 0)) {
            SharedPreferences.Editor editor = getSharedPreferences("scout_pref", Context.MODE_PRIVATE).edit();
            // アプリ更新ステータスをセットする
            editor.putInt("appUpdateStatus",
                    updateStatus);
            // Saving the declined version lets checkAppVersion report -22 instead of 2 for that
            // same version later.
            if (updateStatus == -22) {
                // 更新方法案内をキャンセル時に、現在キャンセルしたアプリの新しいバージョンをSharedPreferencesに保存します。
                String latestVer = getAppLatestVersion();
                editor.putString("appUpdateCancelVersion",
                                 latestVer);
            }
            editor.apply();
        }
    }

	/**
	 * UUIDを設定します。
	 * @param uuid UUIDの値
	 */
	public final void setUuid(String uuid) {
		// Like setCstNo, this changes only the in-memory value read first by getUuid.
		this.uuid = uuid;
	}

    public final boolean hasSanpouBadge() {
        return sanpouBadge;
    }

    public final void setSanpouBadge(boolean sanpouBadge) {
        this.sanpouBadge = sanpouBadge;
    }

    public final void setSanpouAccessed(boolean sanpouAccessed) {
        this.sanpouAccessed = sanpouAccessed;
    }

    /**
     * Held in memory only, unlike cstNo, so it is lost when the process is killed.
     */
    public final String getPageUrl() {
        return pageUrl;
    }

    public final void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }
}
