/*
 * Connects to the device and prints the configured number of slip copies, pausing between them.
 * Any exception is stored, shown and reported, and the result is false.
 */
package com.galnodex.datamobile.trade.common.services

import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.SlipData

internal suspend fun FiscalPrintService.Companion.printSlipCoroutineBody(slipData: SlipData?): Boolean {
    try {
        connectToKKM()

        // A zero or negative count is written back into Settings as 1.
        if (Settings.KKM_SLIP_QTY <= 0) {
            Settings.KKM_SLIP_QTY = 1
        }

        val slipQty = Settings.KKM_SLIP_QTY
        for (itemIndex in 1..slipQty) {
            getKKM()?.printSlip(slipData)
            // Pause between copies, except after the last one
            if (Settings.KKM_SLIP_QTY > 1 && Settings.KKM_SLIP_QTY != itemIndex && Settings.KKM_SLIP_INTERVAL > 0) {
                // With 3 copies and an interval of 2, it sleeps 2 seconds after copies 1 and 2,
                // blocking the thread.
                Thread.sleep((Settings.KKM_SLIP_INTERVAL) * 1000L)
            }
        }

        return slipQty >= 1
    } catch (e: Exception) {
        Utils.showToastAsync(e.message)
        error = e
        kkmListener.onKKMError(e)
        return false
    }
}
