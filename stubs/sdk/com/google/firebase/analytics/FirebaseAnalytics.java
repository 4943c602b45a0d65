// Stand-in for Firebase Analytics (an analytics service no registry here serves).
package com.google.firebase.analytics;

import android.content.Context;
import android.util.Log;

public class FirebaseAnalytics {
    /**
     * This stub builds a new instance on each call, but Firebase's is a singleton.
     */
    public static FirebaseAnalytics getInstance(Context context) {
        Log.i("FirebaseAnalytics", "started for " + context.getPackageName());
        return new FirebaseAnalytics();
    }
}
