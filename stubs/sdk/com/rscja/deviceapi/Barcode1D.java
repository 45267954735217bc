// Stand-in for the Chainway device API class com.rscja.deviceapi.Barcode1D (vendor SDK, not served).
// scan() waits for a scan handed in with deliverScan(text) while the reader is open, at most
// SCAN_TIMEOUT_MS, and answers "" when none comes.
package com.rscja.deviceapi;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class Barcode1D {
    public static final long SCAN_TIMEOUT_MS = 5000;

    private static final Barcode1D INSTANCE = new Barcode1D();

    private final LinkedBlockingQueue<String> scans = new LinkedBlockingQueue<>();
    private volatile boolean open;

    public static Barcode1D getInstance() {
        return INSTANCE;
    }

    /** Hands a scan to the open reader; false when it is closed. */
    public static boolean deliverScan(String text) {
        if (!INSTANCE.open) return false;
        return INSTANCE.scans.offer(text);
    }

    public boolean open() {
        open = true;
        return true;
    }

    public String scan() {
        if (!open) return "";
        try {
            String text = scans.poll(SCAN_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            return text == null ? "" : text;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return "";
        }
    }

    public boolean close() {
        open = false;
        scans.clear();
        return true;
    }
}
