/*
 * Chooses which scanner to open at launch. It builds a QR-only Mobile Vision detector and opens
 * QRCaptureActivity when Google Play Services is available and the detector is operational;
 * otherwise it opens QRCaptureZXINGActivity. It finishes at once, so only the chosen scanner stays
 * in the back stack.
 */
package com.telvorix.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.telvorix.qrcode.utils.AnalyticsUtils;

public class StarterQRScannerActivity extends AppCompatActivity {

    AnalyticsUtils analyticsUtils;

    String TAG = StarterQRScannerActivity.class.getSimpleName();

    /**
     * Setting this to true forces the ZXING scanner regardless of detector state; it is false
     * here.
     */
    boolean isUseZXing = false;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analyticsUtils = AnalyticsUtils.getInstance(this);

        // Built only to query isOperational, then released; it is not passed to the chosen scanner.
        BarcodeDetector barcodeDetector =
                new BarcodeDetector.Builder(this)
                        .setBarcodeFormats(Barcode.QR_CODE)
                        .build();

        boolean isUseMobileVision = false;
        if (isGooglePlayServicesAvailable(this)) {
            if (barcodeDetector.isOperational()) {
                isUseMobileVision = true;
            } else {
                analyticsUtils.errorReport(TAG, "BarcodeDetector Not Operational");
            }
        } else {
            analyticsUtils.errorReport(TAG, "Google Play Services Not Available");
        }
        barcodeDetector.release();

        if(isUseMobileVision && !isUseZXing){

            startActivity(new Intent(this, QRCaptureActivity.class));
        }else {
            //use zxing

            startActivity(new Intent(this,QRCaptureZXINGActivity.class));

        }
        finish();

    }
    /**
     * Returns true only for ConnectionResult.SUCCESS. For errors the user can resolve, it also
     * shows the Play Services error dialog with request code 2404 before returning false.
     */
    public boolean isGooglePlayServicesAvailable(Activity activity) {
        final GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        final int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        if (status != ConnectionResult.SUCCESS) {
            if(googleApiAvailability.isUserResolvableError(status)) {
                googleApiAvailability.getErrorDialog(activity, status, 2404).show();
            }
            return false;
        }
        return true;
    }
}
