/*
 * Runs a Mobile Vision detector on the camera's preview. start() opens the camera that faces
 * the requested way, picks the supported preview size and frame-rate range nearest to those
 * requested, sets the focus and flash modes where the camera has them, and shows the preview on
 * the given surface. A worker thread hands the newest NV21 preview frame to the detector; frames
 * that arrive while it is busy are dropped.
 */
package com.telvorix.qrcode.ui.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Callers configure an instance through Builder, then call start with a surface holder. stop
 * closes the camera and joins the worker, and release ends it for good. All three hold
 * mCameraLock, so a start can't interleave with a stop. createCamera fills mPreviewSize and
 * mRotation before the preview callback is set, and FrameProcessor reads both when it wraps each
 * frame. The camera's callback thread and the worker meet only through FrameProcessor's lock and
 * its one-frame slot.
 */
@SuppressWarnings("deprecation")
public class CameraSource {
    /**
     * These are public aliases of the platform's facing values, so Builder.setFacing and
     * GraphicOverlay compare against the same numbers.
     */
    public static final int CAMERA_FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
    public static final int CAMERA_FACING_FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;

    /**
     * Guards mCamera, mFrameProcessor and mProcessingThread across start, stop and release.
     */
    private final Object mCameraLock = new Object();
    private Context mContext;
    private Detector<?> mDetector;
    private Camera mCamera;
    private int mFacing = CAMERA_FACING_BACK;
    /**
     * These defaults apply when the builder setters aren't called. They are only targets: the
     * nearest supported size and frame-rate range are used instead.
     */
    private int mRequestedWidth = 1024;
    private int mRequestedHeight = 768;
    private float mRequestedFps = 30.0f;
    /**
     * A null mode leaves the camera's default in place, and so does a mode the camera doesn't
     * list.
     */
    private String mFocusMode;
    private String mFlashMode;
    private Size mPreviewSize;
    /**
     * Holds the frame rotation code, 0 to 3, which setRotation writes and FrameProcessor reads.
     */
    private int mRotation;
    private Thread mProcessingThread;
    private FrameProcessor mFrameProcessor;

    public static class Builder {
        /**
         * The builder edits this one instance directly, so build returns that same object, and
         * later setter calls still change it.
         */
        private final CameraSource mCameraSource = new CameraSource();

        public Builder(Context context, Detector<?> detector) {
            mCameraSource.mContext = context;
            mCameraSource.mDetector = detector;
        }

        public Builder setFacing(int facing) {
            mCameraSource.mFacing = facing;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            mCameraSource.mRequestedWidth = width;
            mCameraSource.mRequestedHeight = height;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            mCameraSource.mRequestedFps = fps;
            return this;
        }

        public Builder setFocusMode(String mode) {
            mCameraSource.mFocusMode = mode;
            return this;
        }

        public Builder setFlashMode(String mode) {
            mCameraSource.mFlashMode = mode;
            return this;
        }

        public CameraSource build() {
            return mCameraSource;
        }
    }

    /**
     * Stops the camera and releases the detector; the source can't be started again.
     */
    public void release() {
        // The lock is held through both stop and the detector release, so no start can reopen the
        // camera between them.
        synchronized (mCameraLock) {
            stop();
            mDetector.release();
        }
    }

