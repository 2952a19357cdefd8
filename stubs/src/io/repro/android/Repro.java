package io.repro.android;

import android.app.Activity;
import android.app.Application;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Repro analytics SDK facade (no registry serves it, and its servers can't be
 * had here). It sends nothing: it keeps what the app tells it (events, user id, profile values,
 * push token, setup) in memory, where a test reads it back through the getters at the end; the
 * in-app message, log level and WebView tracking settings go nowhere. Only the members the app
 * calls are here.
 */
public final class Repro {

    private static String token;
    private static boolean pushEnabled;
    private static String userId;
    private static String pushToken;
    private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private static final Map<String, Object> profile = Collections.synchronizedMap(new LinkedHashMap<String, Object>());

    private Repro() {
    }

    public static void setup(Application application, String sdkToken) {
        token = sdkToken;
    }

    public static void disableInAppMessagesOnForegroundTransition() {
    }

    public static void enableInAppMessagesOnForegroundTransition(Activity activity) {
    }

    public static void enablePushNotification() {
        pushEnabled = true;
    }

    public static void setLogLevel(int level) {
    }

    /** The push registration token, handed on by FCMIntentService.onNewToken. */
    public static void setPushToken(String registrationToken) {
        pushToken = registrationToken;
    }

    public static void setUserID(String id) {
        userId = id;
    }

    public static String getUserID() {
        return userId;
    }

    public static void setStringUserProfile(String key, String value) {
        profile.put(key, value);
    }

    public static void setIntUserProfile(String key, int value) {
        profile.put(key, value);
    }

    public static void startWebViewTracking(WebView webView, WebViewClient client) {
    }

    public static void track(String eventName) {
        events.add(eventName);
    }

    // ---- read back by tests ----

    public static String getSetupToken() {
        return token;
    }

    public static boolean isPushEnabled() {
        return pushEnabled;
    }

    public static String getPushToken() {
        return pushToken;
    }

    public static List<String> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public static Map<String, Object> getUserProfile() {
        synchronized (profile) {
            return new LinkedHashMap<>(profile);
        }
    }

    /** Forgets everything, for a test that starts from nothing. */
    public static void reset() {
        token = null;
        pushEnabled = false;
        userId = null;
        pushToken = null;
        events.clear();
        profile.clear();
    }
}
