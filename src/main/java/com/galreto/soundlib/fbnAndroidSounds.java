/*
 * Opens the game's expansion file as a zip when useExpansionFile is set and logs its entry count;
 * a failed open only logs a warning, through Log directly and so without FbnLogger's name prefix.
 * SetContext must come first, as the path is built from the context.
 */
package com.galreto.soundlib;

import android.content.Context;
import android.util.Log;

import com.galreto.logging.FbnLogger;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

public class fbnAndroidSounds {
    private static final String TAG = "five-bn:Sounds";

    private static Context mContext;
    private static ZipFile mExpansionFile;

    public static void SetContext(Context context) {
        mContext = context;
    }

    public static void fbnAudioInit(String version, boolean useExpansionFile, int bufferSize) {
        if (!useExpansionFile) {
            return;
        }
        // For version 10001 and package com.galreto.LL1_f2p this is
        // main.10001.com.galreto.LL1_f2p.obb in the app's OBB folder.
        File obb = new File(mContext.getObbDir(), "main." + version + "." + mContext.getPackageName() + ".obb");
        try {
            mExpansionFile = new ZipFile(obb);
            FbnLogger.i(TAG, "Expansion file " + obb + " holds " + mExpansionFile.size() + " files");
        } catch (IOException e) {
            Log.w(TAG, "Expansion file not opened: " + e);
        }
    }
}
