// Stand-in for Firebase's com.google.firebase.FirebaseApp: the default app.
package com.google.firebase;

public class FirebaseApp {
    private static final FirebaseApp instance = new FirebaseApp();

    public static FirebaseApp getInstance() {
        return instance;
    }
}
