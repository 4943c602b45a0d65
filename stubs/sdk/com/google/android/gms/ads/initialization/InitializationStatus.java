// Stand-in for Google Mobile Ads (an ad service no registry here serves): InitializationStatus.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
    @Override
    public String toString() {
        return "MobileAds: READY";
    }
}
