/*
 * Logs info and error messages under the caller's tag, each prefixed by the name from Init and ":
 * "; before Init the prefix is ": " alone.
 */
package com.galreto.logging;

import android.content.Context;
import android.util.Log;

public class FbnLogger {
    private static String mName = "";

    public static void Init(Context context, String name) {
        mName = name;
    }

    public static void i(String tag, String message) {
        Log.i(tag, mName + ": " + message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, mName + ": " + message);
    }
}
