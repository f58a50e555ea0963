/*
 * Stand-in for Firebase Crashlytics, whose SDK is not served here: it writes what it is sent
 * to the device log under the tag "FirebaseCrashlytics".
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void log(String msg) {
        // Only logged here; Crashlytics would keep it for crash reports.
        Log.i(TAG, msg);
    }

    public void recordException(Throwable e) {
        Log.e(TAG, "exception", e);
    }
}
