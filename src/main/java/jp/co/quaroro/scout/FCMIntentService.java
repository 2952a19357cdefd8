/*
 * Receives Firebase push messages and shows them as notifications, and passes refreshed push
 * tokens to the app server and to the marketing and analytics SDKs. Marketing pushes go to
 * MarketingPushCallback. Other pushes carry a "json" data entry: its "aps" part gives the alert
 * text, and its optional "func" part picks a message or coupon page, which becomes a URL and
 * query. Tapping the notification passes these to TransparentHandleActivity by way of
 * NotificationDeleteIntentService. The static fields are shared by every instance in the process:
 * a table of wake locks keyed by rising IDs, a notification ID counter, and a queue of shown IDs
 * capped by a resource so that the oldest notification is cancelled at the cap.
 * clearAllNotifications and cancelNotification keep that queue in step with the notifications on
 * screen.
 */
package jp.co.quaroro.scout;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import androidx.core.app.NotificationCompat;
import android.util.SparseArray;

import util.JsonMapper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.salesforce.marketingcloud.MarketingCloud;
import com.salesforce.marketingcloud.messages.push.PushMessages;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import app.api.request.EncryptKeyRequest;
import app.http.PlainHandler;
import io.repro.android.Repro;
import jp.co.quaroro.scout.activity.TransparentHandleActivity;
import jp.co.quaroro.scout.bean.PushFunctionBean;
import jp.co.quaroro.scout.bean.PushMessageBean;
import jp.co.quaroro.scout.bean.ResultBean;
import jp.co.quaroro.scout.bean.UserBaseBean;
import jp.co.quaroro.scout.bean.UserConfirmBean;
import jp.co.quaroro.scout.common.AppBean;
import jp.co.quaroro.scout.common.PushPage;
import scout.db.ScoutDatabase;
import jp.co.quaroro.scout.helper.AnalyticsHelper;
import util.Logger;
import util.StringUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * FCM受信用IntentService.<br>
 *
 */
public class FCMIntentService extends FirebaseMessagingService {

    /**
     * ロック用管理
     */
    private static final SparseArray<PowerManager.WakeLock> wakeLocks = new SparseArray<>();

    /**
     * ロック用ID
     */
    private static int nextWakeLockId = 1;

    /**
     * 通知ID.
     */
    private static int nextNotificationId = 0;

    /**
     * 通知IDキュー
     */
    private static Queue<Integer> pendingNotificationIds = new LinkedList<>();

    /** Pendinbgintent request code */
    private static int pendingIntentRequestCode = 0;

