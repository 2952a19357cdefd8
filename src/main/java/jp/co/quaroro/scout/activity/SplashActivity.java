/*
 * Shows the launch screen and routes the user onward. onCreate sets up logging, the database and
 * the dialog listener, and clears session cookies when a QCM cookie string repeats a pair. Once
 * per process it also builds the Picasso singleton over an OkHttp disk cache. Each onStart calls
 * init, which runs session work on a background executor. Then, on the main thread,
 * startNextActivity picks the next screen from the customer number, user info, registration flag
 * and any deep link. The keep condition set in onCreate holds the splash until onStop replaces it.
 */
package jp.co.quaroro.scout.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieManager;

import androidx.fragment.app.FragmentActivity;

import com.facebook.appevents.AppEventsLogger;

import io.repro.android.Repro;

import java.io.File;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import jp.co.quaroro.scout.R;
import jp.co.quaroro.scout.bean.UserInfoBean;
import jp.co.quaroro.scout.common.AppBean;

import org.apache.http.message.BasicNameValuePair;

import app.nav.FalseSplashCondition;
import app.nav.TrueSplashCondition;
import app.support2.CryptoHelper;
import scout.db.ScoutDatabase;
import dialog.DialogManager;
import com.jakewharton.picasso.OkHttp3Downloader;
import app.dialog.ErrorDialogType;
import file.FileUtils;
import com.squareup.picasso.Picasso;
import okhttp3.Cache;
import okhttp3.OkHttpClient;
import listener.DialogEventListener;
import splash.StateHelper;
import app.support.ActivityStateTracker;
import util.Logger;
import util.StringUtils;

@SuppressLint("CustomSplashScreen")
public class SplashActivity extends FragmentActivity {
    private StateHelper stateHelper;
    /**
     * Static, so it survives activity recreation: the Picasso singleton is built at most once per
     * process, which matters because Picasso.setSingletonInstance throws if a singleton already
     * exists.
     */
    private static boolean sslInitialized = false;
    AppBean appBean;
    ScoutDatabase userInfoDao;
    DialogManager dialogManager = new DialogManager();
    /**
     * Sent as its ordinal to TransparentActivity when no customer number is stored.
     */
    ErrorDialogType errorType = ErrorDialogType.INTERNAL;
    /**
     * Registered on dialogManager in onCreate, so it receives the result of the error dialog shown
     * by startNextActivity.
     */
    DialogEventListener resultListener = new SplashFailureListener(this);
    /**
     * Set to true when the unregistered path is taken; nothing in this class sets it back to
     * false.
     */
    public static boolean registInitDone = false;

