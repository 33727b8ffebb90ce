/*
 * Tests the Mobile Vision scanner by reaching it the way a user does, with a long press on the
 * ZXing scanner's logo, then building QRCaptureActivity from the intent that press started. detect
 * feeds one synthetic barcode through a MultiProcessor made from the app's tracker factory and
 * returns what the overlay then draws. The tests place boxes relative to CameraUtil.rectgle and
 * the header and footer heights. They expect a box lying between the header and footer to be drawn
 * and confirmed, and one touching either edge to be ignored.
 */
package com.telvorix.qrcode;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.telvorix.qrcode.barcode.BarcodeGraphic;
import com.telvorix.qrcode.barcode.BarcodeTrackerFactory;
import com.telvorix.qrcode.ui.camera.GraphicOverlay;
import com.telvorix.qrcode.utils.CameraUtil;
import com.telvorix.qrcode.utils.DialogUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Mobile Vision scanner. The real detector is not operational under Robolectric, so
 * detections are handed to a MultiProcessor built on the app's tracker factory, as CameraUtil
 * builds it.
 */
@RunWith(RobolectricTestRunner.class)
public class QRCaptureActivityTest {

    QRCaptureActivity scanner;
    GraphicOverlay<BarcodeGraphic> overlay;
    /**
     * Header and footer heights in pixels, read from dimension resources in setUp; the tests
     * offset boxes from the scan area's edges by them.
     */
    int header;
    int footer;

    @Before
    @SuppressWarnings("unchecked")
    public void openFromTheZXingScannersLogo() {
        // The static dialog field outlives a single test, so it is reset before each one.
        DialogUtil.loadingProgressDialog = null;
        QRCaptureZXINGActivity zxing = QRCaptureZXINGActivityTest.startScanner();
        // A long press on the logo is how the ZXing scanner opens this screen; the assertion fails
        // setup if it starts anything else.
        zxing.findViewById(R.id.logo).performLongClick();
        Intent intent = shadowOf(zxing).getNextStartedActivity();
        assertEquals(QRCaptureActivity.class.getName(), intent.getComponent().getClassName());

        // setup() runs the create, start and resume steps, so the overlay view and resources exist
        // when the fields below are read.
        scanner = Robolectric.buildActivity(QRCaptureActivity.class, intent).setup().get();
        overlay = (GraphicOverlay<BarcodeGraphic>) scanner.findViewById(R.id.graphicOverlay);
        header = scanner.getResources().getDimensionPixelSize(R.dimen.scanner_header);
        footer = scanner.getResources().getDimensionPixelSize(R.dimen.scanner_footer);
    }

    /**
     * Runs one frame's detection of the barcode, with its box from top to bottom, through the
     * processor, and returns the boxes the overlay then draws.
     */
    List<RectF> detect(String value, int top, int bottom) {
        Barcode barcode = new Barcode();
        barcode.displayValue = value;
        barcode.rawValue = value;
        // Corners run clockwise from the top-left with x fixed at 20 and 120, so the box is 100
        // wide; with top 10 and bottom 110 the first test expects the drawn RectF(20, 10, 120,
        // 110).
        barcode.cornerPoints = new Point[]{new Point(20, top), new Point(120, top),
                new Point(120, bottom), new Point(20, bottom)};
        SparseArray<Barcode> items = new SparseArray<>();
        // The single item is keyed 7, the tracking id under which the MultiProcessor makes a
        // tracker for it.
        items.put(7, barcode);

        // A new processor on each call makes every detection a new item, so the factory's tracker
        // gets onNewItem before its update.
        MultiProcessor<Barcode> processor = new MultiProcessor.Builder<>(
                new BarcodeTrackerFactory(scanner.getApplicationContext(), scanner, overlay)).build();
        processor.receiveDetections(new Detector.Detections<>(items, new Frame.Metadata(), true));

        final List<RectF> drawn = new ArrayList<>();
        // The Canvas subclass records each RectF passed to drawRect instead of painting; other
        // draw calls are dropped, so only rectangles reach the result.
        overlay.draw(new Canvas() {
            @Override
            public void drawRect(RectF rect, Paint paint) {
                drawn.add(rect);
            }
        });
        return drawn;
    }

    @Test
    public void barcodeInsideTheAreaOpensConfirmDialogAndIsDrawn() {
        Rect area = CameraUtil.rectgle;
        // The box starts 10 px below the header's lower edge and is 100 tall, so it fits inside
        // the area whenever the area is taller than header + footer + 110.
        int top = area.top + header + 10;
        List<RectF> drawn = detect(QRCaptureZXINGActivityTest.CLIP, top, top + 100);

        assertEquals("harbour-at-dawn", QRCaptureZXINGActivityTest.confirmedName());
        assertEquals(1, drawn.size());
        assertEquals(new RectF(20, top, 120, top + 100), drawn.get(0));
    }

    @Test
    public void barcodeTouchingTheHeaderOrFooterIsIgnored() {
        Rect area = CameraUtil.rectgle;
        // These boxes sit exactly flush with the header's lower edge and the footer's upper edge,
        // and each must draw nothing.
        assertTrue(detect(QRCaptureZXINGActivityTest.CLIP, area.top + header, area.top + header + 100).isEmpty());
        assertTrue(detect(QRCaptureZXINGActivityTest.CLIP, area.bottom - footer - 100, area.bottom - footer).isEmpty());
        // Neither ignored detection may have opened a confirm dialog.
        assertNull(QRCaptureZXINGActivityTest.confirmedName());
    }
}
