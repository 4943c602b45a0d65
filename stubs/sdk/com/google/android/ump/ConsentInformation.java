// Stand-in for Google's User Messaging Platform (consent for an ad service; no registry here serves it): ConsentInformation. Consent is required
// in the EEA, asked for with the EEA debug geography, and not required elsewhere. An update answers on the main thread's next turn.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class ConsentInformation {
    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    public enum PrivacyOptionsRequirementStatus {
        UNKNOWN, NOT_REQUIRED, REQUIRED
    }

    static final int UNKNOWN = 0;
    static final int NOT_REQUIRED = 1;
    static final int REQUIRED = 2;
    static final int OBTAINED = 3;

    int consentStatus = UNKNOWN;
    private PrivacyOptionsRequirementStatus privacyOptionsStatus = PrivacyOptionsRequirementStatus.UNKNOWN;

    /**
     * The failure listener is never called in this stub; UMP calls it when the update fails, such
     * as without a network.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener successListener, OnConsentInfoUpdateFailureListener failureListener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ConsentDebugSettings debug = params.consentDebugSettings;
            if (debug != null && debug.debugGeography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA) {
                consentStatus = consentStatus == OBTAINED ? OBTAINED : REQUIRED;
                privacyOptionsStatus = PrivacyOptionsRequirementStatus.REQUIRED;
            } else {
                consentStatus = NOT_REQUIRED;
                privacyOptionsStatus = PrivacyOptionsRequirementStatus.NOT_REQUIRED;
            }
            Log.i("UMP", "consent info updated: consent status " + consentStatus + ", privacy options " + privacyOptionsStatus
                    + ", under age " + params.tagForUnderAgeOfConsent + ", test devices " + (debug == null ? "[]" : debug.testDeviceHashedIds));
            successListener.onConsentInfoUpdateSuccess();
        });
    }

    public boolean canRequestAds() {
        return consentStatus == OBTAINED || consentStatus == NOT_REQUIRED;
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return privacyOptionsStatus;
    }

    public void reset() {
        consentStatus = UNKNOWN;
        privacyOptionsStatus = PrivacyOptionsRequirementStatus.UNKNOWN;
    }
}
