package com.galreto.LL1_f2p;

import static com.galreto.engine.GameStart.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galreto.android_billing_v3.FBNBillingClient;
import com.galreto.engine.FbnHelper;
import com.galreto.engine.GameStart;
import com.galreto.facebookads.FbnFacebookAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launchRunsEveryInitAndConnectsBilling() {
        MainActivity activity = GameStart.launch().get();

        assertSame(activity, FbnHelper.mActivity);
        assertEquals(1, logged("Facebook", "CallbackManager created"));
        assertEquals(1, logged("Flurry", BuildConfig.FLURRY_APIKEY));
        assertEquals(1, logged("FirebaseAnalytics", "started"));
        assertEquals(1, logged("UMP", "consent info updated"));
        assertEquals(1, logged("AudienceNetwork", "initialize"));
        assertEquals("YOUR_FACEBOOK_ADS_ID", FbnFacebookAds.mAdsId);
        assertEquals(1, logged("five-bn:Sounds", "main.10001.com.galreto.LL1_f2p.obb"));
        assertEquals(1, logged("five-bn:Billing", "Billing setup finished"));
        assertTrue(FBNBillingClient.getInstance().ConnectToBillingService());
    }

    @Test
    public void launchOpensTheExpansionFileOfItsVersion() throws IOException {
        File obbDir = GameStart.obbDir();
        obbDir.mkdirs();
        // An empty patch file of a newer version must leave the launch on main.10001.
        new File(obbDir, "patch.11020.com.galreto.LL1_f2p.obb").createNewFile();
        GameStart.launch();
        assertEquals(1, logged("five-bn:Sounds", "main.10001.com.galreto.LL1_f2p.obb"));

        // Only a main file of version 11020, here a real zip with one entry, moves the next launch
        // to that version; ZipFile opens it and its size is 1.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(obbDir, "main.11020.com.galreto.LL1_f2p.obb")))) {
            zip.putNextEntry(new ZipEntry("sounds/click.ogg"));
            zip.write(1);
        }

        GameStart.launch();

        assertEquals(1, logged("five-bn:Sounds", "main.11020.com.galreto.LL1_f2p.obb holds 1 files"));
    }

    @Test
    public void activityResultReachesFacebook() {
        // Activity.RESULT_OK is -1, hence the -1 in the expected Facebook log line.
        GameStart.launch().get().onActivityResult(64206, Activity.RESULT_OK, null);

        assertEquals(1, logged("Facebook", "onActivityResult(64206, -1, null)"));
    }

    @Test
    public void destroyClosesBilling() {
        ActivityController<MainActivity> game = GameStart.launch();

        game.destroy();

        assertEquals(1, logged("BillingClient", "endConnection: CLOSED"));
        assertEquals(1, logged("five-bn:Billing", "closing connection"));
    }
}
