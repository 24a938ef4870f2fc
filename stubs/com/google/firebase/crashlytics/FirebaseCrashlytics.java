package com.google.firebase.crashlytics;

/**
 * Stand-in for Firebase Crashlytics, which needs a Firebase project this app lacks: only the
 * members this app calls. Collects and sends nothing.
 */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
    }
}
