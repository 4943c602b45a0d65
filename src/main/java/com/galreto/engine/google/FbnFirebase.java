/*
 * Starts Firebase Analytics by requesting its instance for the activity, then drops the instance.
 */
package com.galreto.engine.google;

import android.app.Activity;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FbnFirebase {
    public static void Init(Activity activity) {
        FirebaseAnalytics.getInstance(activity);
    }
}
