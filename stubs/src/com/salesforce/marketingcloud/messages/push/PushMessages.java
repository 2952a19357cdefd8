package com.salesforce.marketingcloud.messages.push;

import com.google.firebase.messaging.RemoteMessage;

/**
 * Stand-in for the marketing-cloud SDK's push check (see MarketingCloud). A message is the
 * marketing cloud's when its data carries the key "_mc"; the app's own pushes carry "json".
 */
public final class PushMessages {

    public static final String MARK = "_mc";

    private PushMessages() {
    }

    public static boolean isMarketingCloudPush(RemoteMessage message) {
        return message != null && message.getData().containsKey(MARK);
    }
}
