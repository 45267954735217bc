// Stand-in for the iData scanner class com.android.barcodecontroll.BarcodeControll (vendor code, not served).
// While a scan is started, Barcode_Read waits briefly for a scan handed in with deliverScan(text) and
// answers an empty buffer when none came.
package com.android.barcodecontroll;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class BarcodeControll {
    private static volatile BarcodeControll current;

    private final LinkedBlockingQueue<byte[]> scans = new LinkedBlockingQueue<>();
    private volatile boolean open;
    private volatile boolean scanning;

    public BarcodeControll() {
        current = this;
    }

    /** Hands a scan to the open scanner; false when it is closed. */
    public static boolean deliverScan(String text) {
        BarcodeControll controll = current;
        if (controll == null || !controll.open) return false;
        return controll.scans.offer(text.getBytes(StandardCharsets.UTF_8));
    }

    public void Barcode_open() {
        open = true;
    }

    public void Barcode_Close() {
        open = false;
        scanning = false;
        scans.clear();
    }

    public void Barcode_StartScan() {
        scanning = open;
    }

    public void Barcode_StopScan() {
        scanning = false;
    }

    public byte[] Barcode_Read() {
        if (!scanning) return new byte[0];
        try {
            byte[] scan = scans.poll(100, TimeUnit.MILLISECONDS);
            return scan == null ? new byte[0] : scan;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return new byte[0];
        }
    }
}
