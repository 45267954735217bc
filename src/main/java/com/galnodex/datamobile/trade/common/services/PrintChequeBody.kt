/*
 * Prints a fiscal cheque for a document and reports the outcome through kkmListener. For Delivery,
 * DeliveryRefund, Order and OrderRefund, it first sets isAttemptToPrint and saves it through the
 * matching interactor, then calls printCheck. On success it may print a copy from chequeData after
 * a pause. On failure it reports error, except that a Delivery whose error message contains the
 * closed-cheque text is handled as printed. The busy flag is cleared after each print call.
 */
package com.galnodex.datamobile.trade.common.services

import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.objects.BaseDocument
import com.galnodex.datamobile.trade.common.objects.Delivery
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import com.galnodex.datamobile.trade.common.objects.Order
import com.galnodex.datamobile.trade.common.objects.OrderRefund
import com.galnodex.datamobile.trade.interactors.delivery.DeliveryCheckoutInteractor
import com.galnodex.datamobile.trade.interactors.delivery.DeliveryRefundCheckoutInteractor
import com.galnodex.datamobile.trade.interactors.seller.SellerOrderCheckoutInteractor
import com.galnodex.datamobile.trade.interactors.seller.SellerOrderRefundCheckoutInteractor
import kotlinx.coroutines.delay

internal suspend fun FiscalPrintService.Companion.printChequeBody(doc: BaseDocument, details: ArrayList<*>) {
    var result: Boolean
    // The flag is saved before printing, so the stored document shows an attempt even when
    // printCheck fails or throws. Other document types skip this step.
    if (doc is Delivery) {
        doc.isAttemptToPrint = true
        DeliveryCheckoutInteractor().updateIsAttemptToPrint(doc)
    } else if (doc is DeliveryRefund) {
        doc.isAttemptToPrint = true
        DeliveryRefundCheckoutInteractor().updateIsAttemptToPrint(doc)
    } else if (doc is Order) {
        doc.isAttemptToPrint = true
        SellerOrderCheckoutInteractor().updateIsAttemptToPrint(doc)
    } else if (doc is OrderRefund) {
        doc.isAttemptToPrint = true
        SellerOrderRefundCheckoutInteractor().updateIsAttemptToPrint(doc)
    }
    result = printCheck(doc, details)
    setKKMIsBusy(false)
    if (result) {
        if (Settings.NEED_PRINT_COPY_CHEQUE) {
            // Waits two seconds after the main cheque before starting the copy.
            delay(2000)
            kkmListener.onKKMChequeCopyPrinting()
            setKKMIsBusy(true)
            // The copy is printed from the shared chequeData, not from doc or details.
            result = printCheckCopy(chequeData)
            setKKMIsBusy(false)
            if (result) {
                kkmListener.onKKMChequePrintingSuccess(chequeData)
            } else {
                kkmListener.onKKMChequeCopyError(error, chequeData)
            }
        } else {
            kkmListener.onKKMChequePrintingSuccess(chequeData)
        }
    } else {
        var shouldMarkPrintedIfServerSaysClosed = false
        if (doc is Delivery) {
            // The device reports that the cheque has already been closed
            if (error?.message?.contains("Чек Закрыт") == true) {
                shouldMarkPrintedIfServerSaysClosed = true
            }
            if (shouldMarkPrintedIfServerSaysClosed) {
                // With copies enabled, a closed cheque is reported as a copy error, so the
                // listener still receives chequeData.
                if (Settings.NEED_PRINT_COPY_CHEQUE) {
                    kkmListener.onKKMChequeCopyError(error, chequeData)
                } else {
                    kkmListener.onKKMChequePrintingSuccess(chequeData)
                }
            } else {
                kkmListener.onKKMError(error)
            }
        } else {
            kkmListener.onKKMError(error)
        }
    }
}
