/*
 * Handles notification intents on the IntentService worker thread. An intent either clears a
 * notification by its index or launches the activity intent that a notification carries. If both
 * extras are present, the clear action wins and nothing is launched.
 */
package jp.co.quaroro.scout;

import util.Logger;

import android.app.IntentService;
import android.content.Intent;

public class NotificationDeleteIntentService extends IntentService {

	public NotificationDeleteIntentService() {
		super("ReceiveRecognitionIntentService"); // thread name
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		if (intent.hasExtra("jp.co.quaroro.scout.NOTIFICATION_CLEAR")) {
            int index = intent.getIntExtra("jp.co.quaroro.scout.NOTIFICATION_CLEAR", -1);
            Logger.info("Notification clear : " + index, null);

            // A missing extra reads as -1; the index is logged, but a negative value never cancels
            // anything.
            if (index >= 0) {
                // 削除
            	FCMIntentService.cancelNotification(this, index);
            }
        } else if (intent.hasExtra("jp.co.quaroro.scout.START_ACTIVITY_INTENT")) {
            // A tapped notification opens the screen it carries, told which notification it was.
            Intent startIntent = intent.getParcelableExtra("jp.co.quaroro.scout.START_ACTIVITY_INTENT");
            // The selected notification index is copied onto the inner intent, or -1 when the
            // outer intent lacks it.
            startIntent.putExtra("jp.co.quaroro.scout.NOTIFICATION_SELECT",
                    intent.getIntExtra("jp.co.quaroro.scout.NOTIFICATION_SELECT", -1));
            startActivity(startIntent);
        }

	}

}
