package com.telvorix.qrcode.barcode;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;
import com.telvorix.qrcode.R;
import com.telvorix.qrcode.ui.camera.GraphicOverlay;
import com.telvorix.qrcode.utils.CameraUtil;

/**
 * Generic tracker which is used for tracking or reading a barcode (and can really be used for
 * any type of item).  This is used to receive newly detected items, add a graphical representation
 * to an overlay, update the graphics as the item changes, and remove the graphics when the item
 * goes away.
 */
public class BarcodeGraphicTracker extends Tracker<Barcode> {
    String TAG = getClass().getSimpleName();
    private GraphicOverlay<BarcodeGraphic> mOverlay;
    private BarcodeGraphic mGraphic;
    BarcodeTrackerListener listener;
    Context mContext;
    int statusBarHeight, bottomBarHeight;
    Rect rectgle;

    BarcodeGraphicTracker(Context context, BarcodeTrackerListener listener, GraphicOverlay<BarcodeGraphic> overlay, BarcodeGraphic graphic) {
        mOverlay = overlay;
        mGraphic = graphic;
        this.listener = listener;
        mContext = context;
        // The interest area is read from a shared static once, here, so later changes to
        // CameraUtil.rectgle are not seen by this tracker.
        rectgle = CameraUtil.rectgle;
    }

    /**
     * Assigns the id of the newly detected item to the graphic.
     */
    @Override
    public void onNewItem(int id, Barcode item) {
        mGraphic.setId(id);
    }

    /**
     * Update the position/characteristics of the item within the overlay and notify the
     * listener, but only when the item lies inside the area of interest.
     */
    @Override
    public void onUpdate(Detector.Detections<Barcode> detectionResults, Barcode item) {
        // Frames outside the area leave the graphic as it was: it is neither added nor removed,
        // and the listener is not called.
        if (isInInterestArea(item)) {
            mOverlay.add(mGraphic);
            mGraphic.updateItem(item);
            // Called on every qualifying update, so the listener may see the same barcode many
            // times in a row.
            listener.onBarcodeFound(item);
        }

    }

    boolean isInInterestArea(Barcode barcode) {
        Resources res = mContext.getResources();
        int statusbar_height = res.getDimensionPixelSize(R.dimen.scanner_header);
        int bottombar_height = res.getDimensionPixelSize(R.dimen.scanner_footer);
        // A barcode counts only when its box lies strictly between the header bottom and the
        // footer top, both measured in pixels from rectgle; a box touching either edge is
        // rejected.
        return barcode.getBoundingBox().top > (rectgle.top + statusbar_height) && barcode.getBoundingBox().bottom < (rectgle.bottom - bottombar_height);

    }

    /**
     * Hide the graphic when the corresponding object was not detected.  This can happen for
     * intermediate frames temporarily, for example if the object was momentarily blocked from
     * view.
     */
    @Override
    public void onMissing(Detector.Detections<Barcode> detectionResults) {
        mOverlay.remove(mGraphic);
    }

    /**
     * Called when the item is assumed to be gone for good. Remove the graphic annotation from
     * the overlay.
     */
    @Override
    public void onDone() {
        mOverlay.remove(mGraphic);
    }

    public interface BarcodeTrackerListener {
        void onBarcodeFound(Barcode barcode);
    }
}
