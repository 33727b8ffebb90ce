/*
 * Stand-in for Firebase Crash Reporting (firebase-crash is not served by any registry): log
 * lines and reported throwables go to android.util.Log under the tag "FirebaseCrash".
 */
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {
    static final String TAG = "FirebaseCrash";

    public static void logcat(int level, String tag, String message) {
        Log.println(level, TAG, tag + ": " + message);
    }

    public static void report(Throwable throwable) {
        Log.e(TAG, "report", throwable);
    }
}
