/*
 * Draws the bounding box of one tracked barcode on the GraphicOverlay.
 */
package com.telvorix.qrcode.barcode;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.android.gms.vision.barcode.Barcode;
import com.telvorix.qrcode.ui.camera.GraphicOverlay;

public class BarcodeGraphic extends GraphicOverlay.Graphic {
    private int mId;
    private final Paint mRectPaint;
    private volatile Barcode mBarcode;

    BarcodeGraphic(GraphicOverlay overlay) {
        super(overlay);
        mRectPaint = new Paint();
        mRectPaint.setColor(Color.GREEN);
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setStrokeWidth(4.0f);
    }

    public void setId(int id) {
        this.mId = id;
    }

    /**
     * Keeps the newest detection of the barcode and redraws the overlay.
     */
    void updateItem(Barcode barcode) {
        mBarcode = barcode;
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        Barcode barcode = mBarcode;
        if (barcode == null) {
            return;
        }

        // The box is mapped from preview coordinates to the overlay's.
        RectF rect = new RectF(barcode.getBoundingBox());
        rect.left = translateX(rect.left);
        rect.top = translateY(rect.top);
        rect.right = translateX(rect.right);
        rect.bottom = translateY(rect.bottom);
        // A front camera mirrors the box, so its sides are put back in order.
        rect.sort();
        canvas.drawRect(rect, mRectPaint);
    }
}
