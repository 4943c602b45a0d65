// Stand-in for Google's User Messaging Platform (consent for an ad service; no registry here serves it): UserMessagingPlatform, whose forms the
// user answers at once by giving consent.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class UserMessagingPlatform {
    private static final ConsentInformation consentInformation = new ConsentInformation();

    public static ConsentInformation getConsentInformation(Context context) {
        return consentInformation;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        if (consentInformation.consentStatus == ConsentInformation.REQUIRED) {
            Log.i("UMP", "consent form shown: consent obtained");
            consentInformation.consentStatus = ConsentInformation.OBTAINED;
        }
        listener.onConsentFormDismissed(null);
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        if (consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            Log.i("UMP", "privacy options form shown");
            listener.onConsentFormDismissed(null);
        } else {
            listener.onConsentFormDismissed(new FormError(3, "Privacy options form is not required."));
        }
    }
}
