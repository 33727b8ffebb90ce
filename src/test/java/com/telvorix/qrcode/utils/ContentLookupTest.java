/*
 * Tests the network lookup of a scanned content id against a local ContentServer loaded from a
 * JSON-lines file and reached through the qrcode.api.server system property. Each test starts the
 * server, points the property at it, resets the static dialog and lookup instance and only then
 * opens a scanner, so the lookup is made with this server and this scanner. The answer arrives
 * after handleResult returns, so awaitDialog polls until a new dialog replaces the one that was
 * showing. tearDown clears the property and stops the server.
 */
package com.telvorix.qrcode.utils;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.telvorix.qrcode.QRCaptureZXINGActivity;
import com.telvorix.qrcode.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.file.Paths;

import contentserver.ContentServer;

import static com.telvorix.qrcode.QRCaptureZXINGActivityTest.CLIP;
import static com.telvorix.qrcode.QRCaptureZXINGActivityTest.confirmedName;
import static com.telvorix.qrcode.QRCaptureZXINGActivityTest.press;
import static com.telvorix.qrcode.QRCaptureZXINGActivityTest.result;
import static com.telvorix.qrcode.QRCaptureZXINGActivityTest.startScanner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A scanned content id is looked up on the content server stand-in, found through
 * the qrcode.api.server setting.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentLookupTest {

    ContentServer server;
    QRCaptureZXINGActivity scanner;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the server take a free port, read back through getPort, so the tests do not
        // depend on a fixed one.
        server = ContentServer.start(0, Paths.get("stubs/content-server/content.jsonl"));
        // Set before the scanner starts, so the lookup built for it reads this server's address.
        System.setProperty("qrcode.api.server", "http://localhost:" + server.getPort());
        DialogUtil.loadingProgressDialog = null;
        // The lookup keeps the first context it is given: start it afresh with this scanner.
        ConnectToServerUtils.instance = null;
        scanner = startScanner();
    }

    @After
    public void tearDown() {
        // Cleared so later tests do not aim at a server that has stopped.
        System.clearProperty("qrcode.api.server");
        server.stop();
    }

    /**
     * Waits for the lookup's answer to reach the main looper, and returns the dialog it shows.
     */
    static Dialog awaitDialog(Dialog before) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds, and then returns the latest dialog,
        // which is still the old one on timeout, so the caller's assertions catch a lookup that
        // never answered.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == before; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowDialog.getLatestDialog();
    }

    static String title(Dialog dialog) {
        // alertTitle is the id of the appcompat AlertDialog's title view.
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void contentIdIsLookedUpAndConfirmed() throws InterruptedException {
        // An id like this is expected to go to the server rather than be read as a clip URL, with
        // a loading dialog showing meanwhile.
        scanner.handleResult(result("5a1f0c2e9b3d4a0012ab34cd"));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        awaitDialog(loading);
        assertFalse(loading.isShowing());
        // The confirmed name is the server record's name, with spaces and capitals, unlike the
        // name cut from a clip URL.
        assertEquals("Harbour at Dawn", confirmedName());
    }

    @Test
    public void unknownIdShowsErrorDialogThatReopensScanning() throws InterruptedException {
        scanner.handleResult(result("unknownid"));
        // The latest dialog is read after handleResult, so awaitDialog waits for the loading
        // dialog to be replaced by the error.
        AlertDialog error = (AlertDialog) awaitDialog(ShadowDialog.getLatestDialog());
        assertEquals(scanner.getString(R.string.error), title(error));

        // OK on the error dialog must reopen scanning, shown by the clip then reaching its confirm
        // dialog.
        press(error, AlertDialog.BUTTON_POSITIVE);
        scanner.handleResult(result(CLIP));
        assertEquals("harbour-at-dawn", confirmedName());
    }

    @Test
    public void offlineShowsNotConnectedDialog() {
        ConnectivityManager connectivity = (ConnectivityManager) scanner.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing both the mobile and the Wi-Fi network info makes the device look offline, so
        // the not-connected dialog is expected at once, without waiting for the server.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);

        scanner.handleResult(result("5a1f0c2e9b3d4a0012ab34cd"));
        assertEquals(scanner.getString(R.string.internet_not_connect), title(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void cancellingTheLoadingDialogLetsTheNextValueThrough() {
        scanner.handleResult(result("5a1f0c2e9b3d4a0012ab34cd"));
        // Cancelling the loading dialog runs its listener from the main looper; idling it must
        // reopen scanning before the server's answer is handled.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();

        scanner.handleResult(result(CLIP));
        assertEquals("harbour-at-dawn", confirmedName());
    }
}
