// Stand-in for Firebase's FirebaseApp: Google's push service needs Google's servers and Play
// services, which can't be had here. Only the member that the app calls; there is nothing to set up.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static final FirebaseApp app = new FirebaseApp();

    public static FirebaseApp initializeApp(Context context) {
        return app;
    }
}
