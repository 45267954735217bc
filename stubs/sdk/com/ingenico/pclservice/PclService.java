// Stand-in for the Ingenico PCL service com.ingenico.pclservice.PclService (vendor SDK, not served).
// A local Android service with no companion terminal behind it: the status cannot be read and a
// transaction cannot be carried out (false), and the state broadcast never says CONNECTED.
package com.ingenico.pclservice;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;

public class PclService extends Service {

    public class LocalBinder extends Binder {
        public PclService getService() {
            return PclService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private boolean debugLog;
    private int bridgePort = -1;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public int addDynamicBridgeLocal(int port, int mode) {
        bridgePort = port;
        return 0;
    }

    /** Fills status[0] from the companion; there is none, so nothing can be read: false. */
    public boolean serverStatus(byte[] status) {
        return false;
    }

    public void enableDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    /** Sends a transaction to the companion; there is none: false. */
    public boolean doTransactionEx(TransactionIn transactionIn, TransactionOut transactionOut, int appNumber,
                                   byte[] inData, int inDataLength, byte[] outData, long[] outDataLength) {
        if (outDataLength != null && outDataLength.length > 0) outDataLength[0] = 0;
        return false;
    }

    public boolean submitSignatureWithImage(Bitmap signature) {
        return false;
    }
}
