/*
 * Prints a copy of the cheque numbered by the given text, showing a wait dialog and disabling the
 * print-copy setting until the fiscal service returns or fails, when both are restored.
 */
package com.galnodex.datamobile.trade.forms.common.devices

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.services.FiscalPrintService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Печать копии чека с указанным номером.
 */
suspend fun CommonFragmentKKMOperations.runChequeCopyPrint(newText: String)
{
    //Диалог ожидания
    val watingDialog = this@runChequeCopyPrint.showWaitProgressDialog(Utils.getResourcesString(R.string.res_checkout_printing_cheque_copy))
    watingDialog.show(this@runChequeCopyPrint.fragmentManager, "WaitDialog")

    this@runChequeCopyPrint.dmstSettingsKKMPrintCopyCheque.setEnabled(false)

    try
    {
        // The print call runs on the IO dispatcher, off the caller's thread; any exception it
        // throws still reaches the caller after the finally block.
        withContext(Dispatchers.IO) {
            FiscalPrintService.printChequeCopy(Utils.stringToInt(newText))
        }
    }
    finally
    {
        this@runChequeCopyPrint.dmstSettingsKKMPrintCopyCheque.setEnabled(true)

        watingDialog.dismiss()
    }
}
