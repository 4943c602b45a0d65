/*
 * Creates a Facebook CallbackManager in Init and forwards activity results to it, so Init must run
 * first or GetActivityResult throws on the null manager.
 */
package com.galreto.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;

public class FbnFacebook {
    private static CallbackManager callbackManager;

    public static void Init(Activity activity) {
        callbackManager = CallbackManager.Factory.create();
    }

    public static void GetActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
