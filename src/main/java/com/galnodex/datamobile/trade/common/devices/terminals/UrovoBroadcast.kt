/*
 * Receives decoded barcodes as broadcasts with the ACTION_DECODE_DATA action. connectToScanner
 * registers scanResultReceiver for that action on the current context, and closeScanner
 * unregisters it. The two-argument setContext runs close, swap and connect in that order, so the
 * receiver follows the new context. Each broadcast that carries a barcode string becomes a
 * BarcodeArgs, with its type taken from getBarcodeType. It is handed to the listener without any
 * switch of thread.
 */
package com.galnodex.datamobile.trade.common.devices.terminals

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.galnodex.datamobile.trade.common.enums.BarcodeTypes
import com.galnodex.datamobile.trade.common.helpers.interfaces.ScanInterface
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs

class UrovoBroadcast(
    private var context: Context?,
    private var scanInterface: ScanInterface?
) : BaseScanner() {

    private val BROADCAST_ACTION = "android.intent.ACTION_DECODE_DATA"
    private val INTENT_BARCODE_STRING = "barcode_string"
    private val INTENT_BARCODE_TYPE = "barcodeType"

    override fun setContext(context: Context?) {
        // Only the context is replaced here. Unlike the overload below, this one does not move the
        // receiver.
        this.context = context
    }

    override fun setContext(context: Context?, scanInterface: ScanInterface?) {
        closeScanner()
        this.context = context
        this.scanInterface = scanInterface
        connectToScanner()
    }

    override fun connectToScanner(): Boolean {
        // Errors thrown by the registration are caught and reported as false.
        try {
            val filter = IntentFilter(BROADCAST_ACTION)
            context?.registerReceiver(scanResultReceiver, filter)
        } catch (e: Exception) {
            return false
        }

        return true
    }

    override fun onStartScan() {}

    override fun openSettings() {
        // Device dont have setting in app
    }

    override fun onStopScan() {}

    override fun closeScanner() {
        // Exceptions from unregistering, such as when no receiver is registered, are ignored. This
        // lets setContext close first without checking any state.
        try {
            context?.unregisterReceiver(scanResultReceiver)
        } catch (e: Exception) {
        }
    }

    override fun sendBarcode(barcodeArgs: BarcodeArgs?) {
        barcodeArgs?.let { scanInterface?.onBarcodeScanned(barcodeArgs) }
    }

    private val scanResultReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let {
                val barcodeStr = intent.getStringExtra(INTENT_BARCODE_STRING)
                if (barcodeStr != null) {
                    // The type is read as a byte extra that defaults to 0, which getBarcodeType
                    // maps to UNKNOWN.
                    val bcType = it.getByteExtra(INTENT_BARCODE_TYPE, 0.toByte())
                    sendBarcode(BarcodeArgs(barcodeStr, getBarcodeType(bcType)))
                }
            }
        }
    }

    /**
     * Maps the type byte to BarcodeTypes, and several bytes share one type. For example, 11, 12
     * and 42 all give EAN13, and 17 and 19 both give GS1. Any unlisted value returns UNKNOWN.
     */
    fun getBarcodeType(type: Byte): BarcodeTypes {
        when (type.toInt()) {
            8 -> return BarcodeTypes.CODE128
            17 -> return BarcodeTypes.GS1
            19 -> return BarcodeTypes.GS1
            42 -> return BarcodeTypes.EAN13
            11 -> return BarcodeTypes.EAN13
            12 -> return BarcodeTypes.EAN13
            22 -> return BarcodeTypes.PDF417
            23 -> return BarcodeTypes.DATA_MATRIX
        }

        return BarcodeTypes.UNKNOWN
    }
}
