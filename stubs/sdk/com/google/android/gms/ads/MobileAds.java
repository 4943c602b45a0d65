// Stand-in for Google Mobile Ads (an ad service no registry here serves): MobileAds, started at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Log.i("MobileAds", "initialize(" + context.getPackageName() + ")");
        // The listener runs before initialize returns, unlike the real asynchronous start.
        listener.onInitializationComplete(new InitializationStatus());
    }
}
