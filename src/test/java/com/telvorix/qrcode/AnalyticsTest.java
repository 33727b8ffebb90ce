/*
 * Drives the ZXing scanner activity under Robolectric and checks analytics only through what
 * ShadowLog captured for each log tag. The history button click must show up under both tags. A
 * scanned link judged invalid must show up only under the Answers tag.
 */
package com.telvorix.qrcode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The scanner's events reach every analytics service the app reports to.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * Checks for a substring in every message logged under the tag during this test.
     */
    static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void historyClickReachesFabricAndGoogleErrorsOnlyFabric() {
        QRCaptureZXINGActivity scanner = QRCaptureZXINGActivityTest.startScanner();
        scanner.findViewById(R.id.historyFAB).performClick();
        assertTrue(logged("Answers", "Click Button {click_button=button_history}"));
        assertTrue(logged("GoogleAnalytics", "&el=button_history"));

        scanner.handleResult(QRCaptureZXINGActivityTest.result("http://x/y.txt"));
        assertTrue(logged("Answers", "http://x/y.txt is invalid"));
        // No Google Analytics message may contain the file name at all.
        assertFalse(logged("GoogleAnalytics", "y.txt"));
    }
}
