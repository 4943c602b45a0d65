// Stand-in for Meta Audience Network (an ad service no registry here serves).
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class AudienceNetworkAds {
    /**
     * This stub only logs, so nothing is initialized.
     */
    public static void initialize(Context context) {
        Log.i("AudienceNetwork", "initialize(" + context.getPackageName() + ")");
    }
}
