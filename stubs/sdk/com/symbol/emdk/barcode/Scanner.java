// Stand-in for the Zebra EMDK class com.symbol.emdk.barcode.Scanner.
// deliverScan(data, labelType) hands a scan to every enabled scanner, whose data listeners get it as
// a ScanDataCollection; a pending read is then over.
package com.symbol.emdk.barcode;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Scanner {

    public enum TriggerType { SOFT_ALWAYS }

    public interface DataListener {
        void onData(ScanDataCollection scanDataCollection);
    }

    private static final List<Scanner> ENABLED = new CopyOnWriteArrayList<>();

    public TriggerType triggerType;

    private final List<DataListener> listeners = new CopyOnWriteArrayList<>();
    private boolean enabled;
    private boolean readPending;

    Scanner() {
    }

    /** Hands a scan to the enabled scanners; false when none is enabled. */
    public static boolean deliverScan(String data, ScanDataCollection.LabelType labelType) {
        // deliverScan has no counterpart in EMDK, where the scan engine feeds the data listener;
        // here each call feeds the listeners of every enabled scanner at once, even when read()
        // was never called.
        boolean delivered = false;
        for (Scanner scanner : ENABLED) {
            scanner.readPending = false;
            ScanDataCollection collection =
                    new ScanDataCollection(Collections.singletonList(new ScanDataCollection.ScanData(data, labelType)));
            for (DataListener listener : scanner.listeners) {
                listener.onData(collection);
                delivered = true;
            }
        }
        return delivered;
    }

    public void addDataListener(DataListener listener) {
        listeners.add(listener);
    }

    public void enable() throws ScannerException {
        enabled = true;
        if (!ENABLED.contains(this)) ENABLED.add(this);
    }

    public void disable() throws ScannerException {
        enabled = false;
        readPending = false;
        ENABLED.remove(this);
    }

    public void read() throws ScannerException {
        if (!enabled) throw new ScannerException("Scanner is not enabled");
        readPending = true;
    }

    public void cancelRead() throws ScannerException {
        readPending = false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isReadPending() {
        return readPending;
    }

    public void release() {
        enabled = false;
        readPending = false;
        ENABLED.remove(this);
        listeners.clear();
    }
}
