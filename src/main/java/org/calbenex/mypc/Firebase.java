/*
 * Passes debug messages and caught exceptions to Firebase Crashlytics through its shared instance.
 */
package org.calbenex.mypc;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/* Remote debugging through Firebase Crashlytics */
public class Firebase {
    public void debugRemote(String msg) {
        FirebaseCrashlytics.getInstance().log(msg);
    }

    public void debugExceptionRemote(Exception e) {
        FirebaseCrashlytics.getInstance().recordException(e);
    }
}
