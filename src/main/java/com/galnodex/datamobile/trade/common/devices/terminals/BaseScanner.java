/*
 * Declares the operations each scanner driver implements: binding a context and callback,
 * connecting and closing, starting and stopping scans, delivering barcodes, and opening settings.
 */
package com.galnodex.datamobile.trade.common.devices.terminals;

import android.content.Context;

import com.galnodex.datamobile.trade.common.helpers.interfaces.ScanInterface;
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs;

public abstract class BaseScanner {

    public abstract void setContext(Context con, ScanInterface scanInterface);

    public abstract void setContext(Context con);

    public abstract boolean connectToScanner();

    public abstract void closeScanner();

    public abstract void onStartScan();

    public abstract void onStopScan();

    /**
     * Does nothing unless a driver overrides it.
     */
    public void onStartScan(BarcodeArgs ba) { }

    public abstract void sendBarcode(BarcodeArgs ba);

    public abstract void openSettings();

}
