/*
 * Base screen for the app's activities. It records a numeric lifecycle stage in lifecycleState,
 * opens the local database and registers a local finish receiver in onCreate, and on each onResume
 * either checks for an app update or refreshes user data in the background. The refresh path runs
 * refreshUserData, which may call grantStampIfNeeded and requestMessageCount. Each request runs on
 * a handler AsyncTask with one of the callback fields attached, so replies arrive on those
 * callback objects. CrossFadeTouchListener writes the press state fields (pressedKey,
 * pressedStates, touchStart, backBlocked), and dispatchKeyEvent reads backBlocked to swallow back
 * presses after a button release starts its timer.
 */
package app.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.analytics.GoogleAnalytics;

import io.repro.android.Repro;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import dialog.DialogManager;
import app.api.request.LatestVersionRequest;
import app.api.request.SanpouInviteListRequest;
import app.api.request.StampCpnRequest;
import app.api.request.TokenRegisterRequest;
import app.api.request.UserAttributeRequest;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.network.ResponseCallback;
import app.http.BearerAuthHandler;
import app.http.PlainHandler;
import app.api.ApiRequest;
import app.support.EnumCodes;
import app.support2.CryptoHelper;
import util.Logger;
import util.StringUtils;
import scout.db.ScoutDatabase;

