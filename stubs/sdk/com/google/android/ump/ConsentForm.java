// Stand-in for Google's User Messaging Platform (consent for an ad service; no registry here serves it): ConsentForm.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
