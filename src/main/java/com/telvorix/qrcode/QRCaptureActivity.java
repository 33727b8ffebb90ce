/*
 * The Mobile Vision scanner: CameraUtil runs a QR barcode detector on the camera preview shown
 * in a CameraSourcePreview, and draws what it finds on the GraphicOverlay. Each barcode inside
 * the interest area reaches onBarcodeFound with its display value.
 */
package com.telvorix.qrcode;

import android.os.Bundle;

import com.google.android.gms.vision.barcode.Barcode;
import com.telvorix.qrcode.barcode.BarcodeGraphic;
import com.telvorix.qrcode.barcode.BarcodeGraphicTracker;
import com.telvorix.qrcode.ui.camera.CameraSourcePreview;
import com.telvorix.qrcode.ui.camera.GraphicOverlay;
import com.telvorix.qrcode.utils.CameraUtil;

public class QRCaptureActivity extends BaseQRCaptureActivity implements BarcodeGraphicTracker.BarcodeTrackerListener {

    CameraSourcePreview mPreview;
    GraphicOverlay<BarcodeGraphic> mGraphicOverlay;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_capture);

        mPreview = (CameraSourcePreview) findViewById(R.id.preview);
        mGraphicOverlay = (GraphicOverlay<BarcodeGraphic>) findViewById(R.id.graphicOverlay);
    }

    @Override
    void startCamera() {
        CameraUtil cameraUtil = CameraUtil.getInstance(this, this, null, mPreview, mGraphicOverlay);
        cameraUtil.createCameraSource(true, false);
        cameraUtil.startCameraSource();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPreview.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPreview.release();
    }

    @Override
    void showRequestCameraPermissionSnackbar() {
        showRequstCameraPermissionSnackbar(findViewById(R.id.topLayout));
    }

    @Override
    public void onBarcodeFound(Barcode barcode) {
        onBarcodeFound(barcode.displayValue);
    }
}
