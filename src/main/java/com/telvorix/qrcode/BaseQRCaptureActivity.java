/*
 * Shared scanner-screen logic for the two capture activities. On every resume it fetches the
 * utility singletons, starts the camera or requests the camera permission, and wires the history
 * button, version label and logo. Subclasses supply startCamera and the rationale snackbar, then
 * pass decoded text to onBarcodeFound. The isFound flag works as a latch so only one barcode is
 * handled at a time. A valid value shows a loading dialog and is resolved either by the server or
 * locally into a History for the confirm dialog, and every dialog callback clears isFound so
 * scanning can resume.
 */
package com.telvorix.qrcode;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.telvorix.qrcode.manager.PrefManager;
import com.telvorix.qrcode.models.History;
import com.telvorix.qrcode.utils.AnalyticsUtils;
import com.telvorix.qrcode.utils.BarcodeUtils;
import com.telvorix.qrcode.utils.ConnectToServerUtils;
import com.telvorix.qrcode.utils.DialogUtil;

/**
 * Use the barcode detector to track and read barcodes.  If the camera source permission is not
 * granted, permission is first requested and processed in the {@link Activity#onRequestPermissionsResult(int, String[], int[])}
 * callback.
 */
public abstract class BaseQRCaptureActivity extends AppCompatActivity implements ConnectToServerUtils.ConnectToServerListener, DialogUtil.NotValidDialogListener, DialogUtil.LoadingProgressDialogListener, DialogUtil.ConfirmToOpenDialogListener, DialogUtil.NotConnectDialogListener {

    /**
     * Taken from the runtime subclass, so log and error-report entries name the concrete scanner
     * activity.
     */
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Assigned in initUtils during onResume and null until then, which is why onPause checks it
     * before cancelling.
     */
    ConnectToServerUtils connectToServerUtils;
    DialogUtil dialogUtil;
    AnalyticsUtils analyticsUtils;

    /**
     * Request code sent with requestPermissions and matched in onRequestPermissionsResult; results
     * carrying any other code go to the superclass.
     */
    private static final int RC_HANDLE_CAMERA_PERM = 2;


    /**
     * Latch: true while a scanned value is being handled, so later detections are ignored until it
     * is cleared on resume, by a dialog callback, or on the null-data branch of onBarcodeFound.
     */
    boolean isFound = false;
    /**
     * Last value accepted by onBarcodeFound; getBarcodeContentDetail reads it rather than taking a
     * parameter.
     */
    String foundBarcodeValue = "";


    /**
     * The framework calls this two-argument overload only for activities declared with a
     * persistable mode; when PrefManager says a video is still playing, it opens HistoryActivity
     * on top.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);

        if (PrefManager.isPlayingVideo(this)){
            startActivity(new Intent(this, HistoryActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


        // Must run first, because requestCameraPermission, initUI and logScreen all use
        // analyticsUtils.
        initUtils();

        // check if camera permission is granted
        int rc = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);
        if (rc == PackageManager.PERMISSION_GRANTED) {
            // Subclass hook that begins detection; reached here only when the permission is
            // already held.
            startCamera();
        } else {
            requestCameraPermission();
        }

        // Reopens the latch each time the screen comes back, for example after the confirm dialog
        // led to another screen.
        isFound = false;

        initUI();
        logScreen();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops any pending content lookup started by getBarcodeContentDetail once the screen is
        // no longer in front.
        if(connectToServerUtils !=null)
            connectToServerUtils.cancel();
    }

    /**
     * Each view is looked up and null-checked, so a subclass layout may leave out the history
     * button, version label or logo.
     */
    void initUI() {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.hide();
        }

