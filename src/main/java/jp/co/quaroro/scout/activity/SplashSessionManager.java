/*
 * Sets up the user session at splash time from SharedPreferences, the local database and the app
 * server. initSession opens the scout_pref preferences and saves device info, then takes cstNo and
 * UUID from preferences plus database, or from the database alone, or registers a new random UUID
 * with the server to obtain a cstNo. With a session in place it clears the cache on an app version
 * change and sends an activation request when the app version, OS version or push token differs
 * from the saved ones; without one it nulls the session ids and clears the preferences. Errors are
 * reported through the activity's errorType field.
 */
package jp.co.quaroro.scout.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.Build;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import app.api.ApiRequest;
import app.net.RequestExecutor;
import scout.db.ScoutDatabase;
import app.dialog.ErrorDialogType;
import app.http.PlainHandler;
import jp.co.quaroro.scout.R;
import jp.co.quaroro.scout.bean.ResultBean;
import jp.co.quaroro.scout.bean.UserBaseBean;
import jp.co.quaroro.scout.bean.UserInfoBean;
import app.api.request.EncryptKeyRequest;
import util.JsonMapper;
import util.Logger;
import util.StringUtils;

/**
 * セッションの初期化に関する処理
 */
final class SplashSessionManager {
    /**
     * Activity that owns the session bean, the database access object, the error dialog manager
     * and the errorType result of initSession.
     */
    final SplashActivity activity;
    SplashActivity context;
    
    /**
     * Opened at the start of initSession; saveString, isAppInfoStale and saveDeviceInfo all use
     * it, so none of them may run before that.
     */
    SharedPreferences prefs;

    //共通 プリファレンスに文字列を保存する
    private void saveString(String key, String value) {
        // apply() writes asynchronously; any exception from getting or filling the editor is
        // logged and shown to the user as an INTERNAL error dialog.
        try {
            //Preferenceのエディタを取得する
            SharedPreferences.Editor editor = prefs.edit();

            //値を設定する
            editor.putString(key, value);

            //値を確定させる
            editor.apply();

        } catch (Exception e) {
            Logger.error(null, e);
            activity.dialogManager.show(ErrorDialogType.INTERNAL, activity.getSupportFragmentManager());
        }
    }

    //アップデートされたかを問い合わせる 更新されていたらtrue
    //[アプリバージョン名]と[OSバージョン名]と[アプリサーバー通信用トークン]をみる。どれか一つでも無いか異なればtrue
    private boolean isAppInfoStale() throws ExecutionException, InterruptedException {

        // Example: a saved app_ver that differs from the installed version name returns true, as
        // does a missing devTkn or an os_ver stored as "_" plus the release; the result is false
        // only when all three saved values are non-empty and equal to the current ones.
        String strPrefAppVer = prefs.getString("app_ver", "");          //アプリバージョン名
        String strPrefDevTkn = prefs.getString("devTkn", "");            //アプリサーバー通信用トークン
        String strPrefOsVer = prefs.getString("os_ver", "");               //OSバージョン名

        String strAppVer = StringUtils.getAppVersion(activity.getApplicationContext());
        String strRegid = fcmToken();
        String strOsVer = Build.VERSION.RELEASE;

        return  strPrefAppVer.equals("") ||
                !strPrefAppVer.equals(strAppVer) ||
                strPrefOsVer.equals("") ||
                !strPrefOsVer.equals(strOsVer) ||
                strPrefDevTkn.equals("") ||
                !strPrefDevTkn.equals(strRegid);
    }

    /**
     * The push token. The token task may still be running, so this waits for it; initSession runs
     * off the UI thread.
     */
    private static String fcmToken() throws ExecutionException, InterruptedException {
        // Tasks.await blocks until the token task ends and throws ExecutionException if it failed,
        // which reaches initSession's general catch block through its callers.
        return Tasks.await(FirebaseMessaging.getInstance().getToken());
    }

