// Stand-in for the Honeywell AIDC SDK class com.honeywell.aidc.BarcodeReader.
// deliverScan(data, codeId) hands a scan to every claimed reader, whose listeners then get it as a
// BarcodeReadEvent.
package com.honeywell.aidc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BarcodeReader {

    public interface BarcodeListener {
        void onBarcodeEvent(BarcodeReadEvent event);

        void onFailureEvent(BarcodeFailureEvent event);
    }

    private static final List<BarcodeReader> CLAIMED = new CopyOnWriteArrayList<>();

    private final List<BarcodeListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, Object> properties = new HashMap<>();
    private boolean aim;
    private boolean light;
    private boolean decoding;

    BarcodeReader() {
    }

    /** Hands a scan to the claimed readers; false when no reader is claimed. */
    public static boolean deliverScan(String data, String codeId) {
        boolean delivered = false;
        for (BarcodeReader reader : CLAIMED) {
            BarcodeReadEvent event = new BarcodeReadEvent(reader, data, codeId);
            for (BarcodeListener listener : new ArrayList<>(reader.listeners)) {
                listener.onBarcodeEvent(event);
                delivered = true;
            }
            reader.decoding = false;
        }
        return delivered;
    }

    public void addBarcodeListener(BarcodeListener listener) {
        listeners.add(listener);
    }

    public void claim() {
        if (!CLAIMED.contains(this)) CLAIMED.add(this);
    }

    public void close() {
        CLAIMED.remove(this);
        listeners.clear();
    }

    public void aim(boolean on) {
        aim = on;
    }

    public void light(boolean on) {
        light = on;
    }

    /**
     * This only stores a flag, unlike the Honeywell SDK, where decode(true) starts a
     * software-triggered read; no read starts here, and deliverScan reaches a claimed reader
     * whether or not decode was called.
     */
    public void decode(boolean on) {
        decoding = on;
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    public void setProperty(String name, boolean value) {
        properties.put(name, value);
    }
}
