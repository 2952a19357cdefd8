package com.salesforce.marketingcloud;

import com.google.firebase.messaging.RemoteMessage;

/**
 * Stand-in for the marketing-cloud push SDK (no registry serves it, and its servers can't be had
 * here). It is ready at once; the push messages and the push token handed to it go nowhere. Only
 * the members the app calls are here.
 */
public final class MarketingCloud {

    /** Called once the SDK is ready. */
    public interface ReadyListener {
        void ready(MarketingCloud sdk);
    }

    private static final MarketingCloud INSTANCE = new MarketingCloud();

    private MarketingCloud() {
    }

    public static void whenReady(ReadyListener listener) {
        listener.ready(INSTANCE);
    }

    public void handleMessage(RemoteMessage message) {
    }

    public void setPushToken(String token) {
    }
}
