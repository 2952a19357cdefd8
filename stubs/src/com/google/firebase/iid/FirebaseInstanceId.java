package com.google.firebase.iid;

import android.util.Base64;

import java.security.SecureRandom;

/**
 * Stand-in for Firebase's instance id (Google Play services and Firebase's servers can't be had
 * here). The registration token is made on this machine: random bytes, made once per process and
 * then kept, so every caller of the same process sees the same token. Only the members the app
 * calls are here.
 */
public final class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The app's own token. */
    public synchronized String getToken() {
        if (token == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        }
        return token;
    }

    /**
     * The token for a sender and scope. The app has one sender (its own, which the marketing
     * cloud also sends through), so this is the app's own token.
     */
    public String getToken(String authorizedEntity, String scope) {
        return getToken();
    }
}
