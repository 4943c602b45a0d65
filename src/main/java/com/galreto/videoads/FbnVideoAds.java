/*
 * Gathers user consent with the Google User Messaging Platform, starts the Google Mobile Ads SDK
 * once consent allows it, and keeps one rewarded ad loaded so it can be shown on request. Events
 * go back to native code through the native callbacks. setActivity must run before initialize: it
 * stores the Activity and starts the consent update that creates _consentInformation. The SDK can
 * be started from initialize, from the consent-update callback or from the consent form, and an
 * AtomicBoolean makes only the first of these take effect. When startup completes, the first
 * rewarded load begins, and each dismissal or failed show clears the ad and loads the next. All
 * state is static and shared.
 */
package com.galreto.videoads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.atomic.AtomicBoolean;

public class FbnVideoAds {
    /**
     * Methods that post work or call the SDK use this without a null check, so setActivity has to
     * assign it first.
     */
    public static Activity _activity;

    private static final String TAG = "five-bn:AdMob";

    /**
     * Holds the single loaded rewarded ad, or null while none is ready. While it is non-null,
     * loadRewardedAd returns without loading.
     */
    private static RewardedAd _rewardedAd;

    /**
     * Reset to 0 by initialize and overwritten only when a reward is earned, so it keeps the last
     * amount across later ads.
     */
    private static int _rewardAmount;

    /**
     * A non-null value tells the consent-update callback that initialize has already run.
     */
    private static String _rewardedUnitID;
    private static String _interstitialUnitID;

    /**
     * Flipped by the first initializeMobileAdsSdk call, so MobileAds.initialize runs at most once
     * even though three paths call it.
     */
    private static final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    /**
     * Set only in the SDK completion listener. Until then loadRewardedAd returns without loading,
     * so the listener makes the first load itself.
     */
    private static final AtomicBoolean isMobileAdsInitialized = new AtomicBoolean(false);

    /**
     * Assigned only by UpdateConsentInformation and null until setActivity runs, which is why
     * resetGDPR, isGDPREnabled and showConsentForm check it.
     */
    private static ConsentInformation _consentInformation;
    /**
     * False from the start of each consent update until it succeeds. It gates showConsentForm and
     * the fallback start in initialize.
     */
    private static boolean _canShowConsentForm;

    
    /**
     * Example: canRequestAds is false, the update has finished and the privacy-options status is
     * NOT_REQUIRED, so isGDPREnabled returns false and the SDK starts through the else branch.
     */
    public static void initialize(String rewardedUnitID, String interstitialUnitID)
    {        
    	_rewardedUnitID = rewardedUnitID;

        // Drops any ad held from before, so a later loadRewardedAd can fetch one for the new unit
        // ID.
        _rewardedAd = null;
        _rewardAmount = 0;

        // Throws NullPointerException unless setActivity ran first, because only
        // UpdateConsentInformation assigns _consentInformation. When ads can't be requested yet
        // and privacy options are required, or the consent update has not finished, the SDK is not
        // started here; the update's callback or showConsentForm starts it once consent allows.
        if(_consentInformation.canRequestAds()) {
            Log.d(TAG,"canRequestAds = true");
            initializeMobileAdsSdk();
        }
            else {
            Log.d(TAG,"canRequestAds = false");
            if (_canShowConsentForm && !isGDPREnabled()) {
                Log.d(TAG,"GDPR is not enabled for this region");
                initializeMobileAdsSdk();
            }
        }
    }

    public static native void onLoadAdMobInterstitial();
    public static native void onClosedAdMobInterstitial();

    /**
     * Implemented in native code; onLoadAdMobRewarded runs after each successful load, and
     * onRewardAdMob receives the earned amount.
     */
    public static native void onLoadAdMobRewarded();
    public static native void onRewardAdMob(int rewardAmount);

    /**
     * onInitializedAdMob runs when SDK startup completes, before the first load;
     * onGDPRStatusChanged runs after every successful consent update.
     */
    public static native void onInitializedAdMob();
    public static native void onGDPRStatusChanged();

