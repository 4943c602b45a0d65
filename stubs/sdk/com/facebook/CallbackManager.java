// Stand-in for Facebook's CallbackManager (Facebook SDK, a sign-in service no registry here serves).
package com.facebook;

import android.content.Intent;
import android.util.Log;

public class CallbackManager {
    public static class Factory {
        public static CallbackManager create() {
            Log.i("Facebook", "CallbackManager created");
            return new CallbackManager();
        }
    }

    /**
     * Always false here; Facebook's returns true when it handles the request.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("Facebook", "onActivityResult(" + requestCode + ", " + resultCode + ", " + data + "): no callback registered");
        return false;
    }
}
