/*
 * Adapts a PAX scanner to BaseScanner while also implementing IScanner itself. The IScanner start
 * and close calls go to the nullable barcodeReader through safe calls, so they do nothing while it
 * is null. connectToScanner goes through open, which returns true without doing any other work.
 * Barcodes reach the listener only through onStartScan(barcodeArgs), which hands them to
 * sendBarcode.
 */
package com.galnodex.datamobile.trade.common.devices.terminals

import android.content.Context
import com.pax.dal.IScanner
import com.pax.dal.entity.EUartPort
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.helpers.interfaces.ScanInterface
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs

class PaxA77(
    var mContext: Context?, var scanInterface: ScanInterface?
) : BaseScanner(), IScanner {
    private var barcodeReader: IScanner? = null

    override fun open(): Boolean {
        return true
    }

    override fun setContext(context: Context?) {
        mContext = context
    }

    override fun setContext(context: Context?, scanInterface: ScanInterface?) {
        mContext = context
        this.scanInterface = scanInterface
    }

    override fun onStartScan() {
        // Do operations when press scan btn
    }

    override fun onStopScan() {
        // Do operations when release scan btn
    }

    override fun sendBarcode(barcodeArgs: BarcodeArgs?) {
        try {
            // An empty barcode string is skipped. Any exception thrown by the listener is printed
            // and shown to the user as an error, made from the scanner-error resource text and the
            // exception's text.
            if (barcodeArgs?.barcode != "") {
                scanInterface?.onBarcodeScanned(barcodeArgs)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(
                Utils.getResourcesString(R.string.res_scanner_error), "" + e
            )
        }
    }

    override fun connectToScanner(): Boolean {
        return open()
    }

    override fun onStartScan(barcodeArgs: BarcodeArgs?) {
        sendBarcode(barcodeArgs)
    }

    override fun openSettings() {
        TODO("Not yet implemented")
    }

    override fun closeScanner() {
        // Goes through close, so only barcodeReader is affected.
        close()
    }

    override fun start(listener: IScanner.IScanListener?) {
        barcodeReader?.start(listener)
        // A snackbar showing the listener's string form appears after every start call, whether or
        // not a reader exists.
        Utils.showSnackbar("START $listener")
    }

    override fun setPort(port: EUartPort?) {
        TODO("Not yet implemented")
    }

    override fun setContinuousTimes(times: Int): Boolean {
        TODO("Not yet implemented")
    }

    override fun close() {
        barcodeReader?.close()
    }

    override fun setTimeOut(timeout: Int) {
        TODO("Not yet implemented")
    }

    override fun setContinuousInterval(interval: Int) {
        TODO("Not yet implemented")
    }
}
