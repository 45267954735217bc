/*
 * Adapts a DecodeManager-based scanner to the BaseScanner contract and forwards each successful
 * decode to the current ScanInterface as BarcodeArgs. connectToScanner releases any existing
 * manager, then creates a new one bound to the ScanRes handler, so decode outcomes arrive as
 * Handler messages. onStartScan and onStopScan return early until a manager exists. Both
 * setContext overloads close, swap the context (and callback), then reconnect, so the manager
 * always belongs to the latest context.
 */
package com.galnodex.datamobile.trade.common.devices.terminals;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.honeywell.decodemanager.DecodeManager;
import com.honeywell.decodemanager.barcode.DecodeResult;
import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.common.enums.BarcodeTypes;
import com.galnodex.datamobile.trade.common.helpers.Utils;
import com.galnodex.datamobile.trade.common.helpers.interfaces.ScanInterface;
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs;

public class Honeywell70e extends BaseScanner {
    Context context;
    ScanInterface mScanInterface;
    /**
     * Set false by every onStartScan and true by every onStopScan; only the decode-failed branch
     * of ScanRes reads it.
     */
    boolean mBreakedManuallyScan = false;
    DecodeManager mDecodeManager = null;
    /**
     * Holds the data of the most recent successful decode and is cleared to null when a decode
     * fails.
     */
    String barcode;

    public Honeywell70e(Context context, ScanInterface scannerInterface)
    {
        this.context = context;
        this.mScanInterface = scannerInterface;
    }

    @Override
    public void sendBarcode(BarcodeArgs args) {

    }

    @Override
    public boolean connectToScanner() {
        try {
            /**
             * Get a DecodeManager instance
             */
            if (mDecodeManager != null) {
                // Releasing before replacing means a repeated connect, such as the one in
                // setContext, does not leave an older manager alive.
                mDecodeManager.release();
                mDecodeManager = null;
            }

            // ScanRes is a field initializer, so it already exists when this runs; the library
            // posts decode outcomes to it.
            mDecodeManager = new DecodeManager(context, ScanRes);
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // If construction fails after a release, mDecodeManager is left null, so later start
            // and stop calls return early.
            Utils.showError(Utils.getResourcesString(R.string.res_scanner_connect_error), "" + ex);
            return false;
        }
    }

    @Override
    public void closeScanner() {
        if (mDecodeManager != null) {
            try {
                mDecodeManager.release();
                mDecodeManager = null;
            } catch (Exception e) {
                e.printStackTrace();
                Utils.showError(Utils.getResourcesString(R.string.res_scanner_disconnect_error), "" + e);
            }
        }
    }

    @Override
    public void onStartScan() {
        try {
            // Reset before the null check so a new scan is marked as not stopped even when no
            // manager exists.
            mBreakedManuallyScan = false;
            if (mDecodeManager == null) {
                return;
            }
            mDecodeManager.doDecode(6000);
        } catch (RemoteException e) {
            e.printStackTrace();
            Utils.showError(Utils.getResourcesString(R.string.res_scanner_error), "" + e);
        }
    }

    @Override
    public void onStopScan() {
        try {
            // Set before the null check and before cancelDecode, so the flag records the stop
            // request even without a manager.
            mBreakedManuallyScan = true;
            if (mDecodeManager == null) {
                return;
            }
            mDecodeManager.cancelDecode();
        } catch (RemoteException e) {
            e.printStackTrace();
            Utils.showError(Utils.getResourcesString(R.string.res_scanner_error), "" + e);
        }
    }

    @Override
    public void openSettings() {
        try {
            // There is no null check, so calling this with no manager throws NullPointerException,
            // which the catch below reports as a scanner error.
            mDecodeManager.getSymConfigActivityOpeartor().start();
        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.showError(Utils.getResourcesString(R.string.res_scanner_error), "" + ex);
        }
    }

    @Override
    public void setContext(Context context) {
        // Closing first releases the manager tied to the old context before a new one is built for
        // the new context.
        this.closeScanner();
        this.context = context;
        this.connectToScanner();
    }

    @Override
    public void setContext(Context context, ScanInterface scannerInterface) {
        this.closeScanner();
        this.context = context;
        this.mScanInterface = scannerInterface;
        this.connectToScanner();
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates this
     * object, so messages are handled on that thread.
     */
    private Handler ScanRes = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case 4096: // decode success
                    // msg.obj is cast without a check; this message code is taken to carry a
                    // DecodeResult.
                    DecodeResult decodeResult = (DecodeResult) msg.obj;
                    barcode = decodeResult.barcodeData;
                    BarcodeArgs args = new BarcodeArgs(barcode);
                    // Only the raw data is passed on; no barcode type is attached here.
                    mScanInterface.onBarcodeScanned(args);
                    break;
                case 4097: // decode failed
                    barcode = null;
                    if (!mBreakedManuallyScan) {
                    }
                    break;
                case 4098: // decode stopped
                    break;
                default:
                    // Other codes go to the base Handler, whose default handleMessage does
                    // nothing.
                    super.handleMessage(msg);
            }
        }
    };


    /**
     * Matching uses equals, so it is exact and case-sensitive: "D" falls through to UNKNOWN, and a
     * null argument throws NullPointerException.
     */
    private BarcodeTypes GetTypeBarcode(String LabelType) {
        // Maps the scanner's code id to a barcode type
        if (LabelType.equals("d")) {
            return BarcodeTypes.EAN13;
        } else if (LabelType.equals("j")){
            return BarcodeTypes.CODE128;
        } else if (LabelType.equals("w")){
            return BarcodeTypes.DATA_MATRIX;
        } else if (LabelType.equals("r")){
            return BarcodeTypes.PDF417;
        } else {
            return BarcodeTypes.UNKNOWN;
        }
    }
}
