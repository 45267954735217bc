/*
 * Reads refund payments through a local repository: one payment by row ID, and card or cash
 * payment totals for one user in reports.
 */
package com.galnodex.datamobile.trade.interactors.seller

import com.galnodex.datamobile.trade.common.objects.OrderRefundPayment
import com.galnodex.datamobile.trade.repositories.local.OrderRefundPaymentLocalRepo
import com.galnodex.datamobile.trade.repositories.network.OrderRefundPaymentNetworkRepo

class OrderRefundPaymentInteractor {

    private val orderRefundPaymentLocalRepo = OrderRefundPaymentLocalRepo()
    private val orderRefundPaymentNetworkRepo = OrderRefundPaymentNetworkRepo()

    fun getByRowID(rowId: Int): OrderRefundPayment? {return orderRefundPaymentLocalRepo.getByRowID(rowId)}

    /**
     * Returns a nullable Float from the repository, so a caller must handle null as well as a
     * number. The same holds for the cash total below.
     */
    fun getSumOfCardPaymentsForReport(userID: Int): Float? {return orderRefundPaymentLocalRepo.getSumOfCardPaymentsForReport(userID)}

    fun getSumOfCashPaymentsForReport(userID: Int): Float? {return orderRefundPaymentLocalRepo.getSumOfCashPaymentsForReport(userID)}

}