    /**
     * An already open camera is left running and returned as is. Frames arriving between
     * startPreview and the assignment of mFrameProcessor are dropped by the callback.
     */
    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        synchronized (mCameraLock) {
            if (mCamera != null) {
                return this;
            }
            mCamera = createCamera();
            mCamera.setPreviewDisplay(surfaceHolder);
            mCamera.startPreview();

            mFrameProcessor = new FrameProcessor();
            mProcessingThread = new Thread(mFrameProcessor, "CameraSource frames");
            mProcessingThread.start();
            return this;
        }
    }

    /**
     * The steps run in this order. The processor is stopped so run returns, the thread is joined
     * so no detector call is still running, and only then is the camera stopped and freed. Each
     * step checks for null, so stop can be called when nothing is running.
     */
    public void stop() {
        synchronized (mCameraLock) {
            if (mFrameProcessor != null) {
                mFrameProcessor.stop();
                mFrameProcessor = null;
            }
            if (mProcessingThread != null) {
                try {
                    mProcessingThread.join();
                } catch (InterruptedException e) {
                    // Restores the caller's interrupt flag. The thread reference is still dropped,
                    // and the camera below is still released.
                    Thread.currentThread().interrupt();
                }
                mProcessingThread = null;
            }
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.setPreviewCallback(null);
                mCamera.release();
                mCamera = null;
            }
        }
    }

    public Size getPreviewSize() {
        return mPreviewSize;
    }

    public int getCameraFacing() {
        return mFacing;
    }

    private Camera createCamera() throws IOException {
        // The first camera whose facing matches is chosen. -1 remains if no camera matches.
        int cameraId = -1;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == mFacing) {
                cameraId = i;
                break;
            }
        }
        // CameraSourcePreview logs this IOException when the start comes from its surface
        // callback.
        if (cameraId == -1) {
            throw new IOException("No camera facing " + mFacing);
        }
        Camera camera = Camera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();

        // With no supported sizes the camera's default is kept. mPreviewSize is read back from the
        // parameters either way, so it matches the size written to them.
        Camera.Size size = nearestSize(parameters.getSupportedPreviewSizes());
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
        }
        Camera.Size previewSize = parameters.getPreviewSize();
        mPreviewSize = new Size(previewSize.width, previewSize.height);

        int[] fpsRange = nearestFpsRange(parameters.getSupportedPreviewFpsRange());
        if (fpsRange != null) {
            parameters.setPreviewFpsRange(fpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                    fpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
        }
        // NV21 matches the image format that FrameProcessor declares to the detector.
        parameters.setPreviewFormat(ImageFormat.NV21);

        setRotation(camera, parameters, cameraInfo);

        List<String> focusModes = parameters.getSupportedFocusModes();
        if (mFocusMode != null && focusModes != null && focusModes.contains(mFocusMode)) {
            parameters.setFocusMode(mFocusMode);
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (mFlashMode != null && flashModes != null && flashModes.contains(mFlashMode)) {
            parameters.setFlashMode(mFlashMode);
        }
        // All parameter changes reach the camera in this single call.
        camera.setParameters(parameters);

        // Runs on the camera's callback thread and only hands the buffer to the worker.
        // mFrameProcessor is read once into a local, so a concurrent stop can't null it between
        // the check and the call.
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                FrameProcessor processor = mFrameProcessor;
                if (processor != null) {
                    processor.setNextFrame(data);
                }
            }
        });
        return camera;
    }

    /**
     * Cost is the sum of the width and height gaps. For a 1024x768 request, 1280x720 costs
     * 256+48=304 and 800x600 costs 224+168=392, so 1280x720 wins. On a tie the earlier size stays,
     * and a null or empty list gives null.
     */
    private Camera.Size nearestSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                int diff = Math.abs(size.width - mRequestedWidth) + Math.abs(size.height - mRequestedHeight);
                if (diff < bestDiff) {
                    best = size;
                    bestDiff = diff;
                }
            }
        }
        return best;
    }

    /**
     * Ranges are in frames per second times 1000.
     */
    private int[] nearestFpsRange(List<int[]> ranges) {
        // 30 fps becomes 30000. A range 15000-30000 costs 15000, 24000-30000 costs 6000, and
        // 30000-30000 costs 0, so the fixed range is chosen.
        int wanted = (int) (mRequestedFps * 1000.0f);
        int[] best = null;
        int bestDiff = Integer.MAX_VALUE;
        if (ranges != null) {
            for (int[] range : ranges) {
                int diff = Math.abs(wanted - range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])
                        + Math.abs(wanted - range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
                if (diff < bestDiff) {
                    best = range;
                    bestDiff = diff;
                }
            }
        }
        return best;
    }

    /**
     * Turns the preview to the screen's rotation and keeps the matching frame rotation for the
     * detector.
     */
    private void setRotation(Camera camera, Camera.Parameters parameters, Camera.CameraInfo cameraInfo) {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // ROTATION_0 matches no case, so degrees stays 0.
        int degrees = 0;
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int angle;
        int displayAngle;
        // Example for a back camera with orientation 90 and the screen at 0: angle 90, display 90,
        // mRotation 1. Example for a front camera with orientation 270: angle 270, mRotation 3,
        // and display (360-270)%360=90, which undoes the mirror.
        if (cameraInfo.facing == CAMERA_FACING_FRONT) {
            angle = (cameraInfo.orientation + degrees) % 360;
            displayAngle = (360 - angle) % 360;
        } else {
            angle = (cameraInfo.orientation - degrees + 360) % 360;
            displayAngle = angle;
        }

        // Frame.ROTATION_0 to ROTATION_270 are 0 to 3.
        mRotation = angle / 90;
        camera.setDisplayOrientation(displayAngle);
        // This sets the rotation recorded for captured pictures. The preview's orientation is the
        // setDisplayOrientation call above.
        parameters.setRotation(angle);
    }

    /**
     * Takes the newest preview frame and runs the detector on it, one frame at a time.
     */
    private class FrameProcessor implements Runnable {
        /**
         * mLock guards mActive and the single pending-frame slot shared with the callback thread.
         */
        private final Object mLock = new Object();
        private boolean mActive = true;
        private byte[] mPendingFrame;
        private int mFrameId = 0;
        private long mStartTimeMillis = System.currentTimeMillis();

        void stop() {
            synchronized (mLock) {
                mActive = false;
                mLock.notifyAll();
            }
        }

        /**
         * Overwrites any frame not yet taken, so only the newest one reaches the detector.
         */
        void setNextFrame(byte[] data) {
            synchronized (mLock) {
                mPendingFrame = data;
                mLock.notifyAll();
            }
        }

        @Override
        public void run() {
            while (true) {
                Frame frame;
                synchronized (mLock) {
                    // Sleeps until a frame arrives or stop is called. The loop re-checks after
                    // each wake-up.
                    while (mActive && mPendingFrame == null) {
                        try {
                            mLock.wait();
                        } catch (InterruptedException e) {
                            // An interrupt ends the worker just as stop does.
                            return;
                        }
                    }
                    // A stop takes precedence over a pending frame.
                    if (!mActive) {
                        return;
                    }
                    // Ids count up from 0 for each processor, and timestamps are milliseconds
                    // since the processor was made, so both restart with every start.
                    frame = new Frame.Builder()
                            .setImageData(ByteBuffer.wrap(mPendingFrame), mPreviewSize.getWidth(),
                                    mPreviewSize.getHeight(), ImageFormat.NV21)
                            .setId(mFrameId++)
                            .setTimestampMillis(System.currentTimeMillis() - mStartTimeMillis)
                            .setRotation(mRotation)
                            .build();
                    // The slot is cleared before the lock is left, so the next callback fills an
                    // empty slot.
                    mPendingFrame = null;
                }
                // The detector runs outside mLock, so the callback thread can keep replacing the
                // pending frame meanwhile. The frames replaced in that time are the dropped ones.
                mDetector.receiveFrame(frame);
            }
        }
    }
}