    //携帯端末情報を保存する
    private void saveDeviceInfo() {
        final Context ctx = context.getApplicationContext();
        SharedPreferences.Editor editor = prefs.edit();

        //モバイルネットワークコード
        int mnc = context.getResources().getConfiguration().mnc;

        editor.putInt("mcc", mnc);

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = ctx.registerReceiver(null, intentFilter);
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

        // Integer percentage: level 57 of scale 100 gives 57, level 3 of scale 4 gives 75; the 100
        // default applies only when the extra is missing.
        editor.putInt("battery", level * 100 / scale);
        editor.putBoolean("stampGetFaild", false);
        editor.apply();
    }

    public final void initSession() {

        // Must run first: saveDeviceInfo and every later preference read or write go through this
        // field.
        this.prefs = context.getSharedPreferences("scout_pref", Context.MODE_PRIVATE);

        //携帯端末情報をプリファレンス保存する
        this.saveDeviceInfo();

        //セッション初期化に成功するとtrue
        boolean isSessionInitialized = false;
        //サーバーで会員番号を採番し直す必要があるとtrue
        boolean needsRegistration = false;
        final ErrorDialogType ERROR_IF_CONNECT = ErrorDialogType.IF_CONNECT;

        RequestExecutor exe;
        ApiRequest req;

        // First source: a cstNo cached in preferences, confirmed by a UUID read from the database.
        if (this.prefs.contains("cstNo")) {
            //キャッシュからcstNoを取得
            String strCstNo = this.prefs.getString("cstNo", null);
            // A key present with a null value clears all preferences, and with neither flag set
            // the session is invalidated at the end.
            if (strCstNo != null) {
                this.activity.appBean.setCstNo(strCstNo);

                //保存準備
                if (this.activity.userInfoDao == null || (this.activity.userInfoDao != null && !this.activity.userInfoDao.isDbReady())) {
                    this.activity.userInfoDao = new ScoutDatabase(this.activity.getApplicationContext());
                }

                //ログイン情報取得
                UserBaseBean userBase = null;
                boolean isLoaded = false;
                // isLoaded is set only when the read does not throw; after an exception neither
                // flag is set, so the session ends up invalidated below.
                try {
                    userBase = this.activity.userInfoDao.getUserBase(strCstNo);
                    isLoaded = true;
                } catch (Exception e) {
                    Logger.error(null, e);
                }

                if (isLoaded) {
                    if (userBase != null && !StringUtils.isEmpty(userBase.getUuid())) {
                        this.activity.appBean.setUuid(userBase.getUuid());
                        isSessionInitialized = true;
                    } else {
                        //UUIDが無ければサーバーで採番し直す
                        needsRegistration = true;
                    }
                }

            } else {
                //cstNoがNullの場合はPrefを初期化する
                this.prefs.edit().clear().apply();
            }

        } else {
            //PrefにcstNoが無い場合はSQLiteからログイン情報を取得する
            UserInfoBean userInfo = null;
            UserBaseBean userBase = null;
            boolean isLoaded = false;
            try {
                // Without a cached cstNo the database is asked for a user base without a key; user
                // info is loaded only when that base carries a cstNo.
                userBase = this.activity.userInfoDao.getUserBaseNoCst();
                if (userBase != null && !StringUtils.isEmpty(userBase.getCstNo())) {
                    userInfo = this.activity.userInfoDao.getUserInfo(userBase.getCstNo());
                }
                isLoaded = true;
            } catch (Exception e) {
                Logger.error(null, e);
            }

            if (isLoaded) {
                // Accepted only with user info that has a cstNo and a theme above zero; anything
                // else, including an empty database, falls through to server registration.
                if (userInfo != null && !StringUtils.isEmpty(userInfo.getCstNo()) && userInfo.getTheme() > 0) {
                    //SQLiteの情報を元に、Prefへ情報を保存する

                    //異なるCstNoがPrefにあるかもしれないので、Prefをクリア
                    this.prefs.edit().clear().apply();

                    //cstNoをPrefに格納
                    SharedPreferences.Editor editor = this.prefs.edit();
                    editor.putString("cstNo", userBase.getCstNo());
                    editor.putString("uuid", userBase.getUuid());
                    // The "_" prefix keeps os_ver from ever equalling Build.VERSION.RELEASE, so
                    // isAppInfoStale reports stale and activation runs later in this same call.
                    editor.putString("os_ver", "_" + Build.VERSION.RELEASE);
                    editor.apply();
                    // Called again because the clear above removed the device values saved at the
                    // start.
                    this.saveDeviceInfo();

                    //セッション本情報に持たせるcstNoをセット
                    this.activity.appBean.setCstNo(userBase.getCstNo());
                    this.activity.appBean.setUuid(userBase.getUuid());
                    isSessionInitialized = true;
                } else {
                    //サーバーより採番し、UUIDを利用登録してやり直し
                    needsRegistration = true;
                }
            }
        }

        if (needsRegistration) {
            //UUID生成
            String regid = UUID.randomUUID().toString();

            String cstNo;
            try {
                //UUIDを送ってサーバーに会員番号を採番してもらう
                exe = new PlainHandler(this.activity.getApplicationContext());
                req = new EncryptKeyRequest(this.activity.getApplicationContext(), regid);
                exe.execute(req);
                // With a UUID argument the result is raw JSON text, parsed below into a ResultBean
                // whose result field holds the new cstNo.
                String m_response = (String) req.getResult();

                int estatus = req.getStatusCode();
                // Status -1 or lower is taken as a failed connection and sets NW_CONNECT; an empty
                // body or an unsuccessful result instead ends with IF_CONNECT below.
                if (estatus <= -1) {
                    this.activity.errorType = ErrorDialogType.NW_CONNECT;
                } else {
                    if (StringUtils.isEmpty(m_response)) {
                        Logger.error("RegUserMgrIdRequest result empty", null);
                    } else {
                        ResultBean resultBean = JsonMapper.fromJson(m_response, ResultBean.class);
                        cstNo = resultBean.getResult();

                        if (resultBean.isSuccess()) {
                            //保存準備
                            if (this.activity.userInfoDao == null || (this.activity.userInfoDao != null && !this.activity.userInfoDao.isDbReady())) {
                                this.activity.userInfoDao = new ScoutDatabase(this.activity.getApplicationContext());
                            }

                            //リトライカウント
                            Resources res = this.activity.getApplicationContext().getResources();
                            int maxTryCount = res.getInteger(R.integer.db_max_try_count);
                            int retryInterval = res.getInteger(R.integer.db_retry_interval);

                            //ログイン情報の保存(SQLite)
                            boolean result;
                            // Saves up to db_max_try_count times, waiting db_retry_interval
                            // milliseconds between tries; the loop stops on a true result or when
                            // the database reports ready. With a count of 0 nothing is saved, yet
                            // the preferences below are still written.
                            for (int i = 0; i < maxTryCount; i++) {
                                //SQLiteに保存
                                result = this.activity.userInfoDao.saveUserBase(cstNo, regid);
                                if (result || this.activity.userInfoDao.isDbReady()) {
                                    break;
                                }
                                //保存できなかった場合、少し待ってから再実施
                                try {
                                    Thread.sleep(retryInterval);
                                } catch (InterruptedException e) {
                                    //スレッドが割り込まれた場合ループ抜け
                                    break;
                                }
                            }

                            //Prefに保存
                            SharedPreferences.Editor editor = this.prefs.edit();
                            editor.putString("cstNo", cstNo);
                            editor.putString("uuid", regid);
                            editor.apply();

                            //セッション本情報に持たせるcstNoをセット
                            this.activity.appBean.setCstNo(cstNo);
                            this.activity.appBean.setUuid(regid);
                            isSessionInitialized = true;
                        } else {
                            Logger.error("responce error:" + resultBean.getError(), null);
                        }
                    }
                    // Reached also after an empty response or a failed result, so every
                    // non-network failure in this branch reports IF_CONNECT.
                    if (!isSessionInitialized) {
                        this.activity.errorType = ERROR_IF_CONNECT;
                    }
                }

            } catch (IOException e) {
                Logger.error(null, e);
                this.activity.errorType = ERROR_IF_CONNECT;
            } catch (Exception e) {
                // Other failures, such as JSON parsing or database errors, report INTERNAL instead
                // of a connection error.
                Logger.error(null, e);
                this.activity.errorType = ErrorDialogType.INTERNAL;
            }
        }

        //実際に会員IDが発行されていれば以下の処理を続ける
        if (isSessionInitialized) {
            //アプリサーバーにセッション確認通信をする
            try {
                if (this.activity.userInfoDao == null || (this.activity.userInfoDao != null && !this.activity.userInfoDao.isDbReady())) {
                    this.activity.userInfoDao = new ScoutDatabase(this.activity.getApplicationContext());
                }
                UserInfoBean userInfo = this.activity.userInfoDao.getUserInfo(this.activity.appBean.getCstNo());
                // Cache handling and activation run only when the stored user info has a theme
                // above zero; otherwise the session is kept as it is.
                if (userInfo != null && userInfo.getTheme() > 0) {
                    //アプリのバージョンが変わっていればキャッシュをクリアする
                    String sAppVer = this.prefs.getString("app_ver", "");
                    String strAppVer = StringUtils.getAppVersion(activity.getApplicationContext());

                    // The cache is cleared on a missing or changed app_ver, before isAppInfoStale,
                    // which checks the same key among others.
                    if (sAppVer.equals("") || !sAppVer.equals(strAppVer)) {
                        activity.clearCache(activity.getApplicationContext());
                    }

                    //アプリのバージョン、OSのバージョン、トークンのいずれかが切り替わっていれば再度アクティベーション
                    if (isAppInfoStale()) {

                        //ログイン情報取得(SQLite)
                        UserBaseBean userBase = this.activity.userInfoDao.getUserBase(this.activity.appBean.getCstNo());

                        //アプリサーバー接続開始
                        exe = new PlainHandler(this.activity.getApplicationContext());
                        // Each fcmToken call, here and at the devTkn save below, blocks on the
                        // token task again.
                        userBase.setDevTkn(fcmToken());
                        req = new EncryptKeyRequest(this.activity.getApplicationContext(), userBase);
                        exe.execute(req);
                        // With a UserBaseBean the request's result is read as a ResultBean, unlike
                        // the registration call, which reads a String.
                        ResultBean resultBean = (ResultBean) req.getResult();

                        if (resultBean != null && resultBean.isResultOk() && resultBean.isSuccess()) {
                            // Saved values change only after a successful activation; on failure
                            // they stay stale, so the next initSession repeats the request.
                            saveString("app_ver", StringUtils.getAppVersion(activity.getApplicationContext()));
                            saveString("os_ver", Build.VERSION.RELEASE);
                            saveString("devTkn", fcmToken());
                        } else {
                            Logger.error("Is Acti error(auth failed)", null);
                        }
                    }
                }

            } catch (IOException e) {
                // A network failure here keeps the session ids; any other exception drops them
                // from the session bean but leaves the preferences untouched.
                Logger.error(null, e);
            } catch (Exception e) {
                Logger.error(null, e);
                this.activity.appBean.setCstNo(null);
                this.activity.appBean.setUuid(null);
            }
        } else {
            //セッションを無効化する
            this.activity.appBean.setCstNo(null);
            // Without a session both ids are dropped and all preferences, including the device
            // info saved at the start, are cleared.
            this.activity.appBean.setUuid(null);
            this.prefs.edit().clear().apply();
        }
    }

    /**
     * Two SplashActivity references are kept: ref serves session state and dialogs, context serves
     * preferences and device resources.
     */
    public SplashSessionManager(SplashActivity ref, SplashActivity context) {
        this.activity = ref;
        this.context = context;
    }
}
