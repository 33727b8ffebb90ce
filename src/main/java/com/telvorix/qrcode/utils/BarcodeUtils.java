/*
 * Decides whether a scanned value is accepted: either a bare value with no slash and no dot, or
 * any text ending in ".mp4". For example, "abc123" and "media/clip.mp4" pass, while "example.com"
 * fails.
 */
package com.telvorix.qrcode.utils;

import com.google.android.gms.vision.barcode.Barcode;

public class BarcodeUtils {
    public static boolean isValidBarcode(Barcode barcode) {
        return isValidBarcodeValue(barcode.displayValue);
    }

    /**
     * barcodeValue must be non-null, since both checks call String methods on it.
     */
    public static boolean isValidBarcodeValue(String barcodeValue) {
        return isApiBarcode(barcodeValue) || isEndWithMP4Barcode(barcodeValue);
    }

    public static boolean isApiBarcode(String barcodeValue) {
        return !barcodeValue.contains("/") && !barcodeValue.contains(".");
    }

    public static boolean isEndWithMP4Barcode(String barcodeValue) {
        return barcodeValue.endsWith(".mp4");
    }
}
