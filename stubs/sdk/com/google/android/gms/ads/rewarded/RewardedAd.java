// Stand-in for Google Mobile Ads (an ad service no registry here serves): RewardedAd. Every ad unit serves at once, but an empty
// unit id; its reward is the ad network's setting, 1 unless setRewardAmount says otherwise. A finishing activity can't show it.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private static final String TAG = "MobileAds";
    private static int rewardAmount = 1;

    private final String adUnitId;
    private FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
    };

    private RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void setRewardAmount(int amount) {
        rewardAmount = amount;
    }

    /**
     * The answer comes before load returns, but real loads answer later.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback loadCallback) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            loadCallback.onAdFailedToLoad(new LoadAdError("Failed to load rewarded ad: the ad unit id is empty"));
            return;
        }
        Log.i(TAG, "rewarded ad loaded for " + adUnitId);
        loadCallback.onAdLoaded(new RewardedAd(adUnitId));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        if (activity.isFinishing()) {
            fullScreenContentCallback.onAdFailedToShowFullScreenContent(new AdError("The ad can't be shown while the activity is finishing"));
            return;
        }
        Log.i(TAG, "rewarded ad shown for " + adUnitId + ", reward " + rewardAmount);
        // Every callback fires before show returns, not while the user watches.
        fullScreenContentCallback.onAdShowedFullScreenContent();
        rewardListener.onUserEarnedReward(new RewardItem(rewardAmount));
        fullScreenContentCallback.onAdDismissedFullScreenContent();
    }
}