    /**
     * Cancels every notification this app shows and empties the ID queue, so the cap count starts
     * again from zero. nextNotificationId is not reset, so new IDs keep rising.
     */
    public static void clearAllNotifications(Context context) {

        if (pendingNotificationIds.size() > 0) {
            pendingNotificationIds.clear();
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }


    /**
     * 指定した通知を消去する
     *
     * @param context context
     * @param intId   notification ID
     */
    public static void cancelNotification(Context context, int intId) {

        // Nothing is cancelled when the queue is empty, even if a notification with intId is still
        // on screen.
        if (pendingNotificationIds.size() > 0) {
            List<Integer> notIdStorage = new ArrayList<>();
            // The size is read before the loop because poll shrinks the queue. Each of the len IDs
            // is taken out once, and every ID other than intId is kept. Example: the queue 4, 5, 6
            // with intId 5 leaves 4, 6 in the same order.
            int len = pendingNotificationIds.size();
            for (int i = 0; i < len; i++) {
                int id = pendingNotificationIds.poll();
                if (id != intId) {
                    notIdStorage.add(id);
                }
            }

            // The kept IDs go back in their old order, so the head stays the oldest notification,
            // which onMessageReceived cancels first when the cap is reached.
            for (int i = 0; i < notIdStorage.size(); i++) {
                pendingNotificationIds.offer(notIdStorage.get(i));
            }

            // 通知を消去
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(intId); // 通知を消す
        }
    }

    /**
     * ロックを解除する
     * @param wakeLockId ロックID
     * @return release or not
     */
    private static boolean releaseWakeLock(int wakeLockId) {

        // acquireWakeLock never hands out ID 0, and it is the only ID that returns false. Every
        // other ID returns true whether or not a lock was found, so releasing the same ID twice
        // does nothing the second time but still returns true.
        if (wakeLockId == 0) {
            return false;
        }
        // Locking on the shared table keeps acquire and release on different threads from seeing a
        // half-updated map.
        synchronized (wakeLocks) {
            PowerManager.WakeLock wakeLock = wakeLocks.get(wakeLockId);
            if (wakeLock != null) {
                // ロックを解除する
                wakeLock.release();
                wakeLocks.remove(wakeLockId);
                return true;
            }
        }
        return true;
    }

    /**
     * @param context context
     * @return プッシュ通知が有効か
     */
    private static boolean isPushEnabled(Context context) {
        // Push counts as on only when a customer number is stored and its local database row has
        // push equal to 1. A missing row or any exception while reading gives false, and then no
        // notification is shown.
        SharedPreferences sharedPreferences = context.getSharedPreferences("scout_pref", MODE_PRIVATE);
        if (sharedPreferences.contains("cstNo")) {

            String cstNo = sharedPreferences.getString("cstNo", null);

            try {
                ScoutDatabase scoutDb = new ScoutDatabase(context.getApplicationContext());
                UserConfirmBean userConfirm = scoutDb.getUserConfirm(cstNo);

                if (userConfirm != null) {
                    // 全てのプッシュ通知
                    return userConfirm.getPush() == 1;
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        return false;
    }

    /**
     * ロックの取得を行う
     *
     * @param context context
     * @return lock id
     */
    private static int acquireWakeLock(Context context) {
        synchronized (wakeLocks) {
            // The ID is taken before the counter moves, so the first lock gets 1. If the counter
            // overflows to a negative value it wraps back to 1, which keeps 0 free as the value
            // releaseWakeLock rejects.
            int localWakeLockId = nextWakeLockId;

            // ロックのIDを作成する
            nextWakeLockId++;

            // 負の数にならない様に対応
            if (nextWakeLockId <= 0) {
                nextWakeLockId = 1;
            }
            String wakeLockName = "wake:" + FCMIntentService.class;
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK, wakeLockName);
            // Without reference counting, one release frees the lock. The 60-second timeout frees
            // it even if release is never reached.
            wakeLock.setReferenceCounted(false);
            // 60秒でタイムアウトする
            wakeLock.acquire(60 * 1000L);
            wakeLocks.put(localWakeLockId, wakeLock);

            return localWakeLockId;
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {

        // Every received push is counted in analytics, including marketing pushes and pushes
        // dropped later.
        AnalyticsHelper.sendEvent((AppBean) getApplication(), getString(R.string.ga_receiv_push));

        // Once the SDK is ready, MarketingPushCallback handles marketing pushes entirely; they
        // never reach the code below.
        if (PushMessages.isMarketingCloudPush(message)) {
            MarketingCloud.whenReady(new MarketingPushCallback(FCMIntentService.this, message));
            return;
        }
        String from = message.getFrom();
        Map<String, String> data = message.getData();
        Bundle extras = new Bundle();
        // The data map is copied into a Bundle of strings, and only its "json" entry is read after
        // this.
        for (Map.Entry<String, String> entry : data.entrySet()) {
            extras.putString(entry.getKey(), entry.getValue());
        }

        if (!extras.containsKey("json")) {
            Logger.warn("push message is null.");
            return;
        }

        String jsonStr = extras.getString("json");

        Logger.debug("GCM onMessage-------------");
        Logger.debug("GCM from=" + from);
        Logger.debug("GCM jsonStr=" + jsonStr);

        // -1 marks that no lock was taken. It stays -1 on every path that returns or fails before
        // acquireWakeLock, so the final release is skipped on those paths.
        int wakeLockId = -1;
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);

            // push message.
            PushMessageBean pushMessageBean = null;
            if (jsonObj.has("aps")) {
                // メッセージ
                String aps = jsonObj.getString("aps");
                pushMessageBean = JsonMapper.fromJson(aps, PushMessageBean.class);
            }

            // push function.
            PushFunctionBean pushFunctionBean = null;
            if (jsonObj.has("func")) {
                // 機能
                String func = jsonObj.getString("func");
                pushFunctionBean = JsonMapper.fromJson(func, PushFunctionBean.class);
            }

            // A push with no "aps" part, or with an empty alert, shows nothing and takes no wake
            // lock.
            if (pushMessageBean == null || StringUtils.isEmpty(pushMessageBean.getAlert())) {
                Logger.warn("message is empty.");

            } else {

                String alert = pushMessageBean.getAlert();

                // プッシュ通知拒否の場合
                boolean isSetting = isPushEnabled(FCMIntentService.this);
                if (!isSetting) {
                    Logger.debug("push message disable.");
                    return;
                }

                // ロック取得
                wakeLockId = acquireWakeLock(FCMIntentService.this);

                String positiveUrl = null;
                String webAccessParam = null;

                // 機能情報の有無で分岐する
                if (pushFunctionBean != null) {
                    // 機能遷移を行う
                    String baseUrl = getString(R.string.web_url_base);
                    List<NameValuePair> nameValuePairs = new ArrayList<>();

                    // Example: a func page equal to PushPage.MESSAGE with id "12" gives the pairs
                    // page=message and messSid=12. With an empty id, only page=message is added.
                    if (PushPage.MESSAGE.getValue().equals(pushFunctionBean.getPage())) {
                        nameValuePairs.add(new BasicNameValuePair("page", "message"));
                        if (!StringUtils.isEmpty(pushFunctionBean.getId())) {
                            nameValuePairs.add(new BasicNameValuePair("messSid", pushFunctionBean.getId()));
                        }
                    } else if (PushPage.COUPON.getValue().equals(pushFunctionBean.getPage())) {
                        nameValuePairs.add(new BasicNameValuePair("page", "coupon"));
                        if (!StringUtils.isEmpty(pushFunctionBean.getId())) {
                            nameValuePairs.add(new BasicNameValuePair("cpnSid", pushFunctionBean.getId()));
                        }
                    } else {
                        Logger.warn("page is failed -> " + pushFunctionBean.getPage());
                        releaseWakeLock(wakeLockId);
                        return;
                    }

                    try {
                        // The list always holds the page pair here, so a query is built for each
                        // known page. An encoding failure is only logged: webAccessParam stays
                        // null while the base URL is still sent.
                        if (!nameValuePairs.isEmpty()) {
                            webAccessParam = StringUtils.buildQuery(nameValuePairs);
                        }
                    } catch (UnsupportedEncodingException e) {
                        Logger.error(e);
                    }

                    positiveUrl = baseUrl;
                }


                // 透明画面を用いて起動するためTransparentHandleActivtiyをキックする
                Intent receiverIntent = new Intent(getApplicationContext(), TransparentHandleActivity.class);

                receiverIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Without a func part, positiveUrl stays null, so the activity gets only the
                // remote-push flag and no URL or query.
                if (!StringUtils.isEmpty(positiveUrl)) {
                    receiverIntent.putExtra("jp.co.quaroro.scout.POSITIVE_URL", positiveUrl);
                    receiverIntent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", webAccessParam);
                }
                // GCM受信用の動作であるかどうか
                receiverIntent.putExtra("jp.co.quaroro.scout.FROM_REMOTE_PUSH", true);

                String notificationTitle = getString(R.string.app_name);

                try {

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                    builder.setTicker(alert);
                    builder.setContentTitle(notificationTitle);
                    builder.setContentText(alert);
                    // アイコンセット
                    builder.setSmallIcon(R.drawable.ic_launcher_push);

                    // 通知を選択した場合(闇画面)
                    Intent selectIntent = new Intent(getApplicationContext(),
                            NotificationDeleteIntentService.class);
                    // The activity intent is not started directly. It rides inside the intent for
                    // NotificationDeleteIntentService, which receives it together with the
                    // notification ID when the notification is tapped.
                    selectIntent.putExtra("jp.co.quaroro.scout.START_ACTIVITY_INTENT", receiverIntent);

                    // 通知IDをセットする(ID毎に処理を行う)
                    selectIntent.putExtra("jp.co.quaroro.scout.NOTIFICATION_SELECT", nextNotificationId);

                    // デフォルト設定（音・バイブ・ライト）
                    builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

                    // 通知を削除した場合
                    Intent clearIntent = new Intent(getApplicationContext(), NotificationDeleteIntentService.class);
                    // Each PendingIntent gets its own request code from the shared counter.
                    // Android compares intents without their extras, so with equal codes
                    // FLAG_CANCEL_CURRENT would cancel an earlier notification's intent for the
                    // same service.
                    clearIntent.putExtra("jp.co.quaroro.scout.NOTIFICATION_CLEAR", nextNotificationId); // 消される

                    // 通知を消した場合
                    builder.setDeleteIntent(PendingIntent.getService(this, pendingIntentRequestCode++,
                            clearIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                    builder.setContentIntent(PendingIntent.getService(this, pendingIntentRequestCode++,
                            selectIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));

                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    // Channels exist only from Android O on. Creating "channel_id_push" again on
                    // later pushes does not add a second channel.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        String name = getString(R.string.channel_name_push);
                        NotificationChannel mChannel = new NotificationChannel("channel_id_push", name, NotificationManager.IMPORTANCE_DEFAULT);
                        mChannel.setShowBadge(false);
                        notificationManager.createNotificationChannel(mChannel);
                        builder.setChannelId("channel_id_push");
                    }

                    // notify runs before the queue update, so the cap is applied after the new
                    // notification is already shown.
                    notificationManager.notify(nextNotificationId, builder.build()); // 通知を行う

                    // 設定可能通知数
                    int maxNotificationCount = getResources().getInteger(R.integer.max_message_count);
                    int nid = nextNotificationId;

                    // Example: with a cap of 3 and IDs 0, 1, 2 queued, ID 3 polls and cancels 0,
                    // leaving 1, 2, 3.
                    if (pendingNotificationIds.size() < maxNotificationCount) {
                        pendingNotificationIds.offer(nid);
                    } else {

                        int removeId = pendingNotificationIds.poll();
                        notificationManager.cancel(removeId); // 通知を消す
                        pendingNotificationIds.offer(nid);
                    }
                    // The ID advances only after notify and the queue update finish. If an
                    // exception is thrown before this line, the next push reuses the same ID.
                    nextNotificationId++;

                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }

        // This is skipped when the push was dropped before any lock was taken.
        if (wakeLockId != -1) {
            // ロック解除
            // ロックの解除を行う
            releaseWakeLock(wakeLockId);
        }
    }

    @Override
    public void onNewToken(String token) {
        // Repro gets the new token first, so it is updated even when no customer is stored or the
        // server call fails.
        Repro.setPushToken(token);

        try {
            SharedPreferences mPreferences = getSharedPreferences("scout_pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mPreferences.edit();
            PlainHandler mApiClient = new PlainHandler(getApplicationContext());
            ScoutDatabase scoutDb = new ScoutDatabase(getApplicationContext());
            String cstNo = mPreferences.getString("cstNo", null);
            // Without a stored customer number, the server is not told of the token and nothing is
            // saved.
            if (cstNo != null) {
                UserBaseBean userInfo = scoutDb.getUserBase(cstNo);

                // トークンをセットする
                userInfo.setDevTkn(token);

                // The request sends the user row with the new token set, and its result is read as
                // soon as execute returns.
                EncryptKeyRequest activeCheckRequest = new EncryptKeyRequest(getApplicationContext(), userInfo);

                mApiClient.execute(activeCheckRequest);
                ResultBean rb = (ResultBean) activeCheckRequest.getResult();

                // Only a successful reply stores the token and the current app and OS versions. On
                // failure, devTkn keeps its old value, so the stored token can differ from the one
                // Firebase holds.
                if (rb != null && rb.isSuccess() && rb.isResultOk()) {
                    // アクティベート正常
                    // バージョン情報を最新に更新
                    editor.putString("app_ver", StringUtils.getAppVersion(getApplicationContext()));
                    editor.putString("os_ver", StringUtils.getOsVersion());
                    editor.putString("devTkn", token);
                    editor.apply();
                } else {
                    Logger.warn("Is Acti error(auth failed)");
                }
            } else {
                Logger.warn("cstNo is null");
            }
        } catch (Exception e) {
            Logger.error(e);
        }

        // Runs even when the server update above failed; the marketing SDK gets the token whenever
        // a subscriber key is stored: the customer number, the key the app knows its member by.
        String sub = getSharedPreferences("scout_pref", Context.MODE_PRIVATE).getString("cstNo", null);
        if (!StringUtils.isEmpty(sub)) {
            MarketingCloud.whenReady(new MarketingTokenCallback(FCMIntentService.this, token));
        }
    }
}
