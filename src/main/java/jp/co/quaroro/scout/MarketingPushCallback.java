package jp.co.quaroro.scout;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.salesforce.marketingcloud.MarketingCloud;

/**
 * Hands a marketing-cloud push to the marketing-cloud SDK once it is ready.
 */
final class MarketingPushCallback implements MarketingCloud.ReadyListener {
    final Context context;
    final RemoteMessage message;

    MarketingPushCallback(Context context, RemoteMessage message) {
        this.context = context;
        this.message = message;
    }

    /**
     * The SDK calls this when it is ready, so the message is held until then.
     */
    @Override
    public void ready(MarketingCloud sdk) {
        sdk.handleMessage(this.message);
    }
}
