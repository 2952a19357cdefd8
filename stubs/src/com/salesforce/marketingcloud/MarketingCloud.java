package com.salesforce.marketingcloud;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the marketing-cloud push SDK (no registry serves it, and its servers can't be had
 * here). It is ready at once; it keeps the push messages and the push token handed to it in
 * memory, where a test reads them back. Only the members the app calls are here.
 */
public final class MarketingCloud {

    /** Called once the SDK is ready. */
    public interface ReadyListener {
        void ready(MarketingCloud sdk);
    }

    private static final MarketingCloud INSTANCE = new MarketingCloud();

    private final List<RemoteMessage> messages = Collections.synchronizedList(new ArrayList<RemoteMessage>());
    private volatile String pushToken;

    private MarketingCloud() {
    }

    public static void whenReady(ReadyListener listener) {
        listener.ready(INSTANCE);
    }

    public void handleMessage(RemoteMessage message) {
        messages.add(message);
    }

    public void setPushToken(String token) {
        pushToken = token;
    }

    // ---- read back by tests ----

    public static MarketingCloud getInstance() {
        return INSTANCE;
    }

    public List<RemoteMessage> getMessages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    public String getPushToken() {
        return pushToken;
    }

    public void reset() {
        messages.clear();
        pushToken = null;
    }
}
