// Stand-in for the Zebra EMDK class com.symbol.emdk.EMDKManager (vendor SDK, not served).
// The manager opens at once and offers the barcode feature; its scanner reads nothing by itself
// (see barcode.Scanner.deliverScan).
package com.symbol.emdk;

import android.content.Context;

import com.symbol.emdk.barcode.BarcodeManager;

public class EMDKManager {

    public enum FEATURE_TYPE { BARCODE }

    public interface EMDKListener {
        void onOpened(EMDKManager emdkManager);

        void onClosed();
    }

    private final EMDKListener listener;
    private BarcodeManager barcodeManager;

    private EMDKManager(EMDKListener listener) {
        this.listener = listener;
    }

    public static EMDKResults getEMDKManager(Context context, EMDKListener listener) {
        listener.onOpened(new EMDKManager(listener));
        return new EMDKResults(EMDKResults.STATUS_CODE.SUCCESS);
    }

    public Object getInstance(FEATURE_TYPE featureType) {
        if (featureType == FEATURE_TYPE.BARCODE) {
            if (barcodeManager == null) barcodeManager = new BarcodeManager();
            return barcodeManager;
        }
        return null;
    }

    public void release() {
        if (barcodeManager != null) {
            barcodeManager.release();
            barcodeManager = null;
        }
        listener.onClosed();
    }
}
