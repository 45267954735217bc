/*
 * Prints a copy of the cheque whose number is stored on the view model's current delivery refund.
 */
package com.galnodex.datamobile.trade.forms.delivery.detail

import com.galnodex.datamobile.trade.common.services.FiscalPrintService

/**
 * Method to print cheque copy
 */
suspend fun printChequeCopyWorker(fragment: FragmentDeliveryRefundDetails) = with(fragment) {
    val chequeNumber = viewModel.currentDeliveryRefund.chequeNumber

    FiscalPrintService.printChequeCopy(chequeNumber)
}
