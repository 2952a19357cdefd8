package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Stand-in for Firebase Cloud Messaging's entry point (Google Play services and Firebase's servers
 * can't be had here). The token is the one made on this machine by the FirebaseInstanceId
 * stand-in, handed back as a finished task. Only the members the app calls are here.
 */
public final class FirebaseMessaging {

    public static final String INSTANCE_ID_SCOPE = "FCM";

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return Tasks.forResult(FirebaseInstanceId.getInstance().getToken());
    }
}
