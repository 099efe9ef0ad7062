// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (see FirebaseApp): this install's push
// token is a random one, made on first use and kept, and given through a real Task.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging messaging = new FirebaseMessaging();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance() {
        return messaging;
    }

    /** The token here needs no start-up work, so there is nothing to turn on. */
    public void setAutoInitEnabled(boolean enabled) {
    }

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
