package com.galnodex.datamobile.trade.common.devices.terminals;

import android.content.Context;

import com.galnodex.datamobile.trade.common.helpers.interfaces.ScanInterface;
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs;

/**
 * Universal setup for all non-compatible scanners
 */
public class Universal extends BaseScanner {
    public Universal() {

    }

    @Override
    public void setContext(Context context) {
        // Nothing to do here as universal does not have setup
    }

    @Override
    public void setContext(Context context, ScanInterface scanInterface) {
        // Nothing to do here as universal does not have setup
    }

    @Override
    public boolean connectToScanner() {
        // Nothing to do here as universal does not have setup
        return false;
    }

    @Override
    public void closeScanner() {
        // Nothing to do here as universal does not have setup
    }

    @Override
    public void onStartScan() {
        // Nothing to do here as universal does not have setup
    }

    @Override
    public void onStopScan() {
        // Nothing to do here as universal does not have setup
    }

    @Override
    public void sendBarcode(BarcodeArgs args) {
    }

    @Override
    public void openSettings() {
        // There are no scanner settings
    }
}
