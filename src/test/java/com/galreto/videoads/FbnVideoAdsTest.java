package com.galreto.videoads;

import static android.os.Looper.getMainLooper;
import static com.galreto.engine.ShadowFbnVideoAds.received;
import static com.galreto.engine.GameStart.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.galreto.LL1_f2p.MainActivity;
import com.galreto.engine.GameStart;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

// FbnVideoAds keeps its state in statics for the whole process, as on a device: each test begins
// from the state that the ones before it leave.
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FbnVideoAdsTest {
    @Test
    public void a_launchUpdatesConsentWithTheTestDevicesOfGdprTestTxtBeforeAdsStart() throws IOException {
        FbnVideoAds.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        FbnVideoAds.initialize("rewarded_unit", "interstitial_unit");
        GameStart.launch();
        // Ads don't start before consent is settled; with no gdpr_test.txt yet, its absence is
        // logged twice.
        assertEquals(0, logged("MobileAds", "initialize"));
        assertEquals(2, logged("five-bn:AdMob", "GDPR test devices aren't defined"));

        // One hashed device id per line; the blank middle line should be skipped, leaving two ids
        // for the consent request.
        Files.writeString(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "gdpr_test.txt").toPath(), "HASHED_1\n\nHASHED_2\n");
        GameStart.launch();

        assertEquals(1, logged("UMP", "test devices [HASHED_1, HASHED_2]"));
        assertEquals(List.of("onGDPRStatusChanged"), received);
        assertTrue(FbnVideoAds.isGDPREnabled());
    }

    @Test
    public void b_adsStartOnceAfterTheConsentForm() {
        GameStart.launch();
        FbnVideoAds.initialize("rewarded_unit", "interstitial_unit");
        assertEquals(List.of("onGDPRStatusChanged"), received);

        // The private flag is forced by reflection to show that false keeps the form from showing,
        // then put back because later tests inherit it.
        ReflectionHelpers.setStaticField(FbnVideoAds.class, "_canShowConsentForm", false);
        assertFalse(FbnVideoAds.showConsentForm());
        assertEquals(0, logged("UMP", "consent form shown"));
        ReflectionHelpers.setStaticField(FbnVideoAds.class, "_canShowConsentForm", true);

        // With the flag back, the first call returns false yet starts ads, the engine hearing
        // onInitializedAdMob and a rewarded load; a second call returns true.
        assertFalse(FbnVideoAds.showConsentForm());
        assertEquals(List.of("onGDPRStatusChanged", "onInitializedAdMob", "onLoadAdMobRewarded"), received);
        assertTrue(FbnVideoAds.showConsentForm());

        // Ads start once: MobileAds logs its initialize a single time despite this later
        // initialize.
        FbnVideoAds.initialize("rewarded_unit", "interstitial_unit");
        assertEquals(1, logged("MobileAds", "initialize"));
    }

    @Test
    public void c_privacyOptionsFormLoadsAnAdAndAFailedLoadIsRetried() {
        GameStart.launch();
        // With an empty rewarded unit id the load fails and says so; after the next initialize
        // supplies a real id, a retried load is expected to succeed within a minute.
        FbnVideoAds.initialize("", "interstitial_unit");
        FbnVideoAds.showPrivacyOptionsForm();
        assertEquals(1, logged("UMP", "privacy options form shown"));
        assertEquals(1, logged("five-bn:AdMob", "ad unit id is empty"));

        FbnVideoAds.initialize("rewarded_unit", "interstitial_unit");
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
        // No onInitializedAdMob here, since ads were started back in test b.
        assertEquals(List.of("onGDPRStatusChanged", "onLoadAdMobRewarded"), received);
    }

    @Test
    public void d_rewardedAdRewardsTheEngineAndLoadsTheNext() {
        ActivityController<MainActivity> game = GameStart.launch();
        RewardedAd.setRewardAmount(5);

        // A loaded ad is shown: the engine gets the reward of 5 set on RewardedAd, then the next
        // ad's load.
        FbnVideoAds.showRewardedAd();

        assertEquals(List.of("onGDPRStatusChanged", "onRewardAdMob 5", "onLoadAdMobRewarded"), received);
        assertEquals(5, FbnVideoAds.getRewardAmount());

        // Once the activity is finishing, showing gives no reward and the engine only hears of one
        // more load.
        game.get().finish();
        FbnVideoAds.showRewardedAd();
        assertEquals(List.of("onGDPRStatusChanged", "onRewardAdMob 5", "onLoadAdMobRewarded", "onLoadAdMobRewarded"), received);
    }

    @Test
    public void e_rewardedAdNotLoadedOnlyLogs() {
        GameStart.launch();
        FbnVideoAds.initialize("rewarded_unit", "interstitial_unit");

        // No ad is ready here, so showing only logs and the engine hears nothing more.
        FbnVideoAds.showRewardedAd();

        assertEquals(1, logged("five-bn:AdMob", "The rewarded ad wasn't ready yet."));
        assertEquals(List.of("onGDPRStatusChanged"), received);
    }

    @Test
    public void f_resetGdprClearsConsent() {
        GameStart.launch();
        assertTrue(FbnVideoAds.showConsentForm());

        // After the reset GDPR reads as off, the consent form can't be shown, and canRequest =
        // false is logged.
        FbnVideoAds.resetGDPR();

        assertFalse(FbnVideoAds.isGDPREnabled());
        assertFalse(FbnVideoAds.showConsentForm());
        assertEquals(1, logged("five-bn:AdMob", "canRequest = false"));
    }
}
