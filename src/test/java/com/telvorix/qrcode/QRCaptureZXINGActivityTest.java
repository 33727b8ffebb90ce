/*
 * Tests QRCaptureZXINGActivity under Robolectric by calling handleResult directly with ZXing
 * results and reading the dialogs it shows through ShadowDialog. Camera permission is granted,
 * left pending or refused through the shadow application, package manager and activity, to cover
 * the camera start, the rationale snackbar and the refusal dialog. The static helpers
 * startScanner, result, press and confirmedName are also used by QRCaptureActivityTest and
 * ContentLookupTest, so changing them changes those tests too. CLIP is the shared clip URL whose
 * confirmed name the other tests check.
 */
package com.telvorix.qrcode;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.telvorix.qrcode.utils.DialogUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ZXing scanner, the camera permission and the scanner controls.
 */
@RunWith(RobolectricTestRunner.class)
public class QRCaptureZXINGActivityTest {

    /**
     * The name shown for this URL is the part between the last slash and the last ".mp4", here
     * harbour-at-dawn.
     */
    public static final String CLIP = "https://media.qrcontent.example/clips/harbour-at-dawn.mp4";

    @Before
    public void setUp() {
        // The static dialog field would otherwise keep a dialog from an earlier test.
        DialogUtil.loadingProgressDialog = null;
    }

    public static QRCaptureZXINGActivity startScanner() {
        // Granting the permission before the build lets the activity find it already held when
        // created, which the tests expect to start the camera without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return Robolectric.buildActivity(QRCaptureZXINGActivity.class).setup().get();
    }

    public static Result result(String text) {
        // Only the text and format are set; the raw bytes and result points are null.
        return new Result(text, null, null, BarcodeFormat.QR_CODE);
    }

    /**
     * Presses a dialog button; the button's listener runs from the main looper.
     */
    public static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The confirm dialog's item name, or null when the latest dialog is not a confirm dialog.
     */
    public static String confirmedName() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that has been dismissed counts as no confirm dialog, so after one of its
        // buttons is pressed this gives null.
        TextView name = dialog.isShowing() ? (TextView) dialog.findViewById(R.id.name) : null;
        return name == null ? null : name.getText().toString();
    }

    @Test
    public void scannedValuesOpenTheirDialogsAndScanningGoesOn() {
        QRCaptureZXINGActivity scanner = startScanner();

        // A URL ending in something other than .mp4 is expected to be rejected with the not_valid
        // message.
        scanner.handleResult(result("http://x/y.txt"));
        AlertDialog notValid = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(scanner.getString(R.string.not_valid),
                ((TextView) notValid.findViewById(android.R.id.message)).getText().toString());

        // One value at a time: the clip is ignored until the dialog is answered.
        scanner.handleResult(result(CLIP));
        // assertSame proves that no second dialog was created, not just that one with equal text
        // was.
        assertSame(notValid, ShadowDialog.getLatestDialog());

        // Answering the dialog reopens scanning, so the same clip now gets through.
        press(notValid, DialogInterface.BUTTON_POSITIVE);
        scanner.handleResult(result(CLIP));
        assertEquals("harbour-at-dawn", confirmedName());

        // ".mp4" in the host too: the name still runs from the last slash to the last ".mp4".
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        scanner.handleResult(result("https://cdn.mp4host.example/clip.mp4"));
        assertEquals("clip", confirmedName());
    }

    @Test
    public void grantedPermissionStartsTheCamera() throws InterruptedException {
        ViewGroup scannerView = (ViewGroup) startScanner().findViewById(R.id.scannerView);
        // The camera view may be added after setup returns, so the loop sleeps and drains the main
        // looper up to 50 times, about five seconds, until the view has a child.
        for (int i = 0; i < 50 && scannerView.getChildCount() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(scannerView.getChildCount() > 0);
    }

    @Test
    public void missingPermissionIsAskedWithRationaleWhenDue() {
        // With a rationale due, the activity is expected to show a snackbar and not request yet;
        // only the snackbar's action sends the request.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        QRCaptureZXINGActivity scanner = Robolectric.buildActivity(QRCaptureZXINGActivity.class).setup().get();
        assertNull(shadowOf(scanner).getLastRequestedPermission());

        View ok = scanner.findViewById(android.support.design.R.id.snackbar_action);
        assertEquals(scanner.getString(R.string.permission_camera_rationale),
                ((TextView) scanner.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        ok.performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void refusedPermissionShowsDialogWhoseOkClosesTheScanner() {
        QRCaptureZXINGActivity scanner = Robolectric.buildActivity(QRCaptureZXINGActivity.class).setup().get();
        // No permission was granted, so setup makes the activity request it; the code read back is
        // the one its result handler is given.
        int requestCode = shadowOf(scanner).getLastRequestedPermission().requestCode;

        scanner.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(scanner.getString(R.string.no_camera_permission),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The scanner stays open while the refusal dialog shows and closes only when OK is
        // pressed.
        assertFalse(scanner.isFinishing());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void controlsOpenHistoryShowVersionAndSwitchScanner() {
        QRCaptureZXINGActivity scanner = startScanner();

        // The expected version text is a fixed string and must be updated whenever the value the
        // activity shows changes.
        assertEquals("1.0(1)z", ((TextView) scanner.findViewById(R.id.versionTextView)).getText().toString());

        scanner.findViewById(R.id.historyFAB).performClick();
        Intent history = shadowOf(scanner).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), history.getComponent().getClassName());

        scanner.findViewById(R.id.logo).performLongClick();
        // The long press starts the Mobile Vision scanner and also finishes this one, so only one
        // scanner stays open.
        Intent switched = shadowOf(scanner).getNextStartedActivity();
        assertEquals(QRCaptureActivity.class.getName(), switched.getComponent().getClassName());
        assertTrue(scanner.isFinishing());
    }
}
