/*
 * Bridges a broadcast-driven scanner service to a ScanInterface. connectToScanner registers a
 * receiver for the decode-complete action, and onStartScan broadcasts the start action. The
 * receiver turns each decoded string into a BarcodeArgs and passes it through sendBarcode. Every
 * call uses the shared context field, so setContext closes against the old context before
 * switching and reconnecting.
 */
package com.galnodex.datamobile.trade.common.devices.terminals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.common.helpers.Utils;
import com.galnodex.datamobile.trade.common.helpers.interfaces.ScanInterface;
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs;

public class SpeedData extends BaseScanner {
    Context context;
    ScanInterface mScanInterface;

    private String RECE_DATA_ACTION = "com.se4500.onDecodeComplete";
    private String START_SCAN_ACTION = "com.geomobile.se4500barcode";
    private String STOP_SCAN = "com.geomobile.se4500barcode.poweroff";

    /**
     * Only stores the context and listener; nothing is registered until connectToScanner runs.
     */
    public SpeedData(Context context, ScanInterface scanInterface) {
        this.context=context;
        this.mScanInterface = scanInterface;
    }

    @Override
    public void setContext(Context context) {
        // Runs before the field changes, so the power-off broadcast and the unregister both target
        // the context the receiver was registered on.
        closeScanner();
        this.context = context;
        connectToScanner();
    }

    @Override
    public void setContext(Context context, ScanInterface scanInterface) {
        closeScanner();
        this.context = context;
        this.mScanInterface = scanInterface;
        connectToScanner();
    }

    @Override
    public boolean connectToScanner() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(RECE_DATA_ACTION);
            // Any exception here is printed and turned into a false result rather than thrown.
            context.registerReceiver(receiver, intentFilter);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public void closeScanner() {
        try {
            Intent i = new Intent();
            i.setAction(STOP_SCAN);
            context.sendBroadcast(i);
            // Unregistering a receiver that is not registered throws, and the catch only prints
            // it, so a second closeScanner in a row ends in a logged exception.
            context.unregisterReceiver(receiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStartScan() {
        try {
            Intent i = new Intent();
            i.setAction(START_SCAN_ACTION);
            context.sendBroadcast(i, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStopScan() {

    }

    @Override
    public void sendBarcode(BarcodeArgs args) {
        try {
            // A null or empty barcode never reaches the listener, and exceptions from the listener
            // are printed, not rethrown.
            if (args.getBarcode() != null && !args.getBarcode().equals(""))
                mScanInterface.onBarcodeScanned(args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openSettings() {
        Utils.showError(Utils.getResourcesString(R.string.res_scanner_settings_not_in_dm));
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(RECE_DATA_ACTION)) {
                // A missing extra yields null, which sendBarcode then drops.
                String code = intent.getStringExtra("se4500");
                sendBarcode(new BarcodeArgs(code));
            }
        }
    };



}
