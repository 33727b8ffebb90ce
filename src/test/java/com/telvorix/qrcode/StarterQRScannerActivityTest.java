package com.telvorix.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app starts from its launcher intent. Play Services is missing under Robolectric, so
 * the starter opens the ZXing scanner and finishes. Run alone, it says which screen opened:
 * mvn test -Dtest=StarterQRScannerActivityTest
 */
@RunWith(RobolectricTestRunner.class)
public class StarterQRScannerActivityTest {

    @Test
    public void launcherOpensZXingScannerAndFinishes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(StarterQRScannerActivity.class.getName(), launch.getComponent().getClassName());

        Activity starter = Robolectric.buildActivity(StarterQRScannerActivity.class, launch).setup().get();

        Intent opened = shadowOf(starter).getNextStartedActivity();
        System.out.println("Launcher " + launch.getComponent().getShortClassName()
                + " opened " + opened.getComponent().getShortClassName());
        assertEquals(QRCaptureZXINGActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(starter.isFinishing());

        // The scanner it opened comes up in front.
        Activity scanner = Robolectric.buildActivity(QRCaptureZXINGActivity.class, opened).setup().get();
        assertTrue(scanner.findViewById(R.id.scannerView).isShown());
    }
}
