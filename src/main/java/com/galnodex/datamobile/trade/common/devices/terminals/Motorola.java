/*
 * Uses EMDK to reach the device's default barcode scanner. connectToScanner requests an
 * EMDKManager, and its onOpened callback fetches the BarcodeManager and scanner, attaches a data
 * listener, sets a soft trigger type and enables the scanner. Until that callback runs, scanner is
 * null and onStartScan and onStopScan return without action. Each scan result cancels the pending
 * read and is posted to the UI thread of the context, which must be an Activity, where sendBarcode
 * passes the data and its mapped BarcodeTypes to the ScanInterface. setContext only swaps fields
 * and does not reconnect.
 */
package com.galnodex.datamobile.trade.common.devices.terminals;

import android.app.Activity;
import android.content.Context;

import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.common.enums.BarcodeTypes;
import com.galnodex.datamobile.trade.common.helpers.Utils;
import com.galnodex.datamobile.trade.common.helpers.interfaces.ScanInterface;
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs;
import com.symbol.emdk.EMDKManager;
import com.symbol.emdk.barcode.BarcodeManager;
import com.symbol.emdk.barcode.ScanDataCollection;
import com.symbol.emdk.barcode.Scanner;
import com.symbol.emdk.barcode.ScannerException;

public class Motorola extends BaseScanner {
    Context context;
    ScanInterface mScanInterface;
    EMDKManager emdkManager;
    BarcodeManager barcodeManager;
    Scanner scanner;

    public Motorola(Context context, ScanInterface scannerInterface)
    {
        this.context = context;
        this.mScanInterface = scannerInterface;
    }

    @Override
    public boolean connectToScanner()
    {
        try
        {
            // The scanner fields are set only inside onOpened, so the true returned below does not
            // mean the scanner is ready.
            EMDKManager.getEMDKManager(context, new EMDKManager.EMDKListener() {
                @Override
                public void onOpened(EMDKManager emdkManager) {
                    Motorola.this.emdkManager = emdkManager;
                    Motorola.this.barcodeManager = (BarcodeManager) Motorola.this.emdkManager.getInstance(EMDKManager.FEATURE_TYPE.BARCODE);
                    Motorola.this.scanner = Motorola.this.barcodeManager.getDevice(BarcodeManager.DeviceIdentifier.DEFAULT);

                    Motorola.this.scanner.addDataListener(new Scanner.DataListener() {
                        @Override
                        public void onData(ScanDataCollection scanDataCollection) {
                            try
                            {
                                // Cancelling on each result stops further reads until onStartScan
                                // calls read again; disable runs only if a read is still pending
                                // after the cancel.
                                Motorola.this.scanner.cancelRead();
                                if (Motorola.this.scanner.isReadPending())
                                    Motorola.this.scanner.disable();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Each ScanData in the collection is delivered separately, so one
                            // event can produce several callbacks.
                            for(ScanDataCollection.ScanData data : scanDataCollection.getScanData()) {
                                // The context field must hold an Activity, because it is cast to
                                // one to move delivery onto the UI thread, and that cast sits
                                // outside the try block above.
                                final String barcode = data.getData();
                                ((Activity) context).runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run() {
                                        // data is read inside the Runnable, so getLabelType is
                                        // called when the UI thread runs it.
                                        sendBarcode(new BarcodeArgs(barcode, GetTypeBarcode(data.getLabelType())));
                                    }
                                });
                            }
                        }
                    });
                    Motorola.this.scanner.triggerType = Scanner.TriggerType.SOFT_ALWAYS;

                    try {
                        Motorola.this.scanner.enable();
                    } catch (ScannerException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onClosed() {

                }
            });

            return true;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public void onStartScan()
    {
        try
        {
            if(scanner == null)
                return;
            // Enabling on demand covers a scanner that an earlier result or stop has disabled.
            if(!scanner.isEnabled())
                scanner.enable();
            // read() is skipped when a read is already pending, so repeated start presses do not
            // request a second read.
            if(!scanner.isReadPending())
                scanner.read();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStopScan()
    {
        try
        {
            if(scanner == null)
                return;
            scanner.cancelRead();
            // disable runs only if the cancel left a read pending.
            if(scanner.isReadPending())
                scanner.disable();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void closeScanner()
    {
        try
        {
            // If onOpened has not yet run, emdkManager is null; the NullPointerException is caught
            // and scanner.release is skipped.
            emdkManager.release();
            scanner.release();
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void openSettings() {

    }

    @Override
    public void sendBarcode(BarcodeArgs args)
    {
        try
        {
            if( args.getBarcode() != null && !args.getBarcode().equals("") )
            {
                this.mScanInterface.onBarcodeScanned(args);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            Utils.showError(Utils.getResourcesString(R.string.res_scanner_error), ""+ex);
        }
    }

    /**
     * Comparisons use ==, so a null label gives UNKNOWN instead of throwing. The DataBar, UPC and
     * EAN128 variants all become GS1; for example, UPCA maps to GS1, and EAN8 maps to UNKNOWN.
     */
    private BarcodeTypes GetTypeBarcode(ScanDataCollection.LabelType LabelType) {
        if (LabelType == LabelType.EAN13) {
            return BarcodeTypes.EAN13;
        } else if (LabelType == LabelType.CODE128){
            return BarcodeTypes.CODE128;
        } else if (LabelType == LabelType.DATAMATRIX){
            return BarcodeTypes.DATA_MATRIX;
        } else if (LabelType == LabelType.PDF417){
            return BarcodeTypes.PDF417;
        } else if (LabelType == LabelType.GS1_DATABAR
                || LabelType == LabelType.GS1_DATABAR_EXP
                || LabelType == LabelType.GS1_DATABAR_LIM
                || LabelType == LabelType.UPCA
                || LabelType == LabelType.UPCE0
                || LabelType == LabelType.UPCE1
                || LabelType == LabelType.EAN128){
            return BarcodeTypes.GS1;
        } else {
            return BarcodeTypes.UNKNOWN;
        }
    }

    @Override
    public void setContext(Context context) {
        // The EMDK callbacks read this field when they fire, so a replacement context must also be
        // an Activity.
        this.context = context;
    }

    @Override
    public void setContext(Context context, ScanInterface scannerInterface) {
        this.context = context;
        this.mScanInterface = scannerInterface;
    }
}
