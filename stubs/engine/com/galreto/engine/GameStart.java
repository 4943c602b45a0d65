// The start, in the C++ engine's stand-in: Robolectric does Android's part, launching MainActivity,
// then this makes the calls that the engine makes. Not a test: `mvn -B -q test -Dtest=GameStart`.
package com.galreto.engine;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.android.billingclient.api.BillingClient;
import com.galreto.LL1_f2p.MainActivity;
import com.galreto.android_billing_v3.FBNBillingClient;
import com.galreto.videoads.FbnVideoAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GameStart {
    public static File obbDir() {
        File sd = ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(sd, Environment.MEDIA_MOUNTED);
        return RuntimeEnvironment.getApplication().getObbDir();
    }

    public static ActivityController<MainActivity> launch() {
        obbDir();
        ShadowFBNBillingClient.reset();
        ShadowFbnVideoAds.reset();
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return game;
    }

    public static long logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.contains(text)).count();
    }

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        ActivityController<MainActivity> game = launch();
        BillingClient.publishProduct("gems_100", "100 Gems", "A pouch of gems", "$0.99");
        BillingClient.publishProduct("gems_500", "500 Gems", "A chest of gems", "$3.99");

        FbnVideoAds.initialize("rewarded_unit", "interstitial_unit");
        FbnVideoAds.showConsentForm();
        FbnVideoAds.showRewardedAd();

        FBNBillingClient.requestPurchasesInfo(new String[]{"gems_100", "gems_500", "gems_unpublished"});
        FBNBillingClient.startPurchase("gems_100");
        FBNBillingClient.restoreRequest();
        game.destroy();
    }
}
