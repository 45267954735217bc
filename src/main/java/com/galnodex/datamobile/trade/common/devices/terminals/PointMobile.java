/*
 * Drives a scanner exposed as a system service through an AIDL interface. connectToScanner looks
 * the service up, initialises and configures the decoder, and registers a receiver for its
 * notification broadcast. On each notification the receiver pulls the latest result from the
 * service into a shared DecodeResult and passes its text through sendBarcode to the ScanInterface.
 * The service handle and the result buffer are static, so every instance shares them, and closing
 * any one instance deinitialises the decoder for all of them.
 */
package com.galnodex.datamobile.trade.common.devices.terminals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.ServiceManager;

import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.common.helpers.Utils;
import com.galnodex.datamobile.trade.common.helpers.interfaces.ScanInterface;
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs;

import device.scanner.DecodeResult;
import device.scanner.IScannerService;

public class PointMobile extends BaseScanner {
    Context context;
    /**
     * Null until connectToScanner finds the service, and null again after closeScanner; the
     * receiver checks it, so notifications that arrive in those states are ignored.
     */
    private static IScannerService iScanner = null;
    /**
     * A single buffer that aDecodeGetResult refills on every notification.
     */
    private static DecodeResult mDecodeResult = new DecodeResult();
    ScanInterface mScanInterface;

    public PointMobile(Context context, ScanInterface mScanInterface) {
        this.context = context;
        this.mScanInterface = mScanInterface;
    }

    public boolean connectToScanner() {
        try{
            // The lookup can return null; the receiver is still registered below, but onReceive
            // then does nothing.
            iScanner = IScannerService.Stub.asInterface(ServiceManager.getService("ScannerService"));
            if (iScanner != null) {
                iScanner.aDecodeAPIInit();
                try {
                    // A fixed 500 ms pause between API init and the configuration calls; an
                    // interrupt only cuts the wait short.
                    Thread.sleep(500);
                } catch (InterruptedException ignored) {
                }
                iScanner.aDecodeSetDecodeEnable(1);
                iScanner.aDecodeSetResultType(0);
                iScanner.aDecodeSetBeepEnable(0);
            }

            IntentFilter filter = new IntentFilter();
            filter.addAction("device.scanner.USERMSG");
            context.registerReceiver(ScanResultReceiver, filter);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showError(Utils.getResourcesString(R.string.res_scanner_error),e+"");
            return false;
        }
    }

    public void closeScanner() {
        try{
            // Deinit errors are caught on their own, so the handle is still cleared and the
            // receiver still unregistered.
            if (iScanner != null) {
                try {
                    iScanner.aDecodeAPIDeinit();
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.showError(Utils.getResourcesString(R.string.res_scanner_error),e+"");
                }
            }
            iScanner = null;
            context.unregisterReceiver(ScanResultReceiver);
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
            // Besides null and empty text, the literal "SCAN AGAIN" is dropped and never reaches
            // the callback.
            if (args.getBarcode() != null && !args.getBarcode().equals("") && !args.getBarcode().equals("SCAN AGAIN")) {
                mScanInterface.onBarcodeScanned(args);
            }
        }catch (Exception e) {
            e.printStackTrace();
            Utils.showError(Utils.getResourcesString(R.string.res_scanner_error),e+"");
        }
    }

    public BroadcastReceiver ScanResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (iScanner != null) {
                try {
                    // The current decodeValue is handed on at once, before the next notification
                    // refills the shared buffer.
                    iScanner.aDecodeGetResult(mDecodeResult);
                    sendBarcode(new BarcodeArgs(mDecodeResult.decodeValue));
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.showError(Utils.getResourcesString(R.string.res_scanner_error),e+"");
                }
            }
        }
    };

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
