// Stand-in for the Honeywell decode manager com.honeywell.decodemanager.DecodeManager (vendor SDK, not served).
// Results go to the handler given at creation: what 4096 with a DecodeResult (read), 4097 (no read),
// 4098 (stopped). Nothing is read by itself: deliverScan(data) hands a scan to a manager that waits
// in doDecode; a timeout or cancelDecode ends the wait.
package com.honeywell.decodemanager;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;

import com.honeywell.decodemanager.barcode.DecodeResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DecodeManager {
    public static final int MESSAGE_DECODE_COMPLETE = 4096;
    public static final int MESSAGE_DECODE_FAILED = 4097;
    public static final int MESSAGE_DECODE_STOPPED = 4098;

    private static final List<DecodeManager> LIVE = new CopyOnWriteArrayList<>();

    private final Context context;
    private final Handler handler;
    private Runnable timeout;
    private boolean decoding;

    public DecodeManager(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        LIVE.add(this);
    }

    /** Hands a scan to every manager waiting in doDecode; false when none waits. */
    public static boolean deliverScan(String data) {
        boolean delivered = false;
        for (DecodeManager manager : LIVE) {
            if (manager.decoding) {
                manager.finish();
                DecodeResult result = new DecodeResult();
                result.barcodeData = data;
                manager.handler.obtainMessage(MESSAGE_DECODE_COMPLETE, result).sendToTarget();
                delivered = true;
            }
        }
        return delivered;
    }

    public void doDecode(int timeoutMillis) throws RemoteException {
        finish();
        decoding = true;
        timeout = () -> {
            if (decoding) {
                decoding = false;
                handler.sendEmptyMessage(MESSAGE_DECODE_FAILED);
            }
        };
        handler.postDelayed(timeout, timeoutMillis);
    }

    public void cancelDecode() throws RemoteException {
        boolean wasDecoding = decoding;
        finish();
        if (wasDecoding) handler.sendEmptyMessage(MESSAGE_DECODE_STOPPED);
    }

    public SymConfigActivityOperator getSymConfigActivityOpeartor() {
        return new SymConfigActivityOperator();
    }

    public void release() {
        finish();
        LIVE.remove(this);
    }

    private void finish() {
        decoding = false;
        if (timeout != null) {
            handler.removeCallbacks(timeout);
            timeout = null;
        }
    }

    /** Opens the device's symbology settings, which are part of the scanner's system software. */
    public static class SymConfigActivityOperator {
        public void start() {
            throw new UnsupportedOperationException("The scanner's symbology settings are not on this device");
        }
    }
}
