/*
 * Saves the ads id in a static field, then starts Audience Network with the activity.
 */
package com.galreto.facebookads;

import android.app.Activity;

import com.facebook.ads.AudienceNetworkAds;

public class FbnFacebookAds {
    public static String mAdsId;

    public static void initialize(Activity activity, String adsId) {
        mAdsId = adsId;
        AudienceNetworkAds.initialize(activity);
    }
}