    /**
     * Static entry point run on the main thread after the session work. It starts nothing while a
     * dialog is showing. With a customer number it routes by user state; without one it opens a
     * bare WebActivity with an error dialog on top. The splash finishes on every path except the
     * failure caught below.
     */
    public static void startNextActivity(SplashActivity splashActivity) {
        ErrorDialogType dialogType = ErrorDialogType.INTERNAL;

        if (!splashActivity.dialogManager.isDialogShowing()) {
            if (!StringUtils.isEmpty(splashActivity.appBean.getCstNo())) {
                // The database is reopened if it was never created or reports that it is not
                // ready.
                if (splashActivity.userInfoDao == null || !splashActivity.userInfoDao.isDbReady()) {
                    splashActivity.userInfoDao = new ScoutDatabase(splashActivity.getApplicationContext());
                }
                try {
                    UserInfoBean userInfoBean = splashActivity.userInfoDao.getUserInfo(splashActivity.appBean.getCstNo());
                    CryptoHelper.fetchAuthInfo(splashActivity.getApplicationContext(), splashActivity.appBean.getCstNo(), splashActivity.appBean.getUuid());
                    ArrayList arrayList = new ArrayList();
                    Intent intent = null;

                    SharedPreferences sharedPref = splashActivity.getSharedPreferences("scout_pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();

                    ScoutDatabase db = new ScoutDatabase(splashActivity.getApplicationContext());
                    // A stored member login writes memberRegistInit, while the routing check below
                    // reads the separate memberRegistInitQcm key.
                    if (db.getMemberLogin(splashActivity.appBean.getCstNo()) != null) {
                        editor.putBoolean("memberRegistInit", true);
                        editor.apply();
                    }

                    // Stays false when memberRegistInitQcm was never written, which sends even a
                    // complete user to the policy page.
                    boolean memberRegistInit = false;
                    if (sharedPref.contains("memberRegistInitQcm")) {
                        memberRegistInit = sharedPref.getBoolean("memberRegistInitQcm", false);
                    }
                    Intent deepLinkIntent = null, forwardedIntent = null;
                    // Any one failing check selects the policy page: no user row, an empty
                    // customer number, a theme of 0 or less, or a false QCM flag. Example: theme 3
                    // with the flag true goes to TopActivity, while theme 0 with the flag true
                    // still goes to the policy page.
                    if (userInfoBean == null || StringUtils.isEmpty(userInfoBean.getCstNo()) || userInfoBean.getTheme() <= 0 || !memberRegistInit) {
                        //未ログイン時
                        Intent tmp_intent = new Intent(splashActivity.getApplication(), WebActivity.class);
                        tmp_intent.putExtra("jp.co.quaroro.scout.WEB_HEADER", false);
                        tmp_intent.putExtra("jp.co.quaroro.scout.WEB_FOOTER", false);
                        tmp_intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", splashActivity.getString(R.string.web_url_base));

                        arrayList.add(new BasicNameValuePair("page", "qcm_integration_policy"));
                        tmp_intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(arrayList));
                        editor.putBoolean("memberRegistInit", true);
                        editor.apply();
                        registInitDone = true;
                        intent = tmp_intent;
                        Repro.track(splashActivity.getString(R.string.repro_init_launche));
                    } else {
                        //ログイン時
                        intent = new Intent(splashActivity.getApplication(), TopActivity.class);
                        Intent intentOrg = splashActivity.getIntent();
                        Uri uri;
                        String scheme;
                        // Deep links are read only from ACTION_VIEW intents that carry a URI with
                        // a scheme; other launches go straight to the forwarding check.
                        if (intentOrg.getAction() != null && intentOrg.getAction().equals(Intent.ACTION_VIEW)
                                && (uri = intentOrg.getData()) != null && (scheme = uri.getScheme()) != null) {
                            if (scheme.equals("jp.co.aoyama-syouji.scout")) {
                                String host = uri.getHost();
                                String m = uri.getQueryParameter("mail");

                                if (host != null) {
                                    // Only the app_login and qcm_login hosts build a deep link;
                                    // any other host, or a missing one, leaves deepLinkIntent null
                                    // so TopActivity opens instead.
                                    if (host.equals("app_login")) {
                                        deepLinkIntent = new Intent(splashActivity.getApplication(), WebActivity.class);
                                        deepLinkIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        arrayList = new ArrayList();
                                        arrayList.add(new BasicNameValuePair("page", "r-login"));
                                        // The mail query value is passed on as m only when it is
                                        // present and non-empty.
                                        if (m != null && !m.equals("")) {
                                            arrayList.add(new BasicNameValuePair("m", m));
                                        }
                                        deepLinkIntent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", splashActivity.getString(R.string.redirect_url_base));
                                        deepLinkIntent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(arrayList));
                                        deepLinkIntent.putExtra("jp.co.quaroro.scout.WEB_FOOTER", false);
                                    } else if (host.equals("qcm_login")) {
                                        deepLinkIntent = new Intent(splashActivity.getApplication(), WebActivity.class);
                                        deepLinkIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        arrayList = new ArrayList();
                                        arrayList.add(new BasicNameValuePair("page", "r-qcm_login_param"));
                                        deepLinkIntent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", splashActivity.getString(R.string.redirect_url_base));
                                        deepLinkIntent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(arrayList));
                                        deepLinkIntent.putExtra("jp.co.quaroro.scout.WEB_FOOTER", false);
                                    }
                                }
                            } else if (scheme.equals("jp.co.aoyama-syouji.ao")) {
                                String[] url = uri.toString().split("url=", 0);
                                if (url.length != 1) {
                                    String url_str = url[1];
                                    // The target is accepted only if it starts with one of three
                                    // configured base URLs; anything else is ignored.
                                    if (url_str.startsWith(splashActivity.getString(R.string.web_url_base))
                                            || url_str.startsWith(splashActivity.getString(R.string.stg_default_url))
                                            || url_str.startsWith(splashActivity.getString(R.string.default_url))) {
                                        deepLinkIntent = new Intent(splashActivity.getApplication(), WebActivity.class);
                                        deepLinkIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        deepLinkIntent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", url_str);
                                        deepLinkIntent.putExtra("jp.co.quaroro.scout.FROM_PUSH", true);
                                        // The parameter comes from the launch intent's extra and
                                        // is null when that extra is absent.
                                        deepLinkIntent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", intentOrg.getStringExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM"));
                                    }
                                }
                            }
                        }
                        // Forwarding applies only when the launch intent carries
                        // WEB_ACCESS_FROM_SPLASH and was not relaunched from recent apps, so
                        // reopening from history does not replay an old target.
                        if (intentOrg.hasExtra("jp.co.quaroro.scout.WEB_ACCESS_FROM_SPLASH")
                                && ((intentOrg.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)) {
                            final String accessURL = intentOrg.getStringExtra("jp.co.quaroro.scout.WEB_ACCESS_URL");
                            // The URL must equal one of two configured URLs exactly, and the flag
                            // extra must be true; a prefix match is not enough here.
                            if (accessURL != null && (accessURL.equals(splashActivity.getString(R.string.web_url_base))
                                    || accessURL.equals(splashActivity.getString(R.string.sanpou_information_url)))
                                    && intentOrg.getBooleanExtra("jp.co.quaroro.scout.WEB_ACCESS_FROM_SPLASH", false)) {
                                forwardedIntent = new Intent(splashActivity.getApplication(), WebActivity.class);
                                forwardedIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                forwardedIntent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", accessURL);
                                forwardedIntent.putExtra("jp.co.quaroro.scout.FROM_PUSH", intentOrg.getBooleanExtra("jp.co.quaroro.scout.FROM_PUSH", false));
                                forwardedIntent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", intentOrg.getStringExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM"));
                            }
                        }