        if (findViewById(R.id.historyFAB) != null) {
            findViewById(R.id.historyFAB).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    analyticsUtils.clickHistoryBtn();

                    startActivity(new Intent(BaseQRCaptureActivity.this, HistoryActivity.class));
                }
            });
        }
        if (findViewById(R.id.versionTextView) != null) {
            ((TextView) findViewById(R.id.versionTextView)).setText(getAppVersion());
        }

        if (findViewById(R.id.logo) != null) {
            findViewById(R.id.logo).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Long-pressing the logo toggles between the two scanner implementations;
                    // returning true consumes the press.
                    switchScannerActivity();
                    return true;
                }
            });
        }

    }

    /**
     * Compares simple class names: from QRCaptureZXINGActivity it opens QRCaptureActivity, and
     * from any other subclass it opens QRCaptureZXINGActivity; finish then drops the current
     * scanner from the back stack.
     */
    void switchScannerActivity(){
        if (getClass().getSimpleName().equals(QRCaptureZXINGActivity.class.getSimpleName())){
            startActivity(new Intent(this, QRCaptureActivity.class));
        }else{
            startActivity(new Intent(this,QRCaptureZXINGActivity.class));
        }
        finish();
    }

    /**
     * Runs on every resume, so the fields always hold the current singleton instances.
     */
    void initUtils() {
        dialogUtil = DialogUtil.getInstance(this);
        connectToServerUtils = ConnectToServerUtils.getInstance(this);
        analyticsUtils = AnalyticsUtils.getInstance(this);

    }


    /**
     * Subclass hooks: startCamera begins scanning once permission is held, and
     * showRequestCameraPermissionSnackbar shows the rationale, for which
     * showRequstCameraPermissionSnackbar can be used with a root view.
     */
    abstract void startCamera();
    abstract void showRequestCameraPermissionSnackbar();

    /**
     * Handles the requesting of the camera permission.  This includes
     * showing a "Snackbar" message of why the permission is needed then
     * sending the request.
     */
    private void requestCameraPermission() {
        // Reported on every resume while the permission is missing.
        analyticsUtils.errorReport(TAG,"Camera permission is not granted. Requesting permission");

        final String[] permissions = new String[]{android.Manifest.permission.CAMERA};

        // When no rationale is due, either on the first ask or after the user chose not to be
        // asked again, the system request is made directly; otherwise the subclass shows the
        // rationale first.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, permissions, RC_HANDLE_CAMERA_PERM);
            return;
        }

        showRequestCameraPermissionSnackbar();

    }

    /**
     * Shows an indefinite snackbar on the given view that stays until the user taps OK, which
     * issues the same camera request with RC_HANDLE_CAMERA_PERM.
     */
    void showRequstCameraPermissionSnackbar(View view) {
        final String[] permissions = new String[]{android.Manifest.permission.CAMERA};
        final Activity activity = this;

        Snackbar.make(view, R.string.permission_camera_rationale,
                Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityCompat.requestPermissions(activity, permissions, RC_HANDLE_CAMERA_PERM);
                    }
                })
                .show();
    }

    /**
     * Callback for the result from requesting permissions. This method
     * is invoked for every call on {@link #requestPermissions(String[], int)}.
     * <p>
     * <strong>Note:</strong> It is possible that the permissions request interaction
     * with the user is interrupted. In this case you will receive empty permissions
     * and results arrays which should be treated as a cancellation.
     * </p>
     *
     * @param requestCode  The request code passed in {@link #requestPermissions(String[], int)}.
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link PackageManager#PERMISSION_GRANTED}
     *                     or {@link PackageManager#PERMISSION_DENIED}. Never null.
     * @see #requestPermissions(String[], int)
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            analyticsUtils.errorReport(TAG,"Got unexpected permission result: " + requestCode);
            return;
        }

        // An empty results array means the request was interrupted, so it falls through to the
        // denial path like a refusal.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Camera permission granted - initialize the camera source");
            // we have permission, so create the camerasource
            startCamera();
            return;
        }

        // Reports the first result code, or "(empty)" when no results came back.
        analyticsUtils.errorReport(TAG,"Permission not granted: results len = " + grantResults.length +
                " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));



        // Dismissing the dialog finishes the activity, because the scanner cannot work without the
        // camera.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("SQR")
                .setMessage(R.string.no_camera_permission)
                .setPositiveButton(R.string.ok, listener)
                .show();
    }

    /**
     * Builds the label text from the manifest. For example, versionName "1.2" and versionCode 5
     * give "1.2(5)", and the ZXING scanner then appends "z", giving "1.2(5)z", while other
     * subclasses append "v". If the package lookup fails, the string stays empty and only the
     * letter is shown.
     */
    String getAppVersion() {

        // Getting application version, as defined in manifest
        String versionString = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            int verCode = pInfo.versionCode;
            versionString = version + "(" + verCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (getClass().getSimpleName().equals(QRCaptureZXINGActivity.class.getSimpleName())){
            versionString += "z";
        }else{
            versionString += "v";
        }
        return versionString;
    }

    /**
     * Only the first call after the latch opens is handled; later calls return at once until a
     * dialog callback or onResume clears isFound.
     */
    public void onBarcodeFound(final String barcodeValue) {
        if(!isFound) {
            isFound = true;
            foundBarcodeValue = barcodeValue;
            // Valid path: the loading dialog is posted to the UI thread, then API barcodes go to
            // the server and all others are wrapped locally. Both routes end in onResponse.
            if (foundBarcodeValue != null && BarcodeUtils.isValidBarcodeValue(foundBarcodeValue)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialogUtil.showLoadingProgressDialog(BaseQRCaptureActivity.this,BaseQRCaptureActivity.this);
                    }
                });


                if (BarcodeUtils.isApiBarcode(foundBarcodeValue)) {
                    getBarcodeContentDetail();
                }else{
                    // Non-API values skip the network and go straight to the confirm dialog.
                    onResponse(new History(this,foundBarcodeValue));
                }

                // A QR Barcode detected

            } else if (!BarcodeUtils.isValidBarcodeValue(foundBarcodeValue)) {
                // isFound stays true here and is cleared only when the not-valid dialog's positive
                // button is pressed.
                analyticsUtils.errorReport(TAG,barcodeValue + " is invalid");
                dialogUtil.showNotValidDialog(BaseQRCaptureActivity.this, BaseQRCaptureActivity.this);
            } else {
                analyticsUtils.errorReport(TAG,"barcode data is null");
                // Reopens the latch directly, since no dialog is shown on this branch.
                isFound= false;
            }
        }
    }

    /**
     * Passes this activity as the listener, so the result comes back through onResponse or
     * onNoConnection.
     */
    void getBarcodeContentDetail() {

        if (foundBarcodeValue != null) {
            connectToServerUtils.getContentDetail(BaseQRCaptureActivity.this, foundBarcodeValue);
        } else {
            analyticsUtils.errorReport(TAG, "foundBarcode.displayValue = null");
        }
    }

    /**
     * This and the other dialog callbacks below reopen the latch, so scanning resumes after the
     * user answers or dismisses any dialog; cancelling the loading dialog also cancels the lookup.
     */
    @Override
    public void onNotValidDialogPositiveClick() {
        isFound = false;
    }

    @Override
    public void onLoadingPGDCancel() {
        isFound = false;
        ConnectToServerUtils.cancel();

    }

    @Override
    public void onResponse(History history) {

        // Used for both server and local results; what happens next is left to the confirm dialog
        // and its onPositiveAndNegativeClick callback.
        dialogUtil.showConfirmToOpenDialog(this, BaseQRCaptureActivity.this, history);
    }

    @Override
    public void onNoConnection() {
        analyticsUtils.errorReport(TAG, "No Connection");


        // The loading dialog is dismissed on the UI thread before the not-connected dialog is
        // shown; that dialog's click handler clears isFound.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialogUtil.dismissLoadingProgressDialog();
            }
        });

        dialogUtil.showNotConnectDialog(this, BaseQRCaptureActivity.this);
    }

    @Override
    public void onPositiveAndNegativeClick() {
        isFound = false;
    }

    @Override
    public void onRetryClick() {
        isFound = false;

    }

    @Override
    public void onNotConnectDialogListenerClick() {
        isFound = false;

    }

    /**
     * Reports the concrete subclass name as the screen name.
     */
    void logScreen(){
        analyticsUtils.logScreen(this.getClass().getSimpleName());
    }
}
