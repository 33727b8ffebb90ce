/*
 * The scanner used when Mobile Vision can't run: a ZXingScannerView decodes QR codes from the
 * camera preview and hands each result's text to onBarcodeFound. The preview is resumed after
 * every result, so scanning goes on; BaseQRCaptureActivity's latch keeps one value at a time.
 */
package com.telvorix.qrcode;

import android.os.Bundle;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class QRCaptureZXINGActivity extends BaseQRCaptureActivity implements ZXingScannerView.ResultHandler {

    ZXingScannerView mScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_capture_zxing);

        mScannerView = (ZXingScannerView) findViewById(R.id.scannerView);
    }

    @Override
    void startCamera() {
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    @Override
    void showRequestCameraPermissionSnackbar() {
        showRequstCameraPermissionSnackbar(findViewById(R.id.topLayout));
    }

    @Override
    public void handleResult(Result rawResult) {
        onBarcodeFound(rawResult.getText());

        mScannerView.resumeCameraPreview(this);
    }
}
