/*
 * Wraps a BarcodeManager decoder. Connecting creates it once and registers a ReadListener whose
 * results go to sendBarcode, which drops null or empty text before calling the ScanInterface.
 * onStartScan presses the trigger in software. closeScanner detaches the listener and drops the
 * decoder, so a later connect builds a new one. Changing the context only swaps references and
 * does not reconnect.
 */
package com.galnodex.datamobile.trade.common.devices.terminals;

import android.content.Context;

import com.datalogic.decode.BarcodeManager;
import com.datalogic.decode.DecodeResult;
import com.datalogic.decode.ReadListener;
import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.common.helpers.Utils;
import com.galnodex.datamobile.trade.common.helpers.interfaces.ScanInterface;
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs;

public class DataLogic extends BaseScanner {

    Context context;
    ScanInterface mScanInterface;

    BarcodeManager decoder;
    ReadListener listener;

    public DataLogic(Context con, ScanInterface scanInterface) {
        this.context = con;
        this.mScanInterface = scanInterface;
    }

    public boolean connectToScanner() {
        try {
            // The guard stops repeated connects from creating a second decoder and registering the
            // listener twice.
            if (decoder == null) {
                decoder = new BarcodeManager();
                listener = new ReadListener() {
                    @Override
                    public void onRead(DecodeResult result) {
                        // Results are passed on directly, without switching to the UI thread.
                        sendBarcode(new BarcodeArgs(result.getText()));
                    }
                };
                decoder.addReadListener(listener);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.showError(Utils.getResourcesString(R.string.res_scanner_connect_error), "" + ex);
            return false;
        }
        return true;
    }

    public void onStartScan() {
        try {
            // Throws NullPointerException if called before connectToScanner or after closeScanner;
            // the exception is only printed.
            decoder.pressTrigger();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onStopScan() {

    }

    public void closeScanner() {
        try {
            if (decoder != null) {
                decoder.removeReadListener(listener);
                decoder = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.showError(Utils.getResourcesString(R.string.res_scanner_disconnect_error), "" + ex);
        }
    }

    public void sendBarcode(BarcodeArgs ba) {
        try {
            // Null or empty text is ignored, so such reads never reach the callback.
            if (ba.getBarcode() != null && !ba.getBarcode().equals("")) {
                mScanInterface.onBarcodeScanned(ba);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.showError(Utils.getResourcesString(R.string.res_scanner_error), "" + ex);
        }
    }

    public void openSettings() {
        // Settings are reported as unavailable in the app rather than opened.
        Utils.showError(Utils.getResourcesString(R.string.res_scanner_settings_not_in_dm));
    }

    public void setContext(Context con) {
        this.context = con;
    }

    public void setContext(Context con, ScanInterface scanInterface) {
        this.context = con;
        this.mScanInterface = scanInterface;
    }

}
