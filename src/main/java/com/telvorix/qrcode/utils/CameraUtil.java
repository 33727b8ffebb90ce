/*
 * Holds the scanner's camera state in static fields and builds and starts a back-camera source
 * that detects QR codes. getInstance must run first: it stores the context, listener, preview and
 * overlay, and each call replaces them. createCameraSource then wires a QR-only barcode detector
 * to a tracker factory and replaces the stored camera source, and startCameraSource hands that
 * source to the preview. The context has to be an Activity, because the window and the Play
 * services dialog are taken from it.
 */
package com.telvorix.qrcode.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.telvorix.qrcode.R;
import com.telvorix.qrcode.barcode.BarcodeGraphic;
import com.telvorix.qrcode.barcode.BarcodeGraphicTracker;
import com.telvorix.qrcode.barcode.BarcodeTrackerFactory;
import com.telvorix.qrcode.ui.camera.CameraSource;
import com.telvorix.qrcode.ui.camera.CameraSourcePreview;
import com.telvorix.qrcode.ui.camera.GraphicOverlay;

import java.io.IOException;

public class CameraUtil {

    private static String TAG = "CameraUtil";

    // intent request code to handle updating play services if needed.
    private static final int RC_HANDLE_GMS = 9001;

    public static CameraUtil instance;
    private static CameraSource mCameraSource;
    private static CameraSourcePreview mPreview;
    private static GraphicOverlay<BarcodeGraphic> mGraphicOverlay;
    private static BarcodeGraphicTracker.BarcodeTrackerListener mBarcodeTrackerListener;

    static Context mContext;
    public static Rect rectgle;
    private static AnalyticsUtils analyticsUtils;

    /**
     * Stores its arguments in the static fields on every call, so the last caller's views are
     * used; the stored camera source is replaced when createCameraSource runs.
     */
    public static CameraUtil getInstance(Context context, BarcodeGraphicTracker.BarcodeTrackerListener barcodeTrackerListener, CameraSource cameraSource, CameraSourcePreview preview, GraphicOverlay<BarcodeGraphic> graphicOverlay) {
        Log.d(TAG, "CameraUtil getInstance");

        instance = new CameraUtil();
        mContext = context;
        mBarcodeTrackerListener = barcodeTrackerListener;
        mCameraSource = cameraSource;
        mPreview = preview;
        mGraphicOverlay = graphicOverlay;
        analyticsUtils = new AnalyticsUtils();

        rectgle = new Rect();
        Window window = ((Activity)mContext).getWindow();
        // Fills rectgle with the window's visible display frame as it is at this moment; nothing
        // here refreshes it later.
        window.getDecorView().getWindowVisibleDisplayFrame(rectgle);

        return instance;
    }

    @SuppressLint("InlinedApi")
    public void createCameraSource(boolean autoFocus, boolean useFlash) {
        Context context = mContext.getApplicationContext();

        BarcodeDetector barcodeDetector =
                new BarcodeDetector.Builder(context)
                        .setBarcodeFormats(Barcode.QR_CODE)
                        .build();

        BarcodeTrackerFactory barcodeFactory = new BarcodeTrackerFactory(context, mBarcodeTrackerListener, mGraphicOverlay);

        // MultiProcessor gives each detected barcode its own tracker from barcodeFactory, so
        // several codes in view are tracked separately.
        barcodeDetector.setProcessor(
                new MultiProcessor.Builder<>(barcodeFactory).build());

        // A detector that is not operational is reported, and on low storage the user is told, but
        // the camera source is still built below.
        if (!barcodeDetector.isOperational()) {
            analyticsUtils.errorReport(TAG, "Detector dependencies are not yet available.");

            // Check for low storage and tell the user about it.
            IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // Registering a null receiver returns the sticky low-storage broadcast if one is
            // current, so a non-null result means storage is low now.
            boolean hasLowStorage = mContext.registerReceiver(null, lowstorageFilter) != null;

            if (hasLowStorage) {
                Toast.makeText(mContext, R.string.low_storage_error, Toast.LENGTH_LONG).show();
                Log.w(TAG, mContext.getString(R.string.low_storage_error));
            }
        }

        // Requests a 1600 by 1024 preview at 20 frames per second from the back camera.
        CameraSource.Builder builder = new CameraSource.Builder(context.getApplicationContext(), barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(1600, 1024)
                .setRequestedFps(20.0f);

        // make sure that auto focus is an available option
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // The focus mode is set only from Ice Cream Sandwich on; older devices get no focus
            // mode set here.
            builder = builder.setFocusMode(
                    autoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : null);
        }

        // Replaces the stored source that startCameraSource will start; torch mode is requested
        // only when useFlash is true.
        mCameraSource = builder
                .setFlashMode(useFlash ? Camera.Parameters.FLASH_MODE_TORCH : null)
                .build();
    }

    /**
     * Starts or restarts the camera source, if it exists.
     */
    public void startCameraSource() throws SecurityException {

        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                mContext.getApplicationContext());
        // The Play services error dialog is shown, but the method still goes on to start the
        // camera.
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg =
                    GoogleApiAvailability.getInstance().getErrorDialog((Activity)mContext, code, RC_HANDLE_GMS);
            dlg.show();
        }

        // Does nothing while the stored source is null, as it is after a failed start below.
        if (mCameraSource != null) {
            try {
                mPreview.start(mCameraSource, mGraphicOverlay);
            } catch (IOException e) {
                Log.e(TAG, "Unable to start camera source.", e);
                // Releasing and clearing the source after a failed start makes later calls skip it
                // until createCameraSource builds a new one.
                mCameraSource.release();
                mCameraSource = null;
            }
        }
    }
}
