/*
 * NativeActivity subclass that adds only a static field typed as itself.
 */
package com.galreto.engine.google;

import android.app.NativeActivity;

public class FbnNativeActivity extends NativeActivity {
    public static FbnNativeActivity mActivity;
}
