package com.google.firebase.messaging;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Stand-in for Firebase Cloud Messaging's entry point (Google Play services and Firebase's servers
 * can't be had here). The registration token is made on this machine: random bytes, made once per
 * process and then kept, so every caller of the same process sees the same token. Like the real
 * one, the token task finishes later, on another thread. Only the members the app calls are here.
 */
public final class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private static final Executor WORKER = Executors.newSingleThreadExecutor();

    private String token;

    private FirebaseMessaging() {
    }

    /**
     * No FirebaseApp needed here; the real one throws IllegalStateException when none is
     * initialized.
     */
    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return Tasks.call(WORKER, this::makeToken);
    }

    private synchronized String makeToken() {
        if (token == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        }
        return token;
    }
}
