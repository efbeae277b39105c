// Stands in for the app's Zebra scanner manager over the scanner SDK: no scanner is ever found or connected; barcodes are drawn as plain bars.
package com.selnotro.atwork.modules.zebra.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import com.selnotro.atwork.cordova.plugin.zebra.ScannerEventListener;
import com.selnotro.atwork.cordova.plugin.zebra.ScannerListListener;
import com.selnotro.atwork.cordova.plugin.zebra.bluetooth.BluetoothInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class ZebraManager {

    private static ScannerEventListener eventListener;

    public static void fetchScannerList(ScannerListListener listener) {
        listener.onScannerList(new ArrayList<>());
    }

    public static void setScannerEventListener(ScannerEventListener listener) {
        eventListener = listener;
    }

    public static void connectScanner(int scannerId) {
        if (null != eventListener) {
            eventListener.onEvent("connect_failed", String.valueOf(scannerId));
        }
    }

    public static void disconnectScanner(int scannerId) {
    }

    /** The host's Bluetooth address without separators, or null when it is not a MAC address. */
    public static String generatePairBarcode(Context context, BluetoothInfo pairInfo) {
        String address = null == pairInfo ? null : pairInfo.getBluetoothAddress();
        if (null == address || !address.matches("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}")) {
            return null;
        }
        return address.replace(":", "").toUpperCase();
    }

    /** A PNG of one bar per bit of the code, Base64-encoded. */
    public static String generateBarcodeImageBase64(Context context, String code) {
        byte[] bytes = code.getBytes();
        int width = Math.max(1, bytes.length * 8 * 2);
        Bitmap bitmap = Bitmap.createBitmap(width, 40, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            int bit = x / 2;
            boolean dark = 0 != (bytes[bit / 8] & (0x80 >> (bit % 8)));
            for (int y = 0; y < 40; y++) {
                bitmap.setPixel(x, y, dark ? Color.BLACK : Color.WHITE);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
