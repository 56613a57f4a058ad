// Stand-in for Firebase Installations (com.google.firebase.installations.FirebaseInstallations).
// There is no Firebase project or backend here, so a token request fails, as it does offline.
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.io.IOException;

public class FirebaseInstallations {
    private static final FirebaseInstallations instance = new FirebaseInstallations();

    public static FirebaseInstallations getInstance(FirebaseApp app) {
        return instance;
    }

    public Task<InstallationTokenResult> getToken(boolean forceRefresh) {
        return new Task<>(null, new IOException("Firebase Installations backend not reachable"));
    }
}
