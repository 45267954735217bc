/*
 * Prints a copy of the current delivery's cheque through FiscalPrintService.
 */
package com.galnodex.datamobile.trade.forms.delivery.detail

import com.galnodex.datamobile.trade.common.services.FiscalPrintService

internal class PrintChequeCopyCoroutine(
    private val fragment: FragmentDeliveryDetails,
) {
    /**
     * Throws if the activity's delivery is null.
     */
    suspend operator fun invoke() {
        // Печать копии чека
        FiscalPrintService.printChequeCopy(fragment.deliveryActivity.delivery!!.chequeNumber)
    }
}
