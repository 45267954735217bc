/*
 * Reads 1D barcodes through a native Barcode1D reader, which it polls on a worker thread. Each
 * trigger in onStartScan starts one Read thread, guarded by the ScanIsBusy flag. The thread calls
 * scan(), posts the result to the UI thread of the context, and sendBarcode forwards any non-empty
 * text to the ScanInterface. connectToScanner must open the reader before a scan, and closeScanner
 * releases it.
 */
package com.galnodex.datamobile.trade.common.devices.terminals;

import android.app.Activity;
import android.content.Context;

import com.rscja.deviceapi.Barcode1D;
import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.common.helpers.Utils;
import com.galnodex.datamobile.trade.common.helpers.interfaces.ScanInterface;
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs;

public class Reckon extends BaseScanner {
    static {
        // Runs when the class is first used; if the native library is missing this throws
        // UnsatisfiedLinkError before any instance exists.
        System.loadLibrary("DeviceAPI");
    }
    Context context;
    Barcode1D barcode1DReader;
    ScanInterface mScanInterface;
    String barcode;
    /**
     * Set when a Read thread starts, and cleared when it ends or its result is delivered, so
     * triggers that arrive during a scan are ignored.
     */
    boolean ScanIsBusy = false;
    Read mThread;

    @Override
    public boolean connectToScanner() {
        try{
            barcode1DReader = Barcode1D.getInstance();
            barcode1DReader.open();
            return true;
        } catch (Exception e) {
            // A failure to open is only logged; the caller learns of it from the false result.
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onStartScan() {
        try {
            // A trigger that arrives while a Read thread is still active returns without starting
            // another thread.
            if(ScanIsBusy) return;
            mThread =  new Read();
            mThread.start();
            ScanIsBusy = true;
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showError(Utils.getResourcesString(R.string.res_scanner_error),e+"");
        }
    }

    /**
     * Does nothing, so a Read thread that is already running is not interrupted.
     */
    @Override
    public void onStopScan() {

    }

    @Override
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
        ScanIsBusy = false;
    }

    private class Read extends Thread {
        @Override
        public void run() {
            try {
                final String barcode = barcode1DReader.scan();
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendBarcode(new BarcodeArgs(barcode));
                        ScanIsBusy = false;
                    }
                });
                super.run();
            } catch (Exception e) {
                e.printStackTrace();
                Utils.showError(Utils.getResourcesString(R.string.res_scanner_error),e+"");
            } finally {
                // Cleared even when scan() or the cast throws, so a failed read does not block
                // later triggers.
                ScanIsBusy = false;
            }
        }
    }

    @Override
    public void closeScanner() {
        try{
            barcode1DReader.close();
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showError(Utils.getResourcesString(R.string.res_scanner_error),e+"");
        }
    }

    public Reckon(Context context, ScanInterface mScanInterface) {
        this.context = context;
        this.mScanInterface = mScanInterface;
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
