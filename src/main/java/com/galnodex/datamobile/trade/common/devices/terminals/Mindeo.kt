/*
 * Drives a scanner through the HDMS ScanManager module, which is fetched once when the object is
 * constructed. connectToScanner sets the decode mode, registers decodeCallback and opens the
 * module. onStartScan and onStopScan start and stop decoding. closeScanner undoes the connection
 * by removing the callback and then closing and releasing the module. Decoded bundles arrive at
 * decodeCallback, which builds BarcodeArgs and passes them to sendBarcode for delivery on the UI
 * thread.
 */
package com.galnodex.datamobile.trade.common.devices.terminals

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.hyatta.hdms.HDMSManager
import com.hyatta.hdms.scanner.ScanManager
import com.hyatta.scanner.IDecodeCallback
import com.galnodex.datamobile.trade.common.enums.BarcodeTypes
import com.galnodex.datamobile.trade.common.helpers.interfaces.ScanInterface
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs

class Mindeo(
    private var context: Context?,
    private var scanInterface: ScanInterface?
) : BaseScanner() {
    private val scanManager =
        HDMSManager.getInstance().getModuleManager(HDMSManager.MODULE_TYPE.SCANNER) as ScanManager

    override fun setContext(context: Context?) {
        this.context = context
    }

    override fun setContext(context: Context?, scanInterface: ScanInterface?) {
        this.context = context
        this.scanInterface = scanInterface
    }

    override fun connectToScanner(): Boolean {
        scanManager.setDecodeMode(0)
        scanManager.addDecodeCallback(decodeCallback)
        scanManager.open()
        return true
    }

    override fun onStartScan() {
        scanManager.startDecode()
    }

    override fun openSettings() {
        // Device dont have setting in app
    }

    override fun onStopScan() {
        scanManager.stopDecode()
    }

    override fun closeScanner() {
        scanManager.removeDecodeCallback(decodeCallback)
        scanManager.close()
        scanManager.release()
    }

    override fun sendBarcode(barcodeArgs: BarcodeArgs?) {
        // Null args and null or empty barcodes are dropped before the context is touched.
        if (barcodeArgs?.barcode.isNullOrEmpty()) {
            return
        }
        (context as Activity).runOnUiThread {
            scanInterface?.onBarcodeScanned(barcodeArgs)
        }
    }

    private fun getBarcodeType(codeType: Int?): BarcodeTypes {
        return BarcodeTypes.CODE128
    }

    private val decodeCallback: IDecodeCallback.Stub = object : IDecodeCallback.Stub() {
        override fun onDecodeComplete(bundle: Bundle) {
            // Reads the text under "scandata" and the integer type under "barcode_type". A bundle
            // without text produces no scan.
            val barcode = bundle.getString("scandata")
            val codeType = bundle.getInt("barcode_type")
            if (barcode != null) {
                sendBarcode(BarcodeArgs(barcode, getBarcodeType(codeType)))
            }
        }
    }
}
