/*
 * Receives decoded barcodes as broadcasts with the action "DATA_SCAN". It reads the text and a
 * numeric symbology code from their extras, maps the code to a BarcodeTypes value, and passes both
 * to the ScanInterface. connectToScanner registers the receiver and remembers the context it used,
 * and closeScanner unregisters from that same context even if setContext has replaced the field in
 * between. onStartScan, onStopScan and openSettings are empty here, so this class only listens.
 */
package com.galnodex.datamobile.trade.common.devices.terminals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.common.enums.BarcodeTypes;
import com.galnodex.datamobile.trade.common.helpers.Utils;
import com.galnodex.datamobile.trade.common.helpers.interfaces.ScanInterface;
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs;

public class SmartDroid extends BaseScanner {
    /**
     * Extra keys for the decoded text and for its numeric symbology code.
     */
    public static final String DATA_STRING = "com.hht.emdk.datawedge.data_string";
    private static final String BC_TYPE = "com.hht.emdk.datawedge.data_type";
    Context context;
    private Context registeredContext;
    ScanInterface mScanInterface;
    private final BroadcastReceiver myDataReceiver =  new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                String str = intent.getStringExtra(DATA_STRING);
                // A missing type extra defaults to 0, which getBCType maps to UNKNOWN.
                int codeType = intent.getIntExtra(BC_TYPE, 0);
                // The text may be null at this point; sendBarcode drops null and empty values.
                sendBarcode( new BarcodeArgs(str, getBCType(codeType)));
            }catch (Exception e) {
                e.printStackTrace();
                Utils.showError(Utils.getResourcesString(R.string.res_scanner_error),e+"");
            }
        }
    };

    public boolean connectToScanner() {
        try{
            // closeScanner unregisters through the context recorded here, since setContext can
            // replace the context field in between.
            context.registerReceiver(myDataReceiver, new IntentFilter("DATA_SCAN"));
            registeredContext = context;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showError(Utils.getResourcesString(R.string.res_scanner_error),e+"");
            return false;
        }
    }

    public void closeScanner() {
        try{
            Context target = registeredContext != null ? registeredContext : context;
            // Cleared first, so a repeated close falls back to the current context; if the
            // receiver is not registered there, the exception is caught and shown.
            registeredContext = null;
            target.unregisterReceiver(myDataReceiver);
        }catch (Exception e) {
            e.printStackTrace();
            Utils.showError(Utils.getResourcesString(R.string.res_scanner_error),e+"");
        }
    }

    public void onStartScan() {
    }

    public void onStopScan() {
    }


    public void openSettings() {
    }

    @Override
    public void sendBarcode(BarcodeArgs args) {
        try {
            if (args.getBarcode() != null && !args.getBarcode().equals("")) {
                mScanInterface.onBarcodeScanned(args);
            }
        }catch (Exception e) {
            e.printStackTrace();
            Utils.showError(Utils.getResourcesString(R.string.res_scanner_error),e+"");
        }
    }

    public SmartDroid(Context context, ScanInterface mScanInterface) {
        this.context = context;
        this.mScanInterface = mScanInterface;
    }

    /**
     * Maps the sender's numeric codes. For example, 11 gives EAN13 and 48 gives GS1, while any
     * code not listed, such as 0, gives UNKNOWN.
     */
    private BarcodeTypes getBCType(int type){
        switch (type) {
            case 3: return BarcodeTypes.CODE128;
            case 11: return BarcodeTypes.EAN13;
            case 27: return BarcodeTypes.DATA_MATRIX;
            case 17: return BarcodeTypes.PDF417;
            case 48: return BarcodeTypes.GS1;
        }

        return BarcodeTypes.UNKNOWN;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }
    @Override
    public void setContext(Context context, ScanInterface mScanInterface) {
        this.context = context;
        this.mScanInterface = mScanInterface;
    }
}
