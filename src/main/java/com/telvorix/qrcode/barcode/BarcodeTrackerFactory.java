/*
 * Gives the detector's MultiProcessor a BarcodeGraphicTracker for each new barcode, each with a
 * graphic of its own on the overlay.
 */
package com.telvorix.qrcode.barcode;

import android.content.Context;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;
import com.telvorix.qrcode.ui.camera.GraphicOverlay;

/**
 * The MultiProcessor calls create once for each newly seen barcode. The factory only keeps what
 * every tracker needs and does not use the barcode argument. Each call makes a fresh
 * BarcodeGraphic, so two codes in view get separate boxes.
 */
public class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {
    private Context mContext;
    private BarcodeGraphicTracker.BarcodeTrackerListener mListener;
    private GraphicOverlay<BarcodeGraphic> mGraphicOverlay;

    public BarcodeTrackerFactory(Context context, BarcodeGraphicTracker.BarcodeTrackerListener listener, GraphicOverlay<BarcodeGraphic> barcodeGraphicOverlay) {
        mContext = context;
        mListener = listener;
        mGraphicOverlay = barcodeGraphicOverlay;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        // The graphic is not added to the overlay here. It is handed to the tracker together with
        // the overlay.
        BarcodeGraphic graphic = new BarcodeGraphic(mGraphicOverlay);
        return new BarcodeGraphicTracker(mContext, mListener, mGraphicOverlay, graphic);
    }
}
