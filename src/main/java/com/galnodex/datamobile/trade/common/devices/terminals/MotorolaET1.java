/*
 * Receives decoded barcodes as broadcasts, reads the text and label-type extras, turns the label
 * type into a BarcodeTypes value, and hands the result to the ScanInterface callback.
 * connectToScanner registers the receiver and records which context it used, and closeScanner
 * unregisters through that recorded context, so each connect should be matched by one close.
 * setContext swaps the context and callback for later calls but leaves a live registration where
 * it is.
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

/**
 * Adapter that receives decoded barcodes as broadcasts with the action
 * "com.galnodex.datamobile.et1" and passes non-empty ones to the ScanInterface.
 */
public class MotorolaET1 extends BaseScanner {
    /**
     * Intent extra keys the receiver reads: the decoded text and the label type string.
     */
    public final String TAG_DATA_STRING = "com.motorolasolutions.emdk.datawedge.data_string";
    public final String TAG_DATA_BC_TYPE = "com.motorolasolutions.emdk.datawedge.label_type";
    Context context;
    private Context registeredContext;
    ScanInterface mScanInterface;
    private final BroadcastReceiver myDataReceiver =  new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String str = intent.getStringExtra(TAG_DATA_STRING);
                // A broadcast without the text extra is dropped before any type lookup runs.
                if(str == null) return;
                String labelType= intent.getStringExtra(TAG_DATA_BC_TYPE);
                // The label type is trimmed and then matched, so a missing or short type ends as
                // UNKNOWN instead of failing.
                sendBarcode( new BarcodeArgs(str, GetTypeBarcode(GetClearTypeBarcode(labelType))));
            }
    };

    public boolean connectToScanner() {
        try{
            // closeScanner unregisters through the context recorded here, since setContext can
            // replace the context field in between.
            context.registerReceiver(myDataReceiver, new IntentFilter("com.galnodex.datamobile.et1"));
            registeredContext = context;
            return true;
        } catch (Exception e) {
            // A registration failure is shown to the user and returned as false, so the caller can
            // treat the scanner as unavailable.
            Utils.showError(Utils.getResourcesString(R.string.res_scanner_error), e + "");
            return false;
        }
    }

    public void closeScanner() {
        try{
            // With no recorded registration this falls back to the current context; if the
            // receiver is not registered there, Android throws IllegalArgumentException and the
            // catch below shows it.
            Context target = registeredContext != null ? registeredContext : context;
            // Cleared before unregistering, so a second close does not reuse the old context even
            // if this call throws.
            registeredContext = null;
            target.unregisterReceiver(myDataReceiver);
        } catch (Exception e) {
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
            // Null or empty text is skipped without notice, and exceptions thrown by the callback
            // are caught and shown instead of escaping into the receiver.
            if (args.getBarcode() != null && !args.getBarcode().equals("")) {
                mScanInterface.onBarcodeScanned(args);
            }
        }catch (Exception e) {
            e.printStackTrace();
            Utils.showError(Utils.getResourcesString(R.string.res_scanner_error),e+"");
        }
    }

    // Drops the first 11 characters of the label type, leaving the bare symbology name
    private String GetClearTypeBarcode(String labelType)
    {
        // Guards the substring: a null label, or one shorter than 11 characters, returns "", which
        // GetTypeBarcode maps to UNKNOWN. A label of exactly 11 characters also yields "".
        if (labelType == null || labelType.length() < 11) return "";
        return labelType.substring(11, labelType.length());
    }

    private BarcodeTypes GetTypeBarcode(String labelType)
    {
        // The match is exact and case-sensitive on the trimmed name: "EAN13" gives EAN13, but
        // "Ean13" or "" gives UNKNOWN.
        if(labelType.equals("EAN13")) return BarcodeTypes.EAN13;
        else if(labelType.equals("CODE128")) return BarcodeTypes.CODE128;
        else if(labelType.equals("DATAMATRIX")) return BarcodeTypes.DATA_MATRIX;
        else if(labelType.equals("PDF417")) return BarcodeTypes.PDF417;
        else return BarcodeTypes.UNKNOWN;
    }

    public MotorolaET1(Context context, ScanInterface mScanInterface) {
        this.context = context;
        this.mScanInterface = mScanInterface;
    }

    /**
     * Only replaces the field; an existing registration stays on the context that closeScanner
     * will use.
     */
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
