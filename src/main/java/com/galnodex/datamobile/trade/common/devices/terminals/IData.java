/*
 * Drives a BarcodeControll device by polling. onStartScan starts a scan and launches a
 * BarcodeReadThread, which calls Barcode_Read repeatedly while the volatile m_scan flag is true.
 * The first read that passes the buffer check and decodes to a non-empty UTF-8 string stops the
 * scan and is delivered through sendBarcode to the ScanInterface. closeScanner and onStopScan
 * clear m_scan, so a reading thread leaves its loop at its next check. setContext only swaps
 * fields and keeps the BarcodeControll created in the constructor.
 */
package com.galnodex.datamobile.trade.common.devices.terminals;

import android.content.Context;
import android.util.Log;

import com.android.barcodecontroll.BarcodeControll;
import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.common.helpers.Utils;
import com.galnodex.datamobile.trade.common.helpers.interfaces.ScanInterface;
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs;

public class IData extends BaseScanner {
    Context context;
    ScanInterface mScanInterface;

    BarcodeControll barcodeControll;

    public IData(Context context, ScanInterface scannerInterface)
    {
        this.context = context;
        this.mScanInterface = scannerInterface;

        // Created once per IData; connectToScanner and closeScanner open and close this same
        // instance.
        barcodeControll = new BarcodeControll();
    }

    @Override
    public boolean connectToScanner() {
        try {
            barcodeControll.Barcode_open();
            return true;
        } catch(Exception ex) {
            Utils.showError(Utils.getResourcesString(R.string.res_scanner_connect_error), "" + ex);
            return false;
        }
    }

    @Override
    public void closeScanner() {
        try {
            // Cleared before closing so a running read thread stops looping after its current
            // read.
            m_scan = false;
            barcodeControll.Barcode_Close();
        } catch (Exception e) {
            Utils.showError(Utils.getResourcesString(R.string.res_scanner_error), "" + e);
            e.printStackTrace();
        }
    }

    @Override
    public void onStartScan() {
        try {
            Log.v("", "onScan");
            barcodeControll.Barcode_StartScan();
            // m_scan is set only after Barcode_StartScan returns; if that call throws, no read
            // thread is started.
            m_scan = true;
            // Every call creates a new thread, and all of them share m_scan, so a single
            // onStopScan ends them all.
            new BarcodeReadThread().start();
        } catch (Exception e) {
            Utils.showError(Utils.getResourcesString(R.string.res_scanner_error), "" + e);
            e.printStackTrace();
        }
    }

    @Override
    public void onStopScan() {
        try {
            m_scan = false;
            barcodeControll.Barcode_StopScan();
        } catch (Exception e) {
            Utils.showError(Utils.getResourcesString(R.string.res_scanner_error), "" + e);
            e.printStackTrace();
        }
    }

    @Override
    public void openSettings() {

    }

    @Override
    public void sendBarcode(BarcodeArgs args) {
        try
        {
            // Null or empty barcodes are dropped silently, and an exception from the callback is
            // only printed, never shown to the user.
            if( args.getBarcode() != null && !args.getBarcode().equals("") )
            {
                this.mScanInterface.onBarcodeScanned(args);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * volatile so that writes from stop and close calls on other threads are seen by the read
     * thread's loop check.
     */
    volatile boolean m_scan;
    private class BarcodeReadThread extends Thread
    {
        @Override
        public void run()
        {
            while( m_scan )
            {
                try
                {
                    byte[] buffer = barcodeControll.Barcode_Read();
                    // Skip reads that contain any byte below 1
                    boolean isBufferEmpty = false;
                    for (int i=0; i<buffer.length; i++)
                        if ((buffer[i] & 0xFF) < 1)
                            isBufferEmpty = true;
                    if(isBufferEmpty)
                        continue;
                    // The whole buffer is decoded, so a 13-byte buffer of digits becomes a
                    // 13-character string; length > 0 only rejects a zero-length buffer.
                    String data = new String(buffer, "UTF-8");
                    if( data.length() > 0 )
                    {
                        // onStopScan clears m_scan and stops the device before delivery, and the
                        // return ends the thread after one barcode; sendBarcode runs on this
                        // background thread.
                        onStopScan();
                        sendBarcode(new BarcodeArgs(data));
                        return;
                    }
                }
                catch(Exception ex)
                {
                    // A failing read is reported and the loop continues, so an error that persists
                    // is shown on each pass while m_scan stays true.
                    Utils.showError(Utils.getResourcesString(R.string.res_scanner_error), "" + ex);
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public void setContext(Context context) {
        // Only the field changes; the open device and any running read thread are unaffected.
        this.context = context;
    }

    @Override
    public void setContext(Context context, ScanInterface scannerInterface) {
        this.context = context;
        this.mScanInterface = scannerInterface;
    }

}
