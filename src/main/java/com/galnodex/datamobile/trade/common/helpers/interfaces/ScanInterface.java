/*
 * Scanner callbacks: one delivers BarcodeArgs, the other signals a scan key press.
 */
package com.galnodex.datamobile.trade.common.helpers.interfaces;

import com.galnodex.datamobile.trade.common.objects.BarcodeArgs;

public interface ScanInterface {
    void onBarcodeScanned(BarcodeArgs barcodeArgs);
    void onScanKeyPressed();
}
