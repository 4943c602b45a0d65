package com.galreto.LL1_f2p;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.galreto.android_billing_v3.FBNBillingClient;
import com.galreto.engine.FbnHelper;
import com.galreto.engine.google.FbnFirebase;
import com.galreto.engine.google.FbnNativeActivity;
import com.galreto.facebook.FbnFacebook;
import com.galreto.facebookads.FbnFacebookAds;
import com.galreto.flurry.FbnFlurry;
import com.galreto.logging.FbnLogger;
import com.galreto.soundlib.fbnAndroidSounds;
import com.galreto.videoads.FbnVideoAds;

import java.io.File;

public class MainActivity extends FbnNativeActivity {
    private static final String LOG_TAG = "five-bn:java";

    @Override
    protected void onCreate(Bundle savedInstanceState){
        FbnLogger.Init(this, "LL1_F2P");
        // The static activity reference is set before super.onCreate, presumably so base-class
        // setup can already reach it.
        FbnNativeActivity.mActivity = this;
        super.onCreate(savedInstanceState);

        FbnHelper.init(this);
        FbnFacebook.Init(this);
        FbnFlurry.Init(this, BuildConfig.FLURRY_APIKEY);
        FbnFirebase.Init(this);
        FbnVideoAds.setActivity(this);
        FbnFacebookAds.initialize(this, getResources().getString(R.string.facebookAds_id));

        fbnAndroidSounds.SetContext(getApplicationContext()); // audio init
        // We will use this information to extract the version number specified by Google Play
        String packageName = this.getApplicationContext().getPackageName();
        File obbDir = this.getApplicationContext().getObbDir();
        String version = "10001";

        // Now we extract the numbers that look like mainversion.patchversion
        File[] expansionFiles = obbDir.listFiles();
        // listFiles returns null when the OBB directory is missing or unreadable; the "10001"
        // default is then kept.
        if (expansionFiles != null && expansionFiles.length > 0) {
            for (File xpFile : expansionFiles) {
                String fileName = xpFile.toString();
                // Only the first main expansion file is used; patch files and any later ones are
                // ignored.
                if (fileName.indexOf(".obb") > 0 && xpFile.getName().startsWith("main.")) {
                    // We found a .obb, this probably means this is the right file
                    version = fileName.substring(fileName.lastIndexOf("/main.") + 6, fileName.lastIndexOf(packageName) - 1);
                    break;
                }
            }
        }

        fbnAndroidSounds.fbnAudioInit(version,true, 15000);

        FBNBillingClient.setMainActivity(this);
        FBNBillingClient.getInstance().ConnectToBillingService();

        Log.v(LOG_TAG, "INFO: MainActivity->onCreate");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        FbnFacebook.GetActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Billing is torn down after the base activity's own onDestroy has run.
        FBNBillingClient.getInstance().Destroy();
        Log.d(LOG_TAG, "MainActivity: onDestroy()");
    }
}