    private static void showInterstitialAd() {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Posts to the UI thread, then skips the load when an ad is already held or the SDK has not
     * finished starting.
     */
    private static void loadRewardedAd() {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_rewardedAd != null || !isMobileAdsInitialized.get()) {
                    return;
                }
                
                AdRequest adRequest = new AdRequest.Builder().build();
                RewardedAd.load(_activity, _rewardedUnitID,
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.e(TAG, loadAdError.getMessage());
                        // Clearing the ad lets the next loadRewardedAd call try again, and one is
                        // made a minute later.
                        _rewardedAd = null;
                        new Handler(Looper.getMainLooper()).postDelayed(FbnVideoAds::loadRewardedAd, 60000);
                    }

                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        // While this is stored, later loadRewardedAd calls return early until the
                        // ad is shown and cleared.
                        _rewardedAd = rewardedAd;
                        Log.i(TAG, "Rewarded ad is loaded");
                        onLoadAdMobRewarded();
                    }
                    });
            }
        });
    }

    /**
     * Does nothing before setActivity. It leaves _canShowConsentForm and the SDK flags untouched,
     * so a new consent update needs another setActivity call.
     */
    public static void resetGDPR() {
        if (_consentInformation !=null) {
            _consentInformation.reset();
            Log.w(TAG, "GDPR consent was reset");  
        }
    }

    private static void initializeMobileAdsSdk() {
        // Do not call the function when initialization is already in progress.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }

        MobileAds.initialize(_activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.i(TAG, "onInitializationComplete: " + initializationStatus.toString());
                // Must come before loadRewardedAd, which returns early while this flag is false.
                isMobileAdsInitialized.set(true);

                onInitializedAdMob();
                loadRewardedAd();
            }
        });
    }

    /**
     * Builds debug settings, replaces _consentInformation and requests an asynchronous update
     * whose success callback may start the SDK.
     */
    private static void UpdateConsentInformation() {
        _canShowConsentForm =false;

        ConsentDebugSettings.Builder debugSettingsBuilder = new ConsentDebugSettings.Builder(_activity);

        //read test devices from the gdpr_test.txt file in external folder
        String deviceId;
        try
        {
            // Reads the file from app-specific external storage and adds each non-empty line as a
            // hashed test device ID. A missing file throws FileNotFoundException, an IOException,
            // so it is caught below and the update goes ahead with no test devices.
            File textFile = new File(_activity.getExternalFilesDir(null),"gdpr_test.txt");
            FileInputStream fis = new FileInputStream(textFile);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);
            while((deviceId = br.readLine()) != null) {
                if (!deviceId.isEmpty()) {
                    debugSettingsBuilder = debugSettingsBuilder.addTestDeviceHashedId(deviceId);
                }
            }
            br.close();
        }
        catch(IOException e)
        {
            Log.w(TAG, "GDPR test devices aren't defined! For GDPR consent testing you should add the gdpr_test.txt file with list of device's id See https://developers.google.com/admob/android/privacy#testing");
            e.printStackTrace();
        }
        
        //for tests
        debugSettingsBuilder =
            debugSettingsBuilder.setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA);

        ConsentDebugSettings debugSettings = debugSettingsBuilder.build();

        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .setConsentDebugSettings(debugSettings)
                .build();
        _consentInformation = UserMessagingPlatform.getConsentInformation(_activity);
        // The update finishes asynchronously. Calling initialize straight after setActivity may
        // read canRequestAds before the new state has arrived, so the success callback decides again.
        _consentInformation.requestConsentInfoUpdate(
                _activity,
                params,
                () -> {
                    // The consent information state was updated.
                    Log.d(TAG, "Consent info updated");
                    _canShowConsentForm = true;
                    onGDPRStatusChanged();
                    // Uses the same condition as initialize. Example: initialize ran,
                    // canRequestAds is false and the status is NOT_REQUIRED, so the SDK starts
                    // here. If initialize has not run yet, it makes the start itself later.
                    if (_rewardedUnitID != null && (_consentInformation.canRequestAds() || !isGDPREnabled())) {
                        initializeMobileAdsSdk();
                    }
                },
                requestConsentError -> {
                    // Handle the error.
                    Log.e(TAG, "Request consent error: " + String.format("%s: %s", requestConsentError.getErrorCode(), requestConsentError.getMessage()));
                });
    }

    /**
     * Returns true only for REQUIRED; a null _consentInformation, NOT_REQUIRED or UNKNOWN all give
     * false.
     */
    public static boolean isGDPREnabled() {
        if (_consentInformation == null) {
            return false;
        }
        return _consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /**
     * Each call starts a fresh consent update and sets _canShowConsentForm back to false until
     * that update succeeds.
     */
    public static void setActivity(Activity a) {
        _activity = a;

        UpdateConsentInformation();
    }

    /**
     * After the form is dismissed, even with an error, it tries a rewarded load, which does
     * nothing unless the SDK has started and no ad is held.
     */
    public static void showPrivacyOptionsForm() {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserMessagingPlatform.showPrivacyOptionsForm(_activity,
                        new ConsentForm.OnConsentFormDismissedListener() {
                            @Override
                            public void onConsentFormDismissed(FormError formError) {
                                loadRewardedAd();
                            }
                        });
            }
        });
    }

    /**
     * Returns true at once when ads can already be requested. Otherwise it posts the form only if
     * the consent update has finished, and returns false either way; the form's outcome arrives
     * later by starting the SDK.
     */
    public static boolean showConsentForm() {
        if ((_consentInformation != null) && (_consentInformation.canRequestAds())) {
            return true;
        }

        if (_canShowConsentForm) {
            _activity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "show form");
                            UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                    _activity,
                                    loadAndShowError -> {
                                        if (loadAndShowError != null) {
                                            // Consent gathering failed.
                                            Log.e(TAG, "Consent gathering failed: " + String.format("%s: %s",
                                                    loadAndShowError.getErrorCode(),
                                                    loadAndShowError.getMessage()));
                                        }


                                        // Checked even after an error, since the consent already
                                        // stored may allow ads.
                                        if (_consentInformation.canRequestAds()) {
                                            Log.d(TAG, "canRequest = true");
                                            initializeMobileAdsSdk();
                                        }
                                        else
                                        {
                                            Log.d(TAG,"canRequest = false");
                                        }
                                    }
                            );
                        }
                    });
        }

        return false;
    }
    
    /**
     * Returns 0 until a reward has been earned since the last initialize.
     */
    public static int getRewardAmount() {
        return _rewardAmount;
    }

    /**
     * Does nothing when no ad is loaded. The content callback is attached before show so that
     * dismissal or a failed show clears the ad and loads the next.
     */
    public static void showRewardedAd() {
        _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (_rewardedAd == null) {
                        Log.d(TAG, "The rewarded ad wasn't ready yet.");
                        return;
                    }

                    _rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when ad is shown.
                            Log.d(TAG, "onAdShowedFullScreenContent");
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when ad fails to show.
                            Log.d(TAG, "onAdFailedToShowFullScreenContent");
                            // Like dismissal, dropping the ad requests the next one.
                            _rewardedAd = null;
                            loadRewardedAd();
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when ad is dismissed.
                            _rewardedAd = null;
                            Log.d(TAG, "onAdDismissedFullScreenContent");
                            loadRewardedAd();
                        }
                    });

                    _rewardedAd.show(_activity, new OnUserEarnedRewardListener() {
                            @Override
                            public void onUserEarnedReward(RewardItem rewardItem) {
                                Log.d(TAG, "The user earned the reward.");
                                // The amount is stored before the native callback, so
                                // getRewardAmount called from within onRewardAdMob already returns
                                // it.
                                _rewardAmount = rewardItem.getAmount();
                                
                                onRewardAdMob(_rewardAmount);
                            }
                        });
                 }
            });
    }
}