                        Repro.track(splashActivity.getString(R.string.repro_app_launche));
                    }

                    // When TopActivity is already active, the chosen intent (TopActivity or the
                    // policy page) gets CLEAR_TOP and NEW_TASK, so an existing instance is brought
                    // forward with the activities above it cleared.
                    Boolean isClearTop = ActivityStateTracker.isActive("TopActivity");
                    // A deep link replaces the main screen entirely; a forwarded intent is started
                    // after the main one so it lands on top of it.
                    if (deepLinkIntent != null) {
                        splashActivity.startActivity(deepLinkIntent);
                    } else {
                        if (isClearTop) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        splashActivity.startActivity(intent);
                        if (forwardedIntent != null) {
                            splashActivity.startActivity(forwardedIntent);
                        }
                    }
                    // Finishing removes the splash from the back stack, so Back from the next
                    // screen does not return here.
                    splashActivity.finish();
                } catch (Exception e) {
                    Logger.error(null, e);
                    splashActivity.dialogManager.show(dialogType, splashActivity.getSupportFragmentManager());
                }
            } else {
                // With no customer number, the web screen opens without header or footer and
                // TransparentActivity starts after it with dialog type 1, so the error dialog sits
                // above the web screen.
                Intent intent = new Intent(splashActivity.getApplication(), WebActivity.class);
                intent.putExtra("jp.co.quaroro.scout.WEB_HEADER", false);
                intent.putExtra("jp.co.quaroro.scout.WEB_FOOTER", false);
                splashActivity.startActivity(intent);
                Intent intent2 = new Intent(splashActivity.getApplicationContext(), TransparentActivity.class);
                intent2.putExtra("jp.co.quaroro.scout.DIALOG_TYPE", 1);
                intent2.putExtra("jp.co.quaroro.scout.ERROR_TYPE", splashActivity.errorType.ordinal());
                splashActivity.startActivity(intent2);
                splashActivity.finish();
            }
        }
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        // The helper is installed and told to keep the splash before super.onCreate; onStop later
        // swaps in the false condition.
        StateHelper stateHelper = new StateHelper(this);
        StateHelper.install(stateHelper);
        this.stateHelper = stateHelper;
        stateHelper.setKeepCondition(TrueSplashCondition.INSTANCE);

        super.onCreate(bundle);

        setContentView(R.layout.activity_splash);

        // Loggerの初期化
        int logLevel = getResources().getInteger(R.integer.log_level);
        // Levels 2 to 6 pass through unchanged, 10 maps to 7 and anything else becomes 1. Example:
        // a configured 0 becomes 1, and 4 stays 4.
        switch (logLevel) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                break;
            case 10:
                logLevel = 7;
                break;
            default:
                logLevel = 1;
                break;
        }
        Logger.init(logLevel, getResources().getBoolean(R.bool.log_file_output));

        //AppBeanへの参照用
        appBean = (AppBean) this.getApplication();

        Context context = getApplicationContext();

        //DB
        this.userInfoDao = new ScoutDatabase(context);

        // Every update status except -22 is reset to 0 at each launch.
        if (appBean.getUpdateStatus() != -22) {
            appBean.setUpdateStatus(0);
        }

        //ダイアログリスナの設定
        this.dialogManager.setListener(this.resultListener);

        CookieManager cookieManager = CookieManager.getInstance();
        ArrayList arrayList = new ArrayList();
        // getCookie returns null when a URL has no cookies; such entries stay in the list and are
        // skipped below.
        String cookieStr = cookieManager.getCookie(getString(R.string.qcm_cookie_url));
        arrayList.add(cookieStr);
        cookieStr = cookieManager.getCookie(getString(R.string.qcm_cookie_url2));
        arrayList.add(cookieStr);

        // Each cookie string is split on "; " and scanned for a name=value pair that appears twice
        // within that same string. Example: "a=1; b=2; a=1" counts as a duplicate, while "a=1;
        // a=2" does not, because the values differ. The flag is never reset, so one duplicate in
        // either string is enough.
        Iterator it = arrayList.iterator();
        Boolean isDuplicated = false;
        while (it.hasNext()) {
            String str = (String) it.next();
            if (str != null) {
                List asList = Arrays.asList(str.split("; "));
                ArrayList arrayList2 = new ArrayList();
                ArrayList arrayList3 = new ArrayList(asList);

                Iterator it2 = arrayList3.iterator();
                while (it2.hasNext()) {
                    String str2 = (String) it2.next();
                    Iterator it3 = arrayList2.iterator();
                    while (it3.hasNext()) {
                        if (str2.equals((String) it3.next())) {
                            isDuplicated = true;
                            break;
                        }
                    }
                    if (isDuplicated) {
                        break;
                    }
                    arrayList2.add(str2);
                }
            }
        }
        if (isDuplicated) {
            // A duplicate removes every session cookie, not just the repeated pair, and the null
            // callback means the result is not observed.
            cookieManager.removeSessionCookies(null);
        }

        if (getResources().getBoolean(R.bool.facebook_enable)) {
            AppEventsLogger.activateApp(getApplication());
        }

        if (!sslInitialized) {
            // The flag is set before the attempt, so a failed setup is not retried in this
            // process.
            sslInitialized = true;
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // Null arguments select the default key managers, trust managers and random
                // source.
                sslContext.init(null, null, null);
                SSLSocketFactory socketFactory = sslContext.getSocketFactory();

                File cacheDir = new File(getApplicationContext().getCacheDir(), "picasso-cache");
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }

                // The maximum size is given in bytes, so Integer.MAX_VALUE allows roughly 2 GiB of
                // cached images.
                Cache diskCache = new Cache(cacheDir, Integer.MAX_VALUE);
                OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

                X509TrustManager trustManager = null;
                try {
                    TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    // A null KeyStore makes the factory use the system's default trusted
                    // certificates, and the first manager returned is taken as the X509 one.
                    trustManagerFactory.init((KeyStore) null);
                    trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
                } catch (Exception e) {
                    Logger.debug(null, e);
                }

                clientBuilder.sslSocketFactory(socketFactory, trustManager);

                clientBuilder.cache(diskCache);
                Picasso.Builder picassoBuilder = new Picasso.Builder(this);
                // Picasso downloads through this OkHttp client, so images share the disk cache and
                // TLS setup built above.
                picassoBuilder.downloader(new OkHttp3Downloader(clientBuilder.build()));

                Picasso picasso = picassoBuilder.build();
                picasso.setIndicatorsEnabled(false);
                Picasso.setSingletonInstance(picasso);
            } catch (KeyManagementException | NoSuchAlgorithmException e) {
                Logger.debug("Failed to init Picasso.", null);
                Logger.debug(null, e);
            }
        }
    }

    /**
     * Logs the cache directory's space, then each direct entry's name and the total length of the
     * regular files directly inside it, before deleting the whole directory. Sizes go one level
     * deep: files nested further down are not counted, and a plain file shows size 0.
     */
    public final void clearCache(Context context) {
        File cacheFile = context.getCacheDir();
        File[] cacheFiles = cacheFile.listFiles();
        Logger.debug(new StringBuilder("cacheDir.getTotalSpace:").append(cacheFile.getTotalSpace()).toString(), null);
        Logger.debug("cacheDir.getFreeSpace:" + cacheFile.getFreeSpace(), null);
        // サイズの一覧表示
        for (int i = 0; i < cacheFiles.length; i++) {
            Logger.debug(cacheFiles[i].getName(), null);
            File[] childFiles = cacheFiles[i].listFiles();
            long dwSize = 0;
            // listFiles() returns null for plain files
            if (childFiles != null) {
                for (File file : childFiles) {
                    if (file.isFile())
                        dwSize += file.length();
                }
            }
            Logger.debug(new StringBuilder("size:").append(String.valueOf(dwSize)).toString(), null);
        }
        // キャッシュの削除
        FileUtils.deleteDir(cacheFile);
        Logger.debug("cacheDir.getTotalSpace:" + cacheFile.getTotalSpace(), null);
        Logger.debug("cacheDir.getFreeSpace:" + cacheFile.getFreeSpace(), null);
    }

    private void init() {
        SplashSessionManager tokenManager = new SplashSessionManager(this, this);
        ExecutorService executors = Executors.newSingleThreadExecutor();
        Executor mainExecutor = androidx.core.content.ContextCompat.getMainExecutor(this);
        // The callback starts the next screen on the main thread. The token work itself runs on
        // a new single-thread executor, shut down once the work is handed to it.
        Runnable mainCallback = () -> startNextActivity(this);
        ExecutorTaskRunnable tokenTask = new ExecutorTaskRunnable(tokenManager, mainExecutor, mainCallback);
        executors.execute(tokenTask);
        // shutdown still runs the task already submitted and then lets the thread end. Since init
        // runs on every onStart, each start creates its own executor and repeats the routing.
        executors.shutdown();

    }

    @SuppressLint("RestrictedApi")
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Only Back key presses are swallowed, so the user cannot leave the splash; key releases
        // and other keys get the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected final void onStart() {
        super.onStart();
        init();
    }

    @Override
    protected final void onStop() {
        super.onStop();
        // Dropping the keep condition lets the splash be dismissed once the activity is no longer
        // visible.
        stateHelper.setKeepCondition(FalseSplashCondition.INSTANCE);
    }
}
