/*
 * Shows the camera preview in a SurfaceView. start() keeps the CameraSource and starts it as
 * soon as the surface exists, then tells the GraphicOverlay the preview's size, turned to the
 * screen's orientation, and the camera's facing. Every child fills the view.
 */
package com.telvorix.qrcode.ui.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.android.gms.common.images.Size;

import java.io.IOException;

/**
 * Two flags gate the start: start sets mStartRequested and surfaceCreated sets mSurfaceAvailable.
 * Whichever comes last makes startIfReady open the camera, so a start made before the surface
 * exists is only postponed. stop closes the camera but keeps the CameraSource, while release drops
 * it. The overlay receives camera info only when a start actually happens.
 */
public class CameraSourcePreview extends ViewGroup {
    private static final String TAG = "CameraSourcePreview";

    private SurfaceView mSurfaceView;
    private boolean mStartRequested;
    private boolean mSurfaceAvailable;
    private CameraSource mCameraSource;
    private GraphicOverlay mOverlay;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);

        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(mSurfaceView);
    }

    /**
     * A null source stops the current one and then clears both fields, leaving nothing to start.
     */
    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        if (cameraSource == null) {
            stop();
        }
        mCameraSource = cameraSource;
        mOverlay = overlay;

        if (mCameraSource != null) {
            mStartRequested = true;
            startIfReady();
        }
    }

    public void stop() {
        if (mCameraSource != null) {
            mCameraSource.stop();
        }
    }

    public void release() {
        if (mCameraSource != null) {
            mCameraSource.release();
            mCameraSource = null;
        }
    }

    /**
     * mStartRequested is cleared after starting. A later surfaceCreated, after the surface is
     * rebuilt, therefore doesn't restart the camera without a new start call.
     */
    private void startIfReady() throws IOException {
        if (mStartRequested && mSurfaceAvailable) {
            mCameraSource.start(mSurfaceView.getHolder());
            if (mOverlay != null) {
                Size size = mCameraSource.getPreviewSize();
                // Camera preview sizes are landscape, so the overlay's width and height follow the
                // screen. Example: a 1280x720 preview in portrait gives setCameraInfo(720, 1280),
                // and in landscape (1280, 720).
                int min = Math.min(size.getWidth(), size.getHeight());
                int max = Math.max(size.getWidth(), size.getHeight());
                if (isPortraitMode()) {
                    mOverlay.setCameraInfo(min, max, mCameraSource.getCameraFacing());
                } else {
                    mOverlay.setCameraInfo(max, min, mCameraSource.getCameraFacing());
                }
                // Drops graphics from an earlier session, whose boxes were placed for the old
                // preview.
                mOverlay.clear();
            }
            mStartRequested = false;
        }
    }

    private boolean isPortraitMode() {
        return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surface) {
            mSurfaceAvailable = true;
            try {
                startIfReady();
            } catch (IOException e) {
                Log.e(TAG, "Could not start camera source.", e);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surface) {
            // This only marks the surface as gone and does not stop the camera. QRCaptureActivity
            // calls stop itself in onPause.
            mSurfaceAvailable = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Every child is laid out at the full size of this view.
        for (int i = 0; i < getChildCount(); ++i) {
            getChildAt(i).layout(0, 0, right - left, bottom - top);
        }
    }
}
