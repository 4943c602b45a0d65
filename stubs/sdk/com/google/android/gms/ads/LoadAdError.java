// Stand-in for Google Mobile Ads (an ad service no registry here serves): LoadAdError.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
