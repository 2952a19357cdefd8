package jp.co.quaroro.scout;

import android.content.Context;

import com.salesforce.marketingcloud.MarketingCloud;

/**
 * Gives a new push token to the marketing-cloud SDK once it is ready.
 */
final class MarketingTokenCallback implements MarketingCloud.ReadyListener {
    final Context context;
    final String token;

    MarketingTokenCallback(Context context, String token) {
        this.context = context;
        this.token = token;
    }

    /**
     * The SDK calls this when it is ready, so the token is held until then.
     */
    @Override
    public void ready(MarketingCloud sdk) {
        sdk.setPushToken(this.token);
    }
}
