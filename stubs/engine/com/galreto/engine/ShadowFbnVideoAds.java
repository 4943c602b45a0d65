// Stand-in for the game's C++ engine: answers FbnVideoAds' native callbacks, keeping what the engine receives.
package com.galreto.engine;

import android.util.Log;

import com.galreto.videoads.FbnVideoAds;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(FbnVideoAds.class)
public class ShadowFbnVideoAds {
    public static final List<String> received = new ArrayList<>();

    @Implementation
    protected static void onGDPRStatusChanged() {
        receive("onGDPRStatusChanged");
    }

    @Implementation
    protected static void onInitializedAdMob() {
        receive("onInitializedAdMob");
    }

    @Implementation
    protected static void onLoadAdMobRewarded() {
        receive("onLoadAdMobRewarded");
    }

    @Implementation
    protected static void onRewardAdMob(int rewardAmount) {
        receive("onRewardAdMob " + rewardAmount);
    }

    private static void receive(String callback) {
        received.add(callback);
        Log.i("engine", callback);
    }

    public static void reset() {
        received.clear();
    }
}
