/*
 * A 60-second countdown whose finish starts a KKM state check when the check thread is idle.
 */
package com.galnodex.datamobile.trade.common.services

import android.os.CountDownTimer

/**
 * Runs 60000 ms with 1000 ms ticks; the ticks do nothing, only onFinish acts.
 */
class KkmCheckTimer : CountDownTimer(60000, 1000) {
    override fun onFinish() {
        try {
            if (!FiscalPrintService.isCheckThreadBusy) FiscalPrintService.startCheckState()
            // Restarts the shared timer so checks repeat; an exception thrown before this line
            // skips the restart and is only printed.
            FiscalPrintService.kkmTimer?.start()
        } catch (e: Exception) {
            println(e)
        }
    }

    override fun onTick(millisUntilFinished: Long) {  }
}
