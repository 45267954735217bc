/*
 * Provides read, delete and per-field update operations on a stored order refund, plus refund
 * payments and report data. Every method delegates to the local refund repository held by the
 * instance. Most update methods return the repository's Boolean as given. updateIsCheckPrinted
 * instead turns a false result into an exception carrying a localized message.
 */
package com.galnodex.datamobile.trade.interactors.seller

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.OrderRefund
import com.galnodex.datamobile.trade.common.objects.OrderRefundPayment
import com.galnodex.datamobile.trade.repositories.local.OrderRefundLocalRepo
import com.galnodex.datamobile.trade.repositories.network.OrderRefundNetworkRepo

import java.util.ArrayList

class OrderRefundInteractor {

    private var orderRefundLocalRepo = OrderRefundLocalRepo()
    private var orderRefundNetworkRepo = OrderRefundNetworkRepo()

    fun getByRowID(rowId: Int): OrderRefund? {return orderRefundLocalRepo.getByRowID(rowId)}

    /**
     * Returns the repository's list of Int values for the report as given.
     */
    fun getDataForReport(): ArrayList<Int> {return orderRefundLocalRepo.getDataForReport()}

    fun getRefundPayments(orderRefund: OrderRefund): ArrayList<OrderRefundPayment> {return orderRefundLocalRepo.getRefundPayments(orderRefund)}

    /**
     * The nullable Boolean comes from the repository unchanged, so null is a possible result
     * alongside true and false.
     */
    fun delete(orderRefund: OrderRefund): Boolean? {return orderRefundLocalRepo.delete(orderRefund)}

    fun deleteFromDBByServerID(serverID: Int): Boolean {return orderRefundLocalRepo.deleteFromDBByServerID(serverID)}

    fun calculateRefundedSum(orderRefund: OrderRefund): Double {return orderRefundLocalRepo.calculateRefundedSum(orderRefund)}

    fun updateDocStatus(orderRefund: OrderRefund): Boolean {return orderRefundLocalRepo.updateDocStatus(orderRefund)}

    /**
     * Declares the checked Exception for Java callers. Kotlin callers are not forced to catch it.
     */
    @Throws(Exception::class)
    fun updateIsCheckPrinted(orderRefund: OrderRefund) {
        // The update's Boolean is checked instead of returned. On false, the message is read from
        // string resources and thrown, so callers never see a false return from this method.
        val result = orderRefundLocalRepo.updateIsCheckPrinted(orderRefund)
        if (!result) throw Exception(Utils.getResourcesString(R.string.res_error_is_check_printed))
    }

    fun updatePayStatus(orderRefund: OrderRefund): Boolean {return orderRefundLocalRepo.updatePayStatus(orderRefund)}

    fun updateClientNotificationType(orderRefund: OrderRefund): Boolean {return orderRefundLocalRepo.updateClientNotificationType(orderRefund)}

    /**
     * The new pay type is passed separately from the refund object, so the refund's own type field
     * need not be set first.
     */
    fun updateTypePay(typePay: DMEnums.TypePay, orderRefund: OrderRefund): Boolean {return orderRefundLocalRepo.updateTypePay(typePay, orderRefund)}

    fun updateAddress(orderRefund: OrderRefund): Boolean {return orderRefundLocalRepo.updateAddress(orderRefund)}

    fun updateEmail(orderRefund: OrderRefund): Boolean {return orderRefundLocalRepo.updateEmail(orderRefund)}

    fun updateComment(orderRefund: OrderRefund): Boolean {return orderRefundLocalRepo.updateComment(orderRefund)}

    fun updatePartner(orderRefund: OrderRefund): Boolean {return orderRefundLocalRepo.updatePartner(orderRefund)}

    fun updatePhone(orderRefund: OrderRefund): Boolean {return orderRefundLocalRepo.updatePhone(orderRefund)}

}
