/*
 * Shows a single dialog over a transparent screen, turns the user's answer into navigation, a
 * database update or a broadcast, then closes itself. The DIALOG_TYPE extra is an index into
 * EnumCodes.getDefaultModes(). Mapped through EnumCodes.ordinal, the resulting dialogType picks
 * the branch in showDialogFor and again in onPositive, onNegative and onDismiss, so the extras
 * must remain in getIntent() until a button is pressed. The dismissHandled flag decides whether a
 * dismissal finishes the screen. The AppBean initialized flag is set while the sanpou dialog is up
 * and cleared on its answer, which lets onResume close the screen.
 */
package jp.co.quaroro.scout.activity;

import android.content.Intent;
import android.os.Bundle;


import io.repro.android.Repro;

import java.util.ArrayList;
import java.util.List;

import app.activity.AppBaseActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.support.ActivityStateTracker;
import app.support.EnumCodes;
import scout.db.ScoutDatabase;
import app.dialog.ErrorDialogType;
import app.dialog.OkCancelDialogFragment;
import jp.co.quaroro.scout.FCMIntentService;
import jp.co.quaroro.scout.R;
import jp.co.quaroro.scout.common.AppBean;
import listener.DialogEventListener;
import listener.OkCancelListener;
import dialog.DialogManager;
import ui.SanpouDialogFragment;
import util.Logger;
import util.StringUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TransparentActivity extends AppBaseActivity implements DialogEventListener, OkCancelListener {

    /**
     * Holds a mode value, not an ordinal, so compare it through EnumCodes.ordinal.
     */
    protected int dialogType;
    protected OkCancelDialogFragment pushDialog = null;
    private DialogManager errorDialog = null;
    private SanpouDialogFragment sanpouDialog = null;
    /**
     * Cleared only when the sanpou action fails, so the activity stays open behind the internal
     * error dialog it shows.
     */
    private boolean finishOnExit = true;
    /**
     * Set by any button, by cancel or by the shown callback; onDismiss finishes only once it is
     * true.
     */
    private boolean dismissHandled;
    /**
     * The Application instance, assigned in onCreate before showDialogFor first dereferences it.
     */
    private AppBean appBean = null;

    /**
     * Intentからダイアログを表示させます
     * @param intent
     */
    protected final void showDialogFor(Intent intent) {
        // Cleared before every dialog, so only the sanpou branch, which sets it back, leaves it
        // true.
        this.appBean.setInitialized(false);
        // A missing extra falls back to index 0.
        int index = intent.getIntExtra("jp.co.quaroro.scout.DIALOG_TYPE", 0);
        this.dialogType = EnumCodes.getDefaultModes()[index];

        switch (EnumCodes.ordinal(dialogType)) {
        case 1://ERROR
            // With no ERROR_TYPE extra, this branch shows nothing.
            if (intent.hasExtra("jp.co.quaroro.scout.ERROR_TYPE")) {
                // The extra is already known to be present, so the default is never used; the
                // value indexes ErrorDialogType.values() by ordinal.
                int ordinal = intent.getIntExtra("jp.co.quaroro.scout.ERROR_TYPE", 5);
                ErrorDialogType errorType = ErrorDialogType.values()[ordinal];
                this.errorDialog = new DialogManager();
                this.errorDialog.setListener(this);
                this.errorDialog.show(errorType, getSupportFragmentManager());
            }
            break;
        case 0:
        case 4://PUSH
            // Ordinals 0 and 4 build the dialog entirely from the forwarded bundle; without a
            // bundle, noDialogShown is flagged instead.
            if (intent.hasExtra("jp.co.quaroro.scout.BUNDLE")) {
                Bundle args = intent.getBundleExtra("jp.co.quaroro.scout.BUNDLE");
                this.pushDialog = new OkCancelDialogFragment();
                this.pushDialog.setArguments(args);
                this.pushDialog.show(getSupportFragmentManager(), "BASE");
            } else {
                this.noDialogShown = true;
            }
            break;
        case 5:
            // Ordinal 5 asks about push notifications using fixed strings, and onPositive and
            // onNegative store the answer.
            this.pushDialog = new OkCancelDialogFragment();
            Bundle pushArgs = new Bundle();
            pushArgs.putString("jp.co.quaroro.scout.dialog.title", getString(R.string.dialog_push_title));
            pushArgs.putString("jp.co.quaroro.scout.dialog.message", getString(R.string.dialog_push_body));
            pushArgs.putInt("jp.co.quaroro.scout.dialog.button.positive", R.string.dialog_push_positive);
            pushArgs.putInt("jp.co.quaroro.scout.dialog.button.negative", R.string.dialog_push_negative);
            this.pushDialog.setArguments(pushArgs);
            this.pushDialog.show(getSupportFragmentManager(), "PUSH_NOTIFICATION");
            break;
        case 6://SANPOU
            this.sanpouDialog = new SanpouDialogFragment();
            Bundle args = new Bundle();
            args.putInt("jp.co.quaroro.scout.sanpou.dialog.positive_btn", R.drawable.sampou_positive_btn);
            args.putInt("jp.co.quaroro.scout.sanpou.dialog.negative_btn", R.drawable.sampou_negative_btn);
            args.putInt("jp.co.quaroro.scout.sanpou.dialog.img", R.drawable.sampou_staff);
            this.sanpouDialog.setArguments(args);
            this.sanpouDialog.showDialog(this.getSupportFragmentManager());
            // Set after showing, so onResume keeps the activity alive while this dialog is open.
            this.appBean.setInitialized(true);
            break;
        default:
            this.noDialogShown = true;
            break;
        }
    }

    private void finishIf(boolean flg) {
        if (flg) {
            finish();
        }
    }

    @Override
    public final void onCancel() {
        // Set first so that onDismiss actually finishes instead of ignoring the dismissal.
        this.dismissHandled = true;
        onDismiss();
    }

    @Override
    public final void onDialogDismissed(ErrorDialogType type) {
        // The flag is not set here, so this finishes only if a button or onDialogShown has already
        // set it.
        onDismiss();
    }

    @Override
    public final void onPositive() {
        this.dismissHandled = true;
        // Reads the extras of the intent that produced the dialog; onNewIntent replaces it with
        // setIntent before showing a new one.
        Intent prev = getIntent();
        Intent next = null;
        switch (EnumCodes.ordinal(this.dialogType)) {
        case 0:
            if (prev.hasExtra("jp.co.quaroro.scout.POSITIVE_URL")) {
                // When TopActivity is alive, the web page opens directly; otherwise the app starts
                // through SplashActivity with the web-from-splash flag and the URL extras.
                if (Boolean.valueOf(ActivityStateTracker.isActive("TopActivity"))) {
                    next = new Intent(getApplication(), WebActivity.class);
                } else {
                    next = new Intent(getApplication(), SplashActivity.class);
                    next.putExtra("jp.co.quaroro.scout.WEB_ACCESS_FROM_SPLASH", true);
                }
                next.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL",
                        prev.getStringExtra("jp.co.quaroro.scout.POSITIVE_URL"));
                next.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM",
                        prev.getStringExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM"));
            }
            break;
        case 1:
            break;
        case 4://PUSH
            // Push taps are forwarded to TransparentHandleActivity, which picks the destination
            // from FROM_REMOTE_PUSH and the copied URL extras.
            FCMIntentService.clearAllNotifications(this);
            next = new Intent(getApplicationContext(), TransparentHandleActivity.class);
            if (prev.hasExtra("jp.co.quaroro.scout.POSITIVE_URL")) {
                next.putExtra("jp.co.quaroro.scout.POSITIVE_URL",
                        prev.getStringExtra("jp.co.quaroro.scout.POSITIVE_URL"));
                next.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM",
                        prev.getStringExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM"));
            }
            next.putExtra("jp.co.quaroro.scout.FROM_REMOTE_PUSH", true);
            break;
        case 5:
            ScoutDatabase databaseManager = new ScoutDatabase(getApplicationContext());
            // Stores that this customer accepted push notifications; onNegative stores false for
            // the same dialog.
            databaseManager.updateUserConfirmPush(this.appBean.getCstNo(), true);
            break;
        case 6://SANPOU
            // Cleared so that onResume finishes this screen if it resumes after the web page.
            this.appBean.setInitialized(false);
            try {
                Repro.track(this.getString(R.string.repro_modal_sanpou_staff));
                ScoutDatabase deviceDb = new ScoutDatabase(getApplicationContext());
                String appId = deviceDb.getEncAppId();
                // A null or empty stored id is sent as the literal none, so APPID is always
                // present.
                if (appId == null || appId.isEmpty()) {
                    appId = "none";
                }

                next = new Intent(getApplication(), WebActivity.class);
                List<NameValuePair> requestParams = new ArrayList<>();
                requestParams.add(new BasicNameValuePair("APPID", appId));
                requestParams.add(new BasicNameValuePair("lc", "head"));
                // Builds the query from APPID and lc=head with StringUtils.buildQuery and passes
                // it as WEB_ACCESS_PARAM, apart from the URL.
                String requestParamStr = StringUtils.buildQuery(requestParams);
                next.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", requestParamStr);
                next.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL",
                        (this.getString(R.string.sanpou_information_url)));
            } catch (Exception e) {
                Logger.error(null, e);
                // Keeps the activity open for the error dialog; dismissing it reaches onDismiss
                // with dismissHandled already true, which then finishes.
                this.finishOnExit = false;
                errorDialog = new DialogManager();
                errorDialog.setListener(this);
                errorDialog.show(ErrorDialogType.INTERNAL, getSupportFragmentManager());
            }
            break;
        default:
            break;
        }
        // Kinds that build no intent, such as errors and the push-permission question, only
        // finish.
        if (null != next) {
            startActivity(next);
        }
        finishIf(this.finishOnExit);
    }

    @Override
    public final void onNegative() {
        this.dismissHandled = true;
        switch (EnumCodes.ordinal(this.dialogType)) {
        case 0:
            break;
        case 1:
            break;
        case 4:
            break;
        case 5:
            ScoutDatabase db = new ScoutDatabase(getApplicationContext());
            // Ordinal 5 records that push notifications were declined.
            db.updateUserConfirmPush(this.appBean.getCstNo(), false);
            break;
        case 6: // fall through
            // Falls through to default after clearing the sanpou flag; every kind then finishes.
            this.appBean.setInitialized(false);
        default:
            break;
        }
        finishIf(true);
    }

    @Override
    public final void onDialogShown() {
        // Setting this here lets a later dismissal through onDialogDismissed finish the activity
        // even when no button was pressed.
        this.dismissHandled = true;
    }

    @Override
    public final void onDismiss() {
        if (this.dismissHandled) {
            // Dismissing the sanpou dialog also sends a local APP_FINISH broadcast before
            // finishing.
            if (6 == EnumCodes.ordinal(this.dialogType)) {
                this.pushDialog = null;
                Intent intentBroadcast = new Intent();
                intentBroadcast.setAction("jp.co.quaroro.scout.APP_FINISH");
                LocalBroadcastManager sender = LocalBroadcastManager.getInstance(getApplicationContext());
                sender.sendBroadcast(intentBroadcast);
                finishIf(true);
            } else {
                this.pushDialog = null;
                finishIf(true);
            }
        }
    }

    /*
     * 新しいIntentのダイアログを表示し、表示中のダイアログは閉じる
     */
    @Override
    protected final void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        Logger.debug(intent.toString(), null);
        // Becomes true only when no dialog of the new kind existed yet; otherwise the intent is
        // ignored while that kind is in use.
        boolean initroized = false;

        try {
            // 9999 is the fallback for a missing extra. An index outside the modes array throws,
            // is caught below and leaves the flag false, so nothing is shown.
            int index = intent.getIntExtra("jp.co.quaroro.scout.DIALOG_TYPE", 9999);
            this.dialogType = EnumCodes.getDefaultModes()[index];
            switch (EnumCodes.ordinal(dialogType)) {
            case 1:// ERROR
                if (null == this.errorDialog) {
                    this.errorDialog = new DialogManager();
                    initroized = true;
                }
                break;
            case 6:
                if (null != this.sanpouDialog) {
                    ;
                } else {
                    this.sanpouDialog = new SanpouDialogFragment();
                    initroized = true;
                }
                break;
            case 0:
            case 4://PUSH // fall through
            case 5:
                if (null == this.pushDialog) {
                    // This object only marks the kind as taken; showDialogFor creates the dialog
                    // it actually shows.
                    this.pushDialog = new OkCancelDialogFragment();
                    initroized = true;
                }
                break;
            default:
                break;
            }
        } catch (Exception e) {
            Logger.debug("unknown dialog type.", null);
        }

        if (!initroized) {
            return;
        }

        // Intents relaunched from recents, or carrying the launcher category, are ignored.
        if (0 == (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)) {
            if (null != intent.getCategories()) {
                boolean fromLauncher = false;
                for (String category : intent.getCategories()) {
                    if (Intent.CATEGORY_LAUNCHER.equals(category)) {
                        fromLauncher = true;
                        break;
                    }
                }
                if (fromLauncher) {
                    Logger.debug("from launcher --return", null);
                    return;
                }
            }
            Logger.debug("new dialog", null);
            // Replaced before showing, so the button callbacks read the new intent's extras.
            this.setIntent(intent);
            if (this.pushDialog != null && this.pushDialog.isDialogShowing()) {
                this.pushDialog.dismissAllowingStateLoss();
            }
            if (this.errorDialog != null && this.errorDialog.isDialogShowing()) {
                this.errorDialog.dismissAllowingStateLoss();
            }
            // Only the sanpou dialog is dropped here, and its flag is cleared to match.
            if (this.sanpouDialog != null && this.sanpouDialog.isDialogShowing()) {
                this.sanpouDialog.dismissAllowingStateLoss();
                this.sanpouDialog = null;
                this.appBean.setInitialized(false);
            }
            this.showDialogFor(intent);
        } else {
            Logger.debug("from history --return", null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transparent);
        // Must come before showDialogFor, which reads and writes flags on this bean.
        appBean = (AppBean) getApplication();

        showDialogFor(getIntent());
    }

    @Override
    protected final void onResume() {
        super.onResume();
        // Finishes once a sanpou dialog exists but its flag has been cleared, as after an answer
        // or after it is closed in onNewIntent.
        if (this.sanpouDialog != null && !this.appBean.isInitialized()) {
            finishIf(true);
        }
    }

}
