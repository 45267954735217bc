// Stand-in for the Mindeo/Hyatta scanner module com.hyatta.hdms.scanner.ScanManager.
// Nothing is read by itself: deliverScan(data, type) hands a scan to the decode callbacks of the
// open scanner, as a Bundle with "scandata" and "barcode_type".
package com.hyatta.hdms.scanner;

import android.os.Bundle;

import com.hyatta.hdms.HDMSManager;
import com.hyatta.scanner.IDecodeCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ScanManager {
    private final List<IDecodeCallback> callbacks = new CopyOnWriteArrayList<>();
    private boolean open;
    private boolean decoding;
    private int decodeMode;

    /** Hands a scan to the open scanner's callbacks; false when it is closed or nobody listens. */
    public static boolean deliverScan(String data, int barcodeType) {
        ScanManager manager = (ScanManager) HDMSManager.getInstance().getModuleManager(HDMSManager.MODULE_TYPE.SCANNER);
        if (!manager.open) return false;
        Bundle bundle = new Bundle();
        bundle.putString("scandata", data);
        bundle.putInt("barcode_type", barcodeType);
        boolean delivered = false;
        for (IDecodeCallback callback : manager.callbacks) {
            try {
                callback.onDecodeComplete(bundle);
                delivered = true;
            } catch (android.os.RemoteException e) {
                e.printStackTrace();
            }
        }
        manager.decoding = false;
        return delivered;
    }

    public void open() {
        open = true;
    }

    public void close() {
        open = false;
        decoding = false;
    }

    public void release() {
        close();
        callbacks.clear();
    }

    public void setDecodeMode(int mode) {
        decodeMode = mode;
    }

    public void startDecode() {
        decoding = open;
    }

    public void stopDecode() {
        decoding = false;
    }

    public void addDecodeCallback(IDecodeCallback callback) {
        callbacks.add(callback);
    }

    public void removeDecodeCallback(IDecodeCallback callback) {
        callbacks.remove(callback);
    }
}
