/*
 * Drives the scanner through the AIDC library, whose manager is created asynchronously.
 * connectToScanner only requests the manager. mCreatedCallback later stores it and creates a
 * BarcodeReader; this class is then registered as listener, properties are applied and the reader
 * is claimed. onStartScan and onStopScan switch aim, light and decode on and off together. Read
 * events are posted to the UI thread, mapped to a BarcodeTypes value and passed through
 * sendBarcode to the callback. Changing the context closes the reader and manager and repeats the
 * whole connect sequence.
 */
package com.galnodex.datamobile.trade.common.devices.terminals;

import android.app.Activity;
import android.content.Context;

import com.honeywell.aidc.AidcManager;
import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.BarcodeReadEvent;
import com.honeywell.aidc.BarcodeReader;
import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.common.enums.BarcodeTypes;
import com.galnodex.datamobile.trade.common.helpers.Utils;
import com.galnodex.datamobile.trade.common.helpers.interfaces.ScanInterface;
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs;

public class Honeywell extends BaseScanner implements BarcodeReader.BarcodeListener {

    Context context;
    ScanInterface mScanInterface;

    private AidcManager manager;
    private BarcodeReader barcodeReader;

    boolean mBreakedManuallyScan = false;

    public Honeywell(Context con, ScanInterface scanInterface) {
        this.context = con;
        this.mScanInterface = scanInterface;
    }

    public boolean connectToScanner() {
        try {
            // Returns at once. The reader exists only after mCreatedCallback runs, so a scan
            // started before then fails on a null reader and shows an error.
            AidcManager.create(context, mCreatedCallback);

        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.showError(Utils.getResourcesString(R.string.res_scanner_connect_error), "" + ex);
            return false;
        }

        // true means the request was made, not that a reader is ready.
        return true;
    }

    public void closeScanner() {
        try {
            // The reader is closed before the manager that created it.
            if (barcodeReader != null) {
                barcodeReader.close();
                barcodeReader = null;
            }

            if (manager != null) {
                manager.close();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.showError(Utils.getResourcesString(R.string.res_scanner_error), "" + ex);
        }
    }

    public void onStartScan() {
        try {
            mBreakedManuallyScan = false;
            barcodeReader.aim(true);
            barcodeReader.light(true);
            barcodeReader.decode(true);

        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.showError(Utils.getResourcesString(R.string.res_scanner_error), "" + ex);
        }
    }

    public void onStopScan() {
        try {
            mBreakedManuallyScan = true;
            barcodeReader.aim(false);
            barcodeReader.light(false);
            barcodeReader.decode(false);

        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.showError(Utils.getResourcesString(R.string.res_scanner_error), "" + ex);
        }
    }

    public void sendBarcode(BarcodeArgs ba) {
        try {
            if (ba.getBarcode() != null && !ba.getBarcode().equals("")) {
                mScanInterface.onBarcodeScanned(ba);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.showError(Utils.getResourcesString(R.string.res_scanner_error), "" + ex);
        }
    }

    public void openSettings() {

    }

    public void setContext(Context con) {
        // Connect with new context
        closeScanner();
        this.context = con;
        connectToScanner();
    }

    public void setContext(Context con, ScanInterface scanInterface) {
        // Connect with new context
        closeScanner();
        this.context = con;
        this.mScanInterface = scanInterface;
        connectToScanner();
    }

    @Override
    public void onBarcodeEvent(final BarcodeReadEvent event) {
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                // Example: a code id of "j" gives CODE128, so the callback receives the data
                // tagged with that type.
                sendBarcode(new BarcodeArgs(event.getBarcodeData(), GetTypeBarcode(event.getCodeId())));
            }
        });
    }

    @Override
    public void onFailureEvent(BarcodeFailureEvent barcodeFailureEvent) {

    }

    /**
     * Built once per instance and reused by every connect, so each onCreated replaces manager and
     * reader.
     */
    public AidcManager.CreatedCallback mCreatedCallback = new AidcManager.CreatedCallback() {
        @Override
        public void onCreated(AidcManager aidcManager) {
            try {
                manager = aidcManager;
                barcodeReader = manager.createBarcodeReader();
                // A null reader gets no listener, settings or claim, so no events arrive.
                if (barcodeReader != null) {
                    SetScannerConnected(barcodeReader);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Registers the listener, applies settings, then claims the reader. A failure at any step is
     * printed and the later steps are skipped.
     */
    private void SetScannerConnected(BarcodeReader reader) {

        try {
            barcodeReader = reader;
            // register bar code event listener

            barcodeReader.addBarcodeListener(this);
            applySettings();

            // claim scanner
            barcodeReader.claim();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * All properties are set in one try, so the first rejected property stops the rest from being
     * applied.
     */
    private void applySettings() {
        try {
            // set the trigger mode to client control
            barcodeReader.setProperty("TRIG_CONTROL_MODE", "clientControl");
            // set the bar code types
            barcodeReader.setProperty("DEC_EAN13_ENABLED", true);
            barcodeReader.setProperty("DEC_CODE93_ENABLED", true);
            barcodeReader.setProperty("DEC_PDF417_ENABLED", true);
            barcodeReader.setProperty("DEC_EAN8_ENABLED", true);
            barcodeReader.setProperty("DEC_CODE11_ENABLED", true);
            barcodeReader.setProperty("DEC_CODE128_ENABLED", true);
            barcodeReader.setProperty("DEC_GS1_128_ENABLED", true);
            barcodeReader.setProperty("DEC_UPCA_ENABLE", true);
            barcodeReader.setProperty("DEC_UPCA_TRANSLATE_TO_EAN13", true);
            barcodeReader.setProperty("DEC_EAN13_5CHAR_ADDENDA_ENABLED", true);

            barcodeReader.setProperty("DPR_LAUNCH_BROWSER", false);
            barcodeReader.setProperty("DEC_CODE39_ENABLED", true);
            barcodeReader.setProperty("DEC_CODE39_CHECK_DIGIT_MODE", "checkAndStrip");
            barcodeReader.setProperty("DPR_CHARSET", "UTF-8");
            barcodeReader.setProperty("DEC_RSS_14_ENABLED", true);
            barcodeReader.setProperty("DEC_RSS_EXPANDED_ENABLED", true);
            barcodeReader.setProperty("DEC_RSS_LIMITED_ENABLED", true);
            barcodeReader.setProperty("DEC_UPCA_CHECK_DIGIT_TRANSMIT", true);
            barcodeReader.setProperty("DEC_EAN13_CHECK_DIGIT_TRANSMIT", true);
            barcodeReader.setProperty("DEC_QR_ENABLED", true);
            barcodeReader.setProperty("DEC_EAN8_CHECK_DIGIT_TRANSMIT", true);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Maps the reader's one-character code id to BarcodeTypes. "I" and any unlisted id give
     * UNKNOWN. It expects a non-null id, since equals is called on it.
     */
    private BarcodeTypes GetTypeBarcode(String codeId) {

        if (codeId.equals("d")) {
            return BarcodeTypes.EAN13;
        } else if (codeId.equals("j")) {
            return BarcodeTypes.CODE128;
        } else if (codeId.equals("w")) {
            return BarcodeTypes.DATA_MATRIX;
        } else if (codeId.equals("r")) {
            return BarcodeTypes.PDF417;
        } else if (codeId.equals("I")) {
            return BarcodeTypes.UNKNOWN;
        } else if (codeId.equals("}")) {
            return BarcodeTypes.GS1;
        } else {
            return BarcodeTypes.UNKNOWN;
        }
    }

}
