// Stand-in for the Datalogic SDK class com.datalogic.decode.BarcodeManager (vendor SDK, not served).
// Nothing is read by itself: deliverScan(text) hands a scan to the read listeners of every manager.
package com.datalogic.decode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BarcodeManager {
    private static final List<BarcodeManager> LIVE = new CopyOnWriteArrayList<>();

    private final List<ReadListener> listeners = new CopyOnWriteArrayList<>();
    private boolean triggerPressed;

    public BarcodeManager() {
        LIVE.add(this);
    }

    /** Hands a scan to the read listeners; false when none listens. */
    public static boolean deliverScan(String text) {
        boolean delivered = false;
        DecodeResult result = new DecodeResult(text);
        for (BarcodeManager manager : LIVE) {
            for (ReadListener listener : manager.listeners) {
                listener.onRead(result);
                delivered = true;
            }
            manager.triggerPressed = false;
        }
        return delivered;
    }

    public int addReadListener(ReadListener listener) {
        listeners.add(listener);
        return 0;
    }

    public int removeReadListener(ReadListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) LIVE.remove(this);
        return 0;
    }

    public int pressTrigger() {
        triggerPressed = true;
        return 0;
    }
}