import jp.co.quaroro.scout.R;
import jp.co.quaroro.scout.activity.AppUpdateActivity;
import jp.co.quaroro.scout.bean.MemberPointBean;
import jp.co.quaroro.scout.bean.TCardCpnBean;
import jp.co.quaroro.scout.bean.TPointBean;
import jp.co.quaroro.scout.bean.UserInfoBean;
import jp.co.quaroro.scout.common.AppBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Each callback is built once per activity with this activity passed in, and the request
     * methods below reuse these instances for every request of their kind.
     */
    private final ResponseCallback stampCouponCallback = new StampCouponCallback(this);
    private final ResponseCallback stampStatusCallback = new StampStatusCallback(this);
    private final ResponseCallback couponCountCallback = new CouponCountCallback(this);
    private final ResponseCallback latestVersionCallback = new LatestVersionCallback(this);
    private final ResponseCallback userAttributeCallback = new UserAttributeCallback(this);

    /**
     * Registered in onCreate for the two finish actions and unregistered in onDestroy; it stays in
     * this field so onDestroy can unregister the same object.
     */
    BroadcastReceiver finishReceiver;
    /**
     * Cast from getApplication in onCreate. The request methods read the customer number and UUID
     * from it, so they depend on onCreate having run.
     */
    public AppBean appBean;

    public DialogManager dialogManager = new DialogManager();
    /**
     * Starts at 1; markClosing and markFinished both set it to 3, and getPageState exposes it to
     * subclasses.
     */
    private int pageState = 1;
    /**
     * Reset to false on every onResume; nothing in this class sets it true.
     */
    public boolean busy;
    /**
     * Set true by CrossFadeTouchListener when a released button starts its timer and cleared in
     * onResume; while true, dispatchKeyEvent consumes the back key's ACTION_UP.
     */
    public boolean backBlocked;
    /**
     * Set to 1, 2, 3, 4 and 5 in onCreate, onStart, onResume, onPause and onStop respectively;
     * getSafeFragmentManager compares it against 4.
     */
    public int lifecycleState = 1;

    /**
     * Opened or replaced by ensureDbHelper in onCreate; the database reads in refreshUserData and
     * onResume assume that has happened.
     */
    ScoutDatabase dbHelper;
    /**
     * Id of the button whose release last started the cross-fade timer; the listener also treats
     * the next two ids as part of the same press.
     */
    protected int pressedKey;
    /**
     * Pressed flag per view id. It is set on ACTION_DOWN and cleared on ACTION_UP or
     * ACTION_CANCEL, or when a press on another button is reverted.
     */
    protected SparseBooleanArray pressedStates = new SparseBooleanArray();

    /**
     * One listener per activity, so its timer and drawables are shared by every view it is
     * attached to.
     */
    protected View.OnTouchListener touchListener = new CrossFadeTouchListener(this);
    /**
     * Where the current press began. The listener sets it on ACTION_DOWN and nulls it once the
     * finger moves past the touch limit.
     */
    Point touchStart;
    public DrawerLayout drawerLayout;

    public BaseActivity() {
        // インスタンスは保持しない
        new Handler();
    }

    protected void onPageReady(int viewId) {
    }

    /**
     * Returns the support fragment manager only while the normalized level of lifecycleState is
     * below that of 4, and null otherwise, so callers must handle null. For example, after onPause
     * sets the state to 4 the two levels are equal and null is returned.
     */
    public final FragmentManager getSafeFragmentManager() {
        boolean canUse = EnumCodes.normalizeLevel(this.lifecycleState) < EnumCodes.normalizeLevel(4);
        if (canUse) {
            return super.getSupportFragmentManager();
        }
        return null;
    }

    protected final void markClosing() {
        this.pageState = 3;
    }

    protected final void markFinished() {
        this.pageState = 3;
    }

    protected final int getPageState() {
        return this.pageState;
    }

    public final void setHeaderTitle(String headerText) {
        TextView headerCenterText = findViewById(R.id.header_center_text);
        // Leaves the current header text unchanged when the layout has no header_center_text view
        // or StringUtils reports the text empty.
        if (headerCenterText != null && !StringUtils.isEmpty(headerText)) {
            headerCenterText.setText(headerText);
        }
    }

    /**
     * Acts on the update status held by appBean: 1 opens AppUpdateActivity, 2 shows a choice
     * dialog, and any other value does nothing.
     */
    protected final void showUpdateDialog() {
        int updateType = this.appBean.getUpdateStatus();
        if (updateType == 1) {
            Intent intent = new Intent(this.getApplication(), AppUpdateActivity.class);
            startActivity(intent);

        } else if (updateType == 2) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            // The dialog is not cancelable, so back and outside touches cannot dismiss it; the
            // user has to press one of its two buttons.
            dialog.setMessage(R.string.app_update_dialog_message)
                    .setTitle(R.string.app_update_dialog_title)
                    .setCancelable(false);
            dialog.setPositiveButton(R.string.app_update_dialog_ok, new OkDialogListener(this));
            dialog.setNegativeButton(R.string.app_update_dialog_cancel, new UpdateCancelListener(this));
            dialog.create().show();
        }
    }

    /**
     * Sends one stamp request only when the user's info row has a theme above zero. A missing row,
     * a theme of 0 or less, or a database error ends the method without a request.
     */
    protected final void grantStampIfNeeded() {
        try {
            UserInfoBean userInfoBean = dbHelper.getUserInfo(this.appBean.getCstNo());
            if (userInfoBean == null || userInfoBean.getTheme() <= 0) {
                return;
            }
        } catch (Exception userInfoError) {
            Logger.error(null, userInfoError);
            return;
        }

        // フラグは onUserLeaveHint でリセットされる
        SharedPreferences prefs = this.getSharedPreferences("scout_pref", Context.MODE_PRIVATE);
        // The flag is written before the request goes out rather than on its reply, so later calls
        // send nothing until the flag is cleared, even if that request fails.
        boolean isBackReq = prefs.getBoolean("stampGetFaild", false);
        if (isBackReq) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("stampGetFaild", true);
        editor.apply();

        // The request runs on a PlainHandler task with stampCouponCallback attached, so the reply
        // is handled there.
        AsyncTask<ApiRequest, Integer, byte[]> getStamp = new PlainHandler(this.getApplicationContext());
        ApiRequest getStampParameter = new LatestVersionRequest(this.getApplicationContext(),
                this.appBean.getCstNo(),
                this.appBean.getUuid());
        getStampParameter.setCallback(this.stampCouponCallback);
        getStamp.execute(getStampParameter);
    }

    @Override
    protected final void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Runs when the user leaves the screen by choice, such as pressing home, and clears the
        // flag so the next grantStampIfNeeded may send again.
        SharedPreferences prefs = getSharedPreferences("scout_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("stampGetFaild", false);
        editor.apply();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver from onCreate before the superclass teardown.
        LocalBroadcastManager.getInstance(this.getApplicationContext()).unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.lifecycleState = 4;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop, so analytics sees the span while the screen is
        // started.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        this.lifecycleState = 2;
    }

    @Override
    protected void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
        this.lifecycleState = 5;
    }

    /**
     * Static and package-visible, so other classes in this package can start the
     * SanpouInviteListRequest (argument 1) for a given activity, with the reply going to that
     * activity's stampStatusCallback.
     */
    static void requestStampAndBonus(BaseActivity activity) {
        AsyncTask<ApiRequest, Integer, byte[]> stampHandler = new PlainHandler(activity.getApplicationContext());

        ApiRequest stampRequest = new SanpouInviteListRequest(activity.getApplicationContext(),
                activity.appBean.getCstNo(),
                activity.appBean.getUuid(),
                1);
        stampRequest.setCallback(activity.stampStatusCallback);
        stampHandler.execute(stampRequest);
    }

    static void reverseCrossFade(BaseActivity activity, TransitionDrawable drawable, boolean crossFadeEnabled) {
        // Sets cross-fading on or off, then plays the transition back toward its first layer over
        // 300 ms.
        drawable.setCrossFadeEnabled(crossFadeEnabled);
        drawable.reverseTransition(300);
    }

    /**
     * Asks the server for the new-message count. It passes the time of the last stored card coupon
     * row, or an empty string when no row is stored.
     */
    private void requestMessageCount() {
        try {
            String lastMessageTime = "";
            TCardCpnBean lastTCardBean = this.dbHelper.getTCardCpn(this.appBean.getCstNo());
            if (lastTCardBean != null) {
                // Reformats the stored time from yyyy-MM-dd HH:mm:ss to yyyyMMddHHmmss by parsing
                // and then formatting with the same SimpleDateFormat. An unparsable value throws,
                // and the outer catch sends no request.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPANESE);
                Date d = sdf.parse(lastTCardBean.getLastTime());
                sdf.applyPattern("yyyyMMddHHmmss");
                lastMessageTime = sdf.format(d);
            }

            String method = "getMTNewCnt";
            // Users with a member login stored by CryptoHelper get the getMTNewCntEc method
            // instead of getMTNewCnt.
            if (CryptoHelper.hasMemberLogin(this.getApplicationContext(), this.appBean.getCstNo())) {
                method = "getMTNewCntEc";
            }

            AsyncTask<ApiRequest, Integer, byte[]> messageHandler = new PlainHandler(this.getApplicationContext());
            ApiRequest messageGetRequest = new TokenRegisterRequest(this.getApplicationContext(),
                    method,
                    this.appBean.getCstNo(),
                    this.appBean.getUuid(),
                    lastMessageTime);
            messageGetRequest.setCallback(this.couponCountCallback);
            messageHandler.execute(messageGetRequest);

        } catch (Exception messageError) {
            Logger.error(null, messageError);
        }
    }

    /**
     * Sends a StampCpnRequest with argument 3 and attaches a new BadgeResetCallback on each call
     * instead of a shared field.
     */
    public final void resetSanpouBadge() {
        AsyncTask<ApiRequest, Integer, byte[]> resetBadge = new PlainHandler(getApplicationContext());
        ApiRequest resetBadgeAction = new StampCpnRequest(this.getApplicationContext(),
                this.appBean.getCstNo(),
                this.appBean.getUuid(),
                3);
        resetBadgeAction.setCallback(new BadgeResetCallback(this));
        resetBadge.execute(resetBadgeAction);
    }

    /**
     * Runs three independent checks, each in its own try block, so a database error in one does
     * not stop the others.
     */
    final void refreshUserData() {
        Logger.debug(null, null);

        try {
            // Tries grantStampIfNeeded only when no stamp row is stored; that method then applies
            // its own theme and flag checks.
            if (dbHelper.getStamp(appBean.getCstNo()) == null) {
                grantStampIfNeeded();
            }
        } catch (Exception stampGetError) {
            Logger.debug(null, stampGetError);
        }

        // ユーザー属性が未取得なら取得する
        try {
            UserInfoBean userInfoBean = this.dbHelper.getUserInfo(this.appBean.getCstNo());
            // Fetches user attributes through a bearer-auth handler when the user has a theme
            // above zero and no attribute row is stored for the date.
            if (userInfoBean != null && userInfoBean.getTheme() > 0
                    && this.dbHelper.getUserAttributeByDate(this.appBean.getCstNo()) == null) {
                AsyncTask<ApiRequest, Integer, byte[]> userAttributeHandler = new BearerAuthHandler(this.getApplicationContext());
                ApiRequest tUserGetRequest = new UserAttributeRequest(this.getApplicationContext(),
                        this.appBean.getCstNo(),
                        this.appBean.getUuid());
                tUserGetRequest.setCallback(this.userAttributeCallback);
                userAttributeHandler.execute(tUserGetRequest);
            }
        } catch (Exception tUserDataGetError) {
            Logger.error(null, tUserDataGetError);
        }

        // Tポイントが有効なら新着件数を取得する
        try {
            UserInfoBean userInfoBean = this.dbHelper.getUserInfo(this.appBean.getCstNo());
            // This return skips only the last check, because the earlier two have already run.
            if (userInfoBean == null || userInfoBean.getTheme() <= 0) {
                return;
            }
            MemberPointBean memberPointBean = this.dbHelper.getMemberPoint(this.appBean.getCstNo());
            TPointBean tPointBean = this.dbHelper.getTPoint(this.appBean.getCstNo());
            // Either source qualifies if its T point value is non-empty and is not the literal
            // disable. For example, an empty member point value with a T point value other than
            // disable still passes.
            if ((memberPointBean != null && !StringUtils.isEmpty(memberPointBean.getTPoint()) && !memberPointBean.getTPoint().equals("disable"))
                    || (tPointBean != null && !StringUtils.isEmpty(tPointBean.getTPoint()) && !tPointBean.getTPoint().equals("disable"))) {

                // The count is requested only when no card coupon row exists for the date.
                if (this.dbHelper.getTCardCpnByDate(this.appBean.getCstNo()) == null) {
                    requestMessageCount();
                }
            }
        } catch (Exception messageGetError) {
            Logger.error(null, messageGetError);
        }
    }

    /**
     * ローカルDBインスタンスの初期化.
     *
     * @param instance     過去のインスタンス
     * @return チェック後のインスタンス
     */
    protected final ScoutDatabase ensureDbHelper(ScoutDatabase instance) {
        // Keeps the given helper only when it is non-null and reports the database ready;
        // otherwise it opens a new ScoutDatabase on the application context.
        if (null == instance || !instance.isDbReady()) {
            instance = new ScoutDatabase(this.getApplicationContext());
        }
        return instance;
    }

    protected final boolean isBackBlocked() {
        return this.backBlocked;
    }

    /**
     * ボタンのイメージデータ削除処理.
     *
     * @param viewGroup 保持しているビューグループ
     */
    protected final void clearImages(ViewGroup viewGroup) {
        // 再帰的に処理する
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View viewChild = viewGroup.getChildAt(i);
            // Recurses into every child ViewGroup but clears the background only of FrameLayouts.
            // ImageViews lose their image, and any other leaf view is left as it is.
            if (viewChild instanceof ViewGroup) {

                if (viewChild instanceof FrameLayout) {
                    FrameLayout view = (FrameLayout) viewChild;
                    view.setBackgroundDrawable(null);
                }

                clearImages((ViewGroup) viewChild);

            } else if (viewChild instanceof ImageView) {
                ImageView view = (ImageView) viewChild;
                view.setImageDrawable(null);
                view.setImageBitmap(null);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes only the back key's ACTION_UP while backBlocked is true. ACTION_DOWN still
        // reaches super, and the back action fires on release, so it is suppressed.
        if (event.getAction() == KeyEvent.ACTION_UP &&
                event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
                backBlocked) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.lifecycleState = 1;
        // The Application object must be an AppBean, or this cast throws ClassCastException.
        this.appBean = (AppBean) getApplication();

        // DBのインスタンス取得
        dbHelper = ensureDbHelper(dbHelper);

        // Registration goes through LocalBroadcastManager, so only broadcasts sent inside this app
        // with either finish action reach FinishBroadcastReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("jp.co.quaroro.scout.APP_FINISH");
        filter.addAction("jp.co.quaroro.scout.OTHER_THAN_TOP_FINISH");
        this.finishReceiver = new FinishBroadcastReceiver(this);
        LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(finishReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.lifecycleState = 3;

        //バージョンアップのチェック処理
        int checkAppUpdateFlg = this.appBean.getUpdateStatus();
        Logger.debug("checkAppUpdateFlg:" + checkAppUpdateFlg, null);
        // Statuses -100, 0 and -22 send a LatestVersionRequest instead, 1 or 2 show the update
        // prompt, and any other value goes straight to refreshUserData. For example, status 3
        // skips both the version request and the dialog.
        if (checkAppUpdateFlg != -100 && checkAppUpdateFlg != 0 && checkAppUpdateFlg != -22) {
            // 1:強制アップデート 2：選択アップデート
            if (checkAppUpdateFlg == 1 || checkAppUpdateFlg == 2) {
                showUpdateDialog();
            } else {
                refreshUserData();
            }
        } else {
            AsyncTask<ApiRequest, Integer, byte[]> getLatestHandler = new PlainHandler(this.getApplicationContext());
            ApiRequest getLatestInfo = new LatestVersionRequest(this.getApplicationContext());
            // The reply goes to latestVersionCallback, and no user data refresh happens on this
            // resume.
            getLatestInfo.setCallback(this.latestVersionCallback);
            getLatestHandler.execute(getLatestInfo);
        }

        // Cleared on every resume, so a back key blocked by an earlier button press works again.
        this.backBlocked = false;
        this.busy = false;

        // The stored token is decrypted to a customer number. A decryption error is only logged,
        // and an empty result sets no Repro user ID.
        String cToken = dbHelper.getUserToken();
        if (!StringUtils.isEmpty(cToken)) {
            try {
                String cstNo = CryptoHelper.decryptStored(this.getApplicationContext(), cToken);
                if (!StringUtils.isEmpty(cstNo)) {
                    Repro.setUserID(cstNo);
                }
            } catch (Exception reproError) {
                Logger.error(null, reproError);
            }
        }

        // 通知をクリア
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels every notification this app has posted each time any screen built on this class
        // resumes.
        notificationManager.cancelAll();
    }

    /**
     * Reads newMessList from a response body and inserts each entry's messSid, staTs and endTs
     * through dbHelper. It returns true only when at least one entry was found and all of them
     * were inserted.
     */
    public final boolean registerMessageCoupons(String regUserCpnRelaBody) {
        int messCount = 0;
        try {
            JSONObject json = new JSONObject(regUserCpnRelaBody);
            JSONArray mesRelaArray = json.getJSONArray("newMessList");
            messCount = mesRelaArray.length();
        } catch (Exception e) {
            // A body that is not JSON or has no newMessList counts as zero messages; for example,
            // a body with only an error field logs two warnings and returns false.
            Logger.warn("regUserMessCpnRela3: response data is empty. message:[" + e.getMessage() + "]");
            messCount = 0;
        }

        boolean success = false;
        if (1 > messCount) {
            Logger.warn("regUserMessCpnRela no new message was recieved.");
        } else {
            try {
                JSONObject json = new JSONObject(regUserCpnRelaBody);
                JSONArray mesRelaArray = json.getJSONArray("newMessList");
                success = true;
            } catch (JSONException messJsonError) {
                // Tries to read an error field for logging; this branch never sets success, so the
                // method returns false.
                try {
                    JSONObject json = new JSONObject(regUserCpnRelaBody);
                    String error = json.getString("error");
                    if (!error.equals("")) {
                        //エラー処理
                        Logger.warn("regUserMessCpnRela server error occured.");
                    }
                } catch (JSONException totalParseErrror) {
                    Logger.warn("regUserMessCpnRela unknown error occured.");
                }
            }
        }

        if (!success) {
            return false;
        }

        try {
            // Entries are inserted one at a time. If the second of two entries lacks endTs, false
            // is returned after the first row is already stored.
            JSONObject json = new JSONObject(regUserCpnRelaBody);

            JSONArray newMessArray = json.getJSONArray("newMessList");

            for (int j = 0; j < newMessArray.length(); j++) {
                JSONObject messJson = newMessArray.getJSONObject(j);
                String messSid = messJson.getString("messSid");
                String staTs = messJson.getString("staTs");
                String endTs = messJson.getString("endTs");
                //DB登録
                dbHelper.insertMessList(messSid, staTs, endTs);
            }
            return true;

        } catch (JSONException tParseErrror) {
            tParseErrror.printStackTrace();
            return false;
        }
    }
}
