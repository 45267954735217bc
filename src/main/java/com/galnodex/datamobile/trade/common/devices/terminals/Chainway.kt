/*
 * Bridges a scanner that reports reads as broadcasts to the app's ScanInterface. connectToScanner
 * registers dataReceiver for ACTION on the current context, and closeScanner unregisters it. Each
 * matching broadcast becomes a BarcodeArgs that is posted to the listener on the UI thread of that
 * context, but only when the context is an Activity. The receiverRegistered flag records whether a
 * registration exists, so that changing the context can move it.
 */
package com.galnodex.datamobile.trade.common.devices.terminals

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.galnodex.datamobile.trade.common.enums.BarcodeTypes
import com.galnodex.datamobile.trade.common.helpers.interfaces.ScanInterface
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs

class Chainway(
    private var context: Context?,
    private var scanInterface: ScanInterface?
) : BaseScanner() {
    override fun setContext(context: Context?) {
        // Unregistering has to use the context that registered the receiver, so the old context is
        // closed before it is replaced and the receiver is then registered on the new one. If
        // nothing was registered, only the context changes.
        val wasRegistered = receiverRegistered
        if (wasRegistered) closeScanner()
        this.context = context
        if (wasRegistered) connectToScanner()
    }

    override fun setContext(context: Context?, scanInterface: ScanInterface?) {
        // After this close the flag is false, so the one-argument overload below only swaps the
        // context, and the single registration happens at the end.
        closeScanner()
        this.setContext(context)
        this.scanInterface = scanInterface
        connectToScanner()
    }

    override fun connectToScanner(): Boolean {
        return try {
            val filter = IntentFilter(ACTION)
            context?.registerReceiver(dataReceiver, filter)
            // The flag is set only when a context actually took the registration.
            receiverRegistered = context != null
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    override fun onStartScan() {
        // Do operations when press scan btn
    }

    override fun closeScanner() {
        context?.unregisterReceiver(dataReceiver)
        receiverRegistered = false
    }

    override fun onStopScan() {
        // Do operations when release scan btn
    }

    override fun openSettings() {
        // Device dont have setting in app
    }

    override fun sendBarcode(barcodeArgs: BarcodeArgs?) {
        barcodeArgs?.let { _ ->
            val activity = (context as? Activity)
            activity?.runOnUiThread {
                scanInterface?.onBarcodeScanned(barcodeArgs)
            }
        }
    }

    private val dataReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == ACTION) {
                val dataString = intent.getStringExtra(DATA_EXTRA)
                val typeCode = intent.getStringExtra(CODE_TYPE_EXTRA)
                // Missing data becomes an empty barcode. The type extra is matched without regard
                // to case, so "ean128" gives GS1, while null or unlisted names give UNKNOWN.
                sendBarcode(BarcodeArgs(dataString ?: "", getBarcodeType(typeCode)))
            }
        }
    }

    private fun getBarcodeType(mType: String?): BarcodeTypes {
        return when (mType?.uppercase()) {
            "EAN13" -> BarcodeTypes.EAN13
            "DATAMATRIX" -> BarcodeTypes.DATA_MATRIX
            "PDF417" -> BarcodeTypes.PDF417
            "EAN128" -> BarcodeTypes.GS1
            "CODE128" -> BarcodeTypes.CODE128
            else -> BarcodeTypes.UNKNOWN
        }
    }

    private var receiverRegistered = false

    private companion object {
        private const val ACTION = "com.scanner.broadcast"
        private const val DATA_EXTRA = "data"
        private const val CODE_TYPE_EXTRA = "CODE_TYPE"
    }
}
