// Stand-in for Flurry Analytics (an analytics service no registry here serves).
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
    public static class Builder {
        /**
         * This stub only logs the key, and no session starts.
         */
        public void build(Context context, String apiKey) {
            Log.i("Flurry", "started with key " + apiKey);
        }
    }
}
