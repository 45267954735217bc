/*
 * Adapts a scanner that broadcasts each decode to a ScanInterface. connectToScanner registers
 * mScanReceiver, which converts the byte payload and type byte into BarcodeArgs and hands them to
 * sendBarcode. sendBarcode forwards non-empty codes to the listener. Changing the context does not
 * re-register, so a receiver registered on the old context stays there until closeScanner. Every
 * failure is printed and also shown to the user through Utils.showError instead of being thrown.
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

public class Urovo extends BaseScanner {
    private static final String SCAN_ACTION = "urovo.rcv.message";
    Context context;
    /**
     * Context the receiver was actually registered on, kept so closeScanner unregisters from that
     * one even after setContext has swapped the context field.
     */
    private Context registeredContext;
    ScanInterface mScanInterface;
    String barcode;

    public Urovo(Context context, ScanInterface scanInterface) {
        this.context = context;
        this.mScanInterface = scanInterface;
    }

    @Override
    public void setContext(Context context) {
        // Only swaps the field; an existing registration stays on registeredContext.
        this.context = context;
    }

    @Override
    public void setContext(Context context, ScanInterface scanInterface) {
        this.context = context;
        this.mScanInterface = scanInterface;
    }

    @Override
    public boolean connectToScanner() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(SCAN_ACTION);
            context.registerReceiver(mScanReceiver, intentFilter);
            // Recorded only after registration succeeded, so a failed register leaves nothing to
            // unregister.
            registeredContext = context;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showError(Utils.getResourcesString(R.string.res_scanner_error), e + "");
            return false;
        }
    }

    @Override
    public void closeScanner() {
        try {
            // Falls back to the current context when nothing was recorded, as before
            // connectToScanner or after a previous close; unregistering a receiver not registered
            // there throws and lands in the catch.
            Context target = registeredContext != null ? registeredContext : context;
            // Cleared before unregistering, so a failed unregister does not leave a stale context
            // for the next close.
            registeredContext = null;
            target.unregisterReceiver(mScanReceiver);
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showError(Utils.getResourcesString(R.string.res_scanner_error), e + "");
        }
    }

    @Override
    public void onStartScan() {

    }

    @Override
    public void onStopScan() {
        // Nothing to do here. Urovo scanner sends barcode action automatically.
    }

    @Override
    public void sendBarcode(BarcodeArgs args) {
        try {
            if (args.getBarcode() != null && !args.getBarcode().equals(""))
                mScanInterface.onBarcodeScanned(args);
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showError(Utils.getResourcesString(R.string.res_scanner_error), e + "");
        }
    }

    @Override
    public void openSettings() {
        // There is no a way to set scanners up for urovo.
    }

    private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // If this extra is absent the array is null and the String constructor throws,
                // which the catch reports.
                byte[] barcode = intent.getByteArrayExtra("barocode");
                // A missing length gives 0 and so an empty string, which sendBarcode ignores; a
                // length larger than the array throws into the catch.
                int len = intent.getIntExtra("length", 0);
                // Decodes the bytes with the platform default charset.
                String barcodeStr = new String(barcode, 0, len);
                byte barcodeType = intent.getByteExtra("barcodeType", (byte) 0);
                sendBarcode(new BarcodeArgs(barcodeStr, getBarcodeType(barcodeType)));
            } catch (Exception e) {
                e.printStackTrace();
                Utils.showError(Utils.getResourcesString(R.string.res_scanner_error), e + "");
            }
        }
    };

    /**
     * Maps the scanner's type byte to BarcodeTypes. For example, 119 yields DATA_MATRIX and any of
     * the five grouped codes yields GS1. Any unlisted value yields UNKNOWN, including the 0 used
     * when the type extra is missing.
     */
    public BarcodeTypes getBarcodeType(byte t) {
        switch (t) {
            case 100:
                return BarcodeTypes.EAN13;
            case 106:
                return BarcodeTypes.CODE128;
            case 123:
            case 121:
            case 15:
            case 73:
            case 125:
                return BarcodeTypes.GS1;
            case 114:
                return BarcodeTypes.PDF417;
            case 119:
                return BarcodeTypes.DATA_MATRIX;
            default:
                return BarcodeTypes.UNKNOWN;
        }
    }
}
