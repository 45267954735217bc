/*
 * Serves the seller order screen: it loads an order by row ID, reads its received total and the
 * pay-status list, and writes its document status, pay status and buyer card. Each method is a
 * one-line forward. getBuyerCard is the only one that goes to a network repository; the rest use
 * local storage.
 */
package com.galnodex.datamobile.trade.interactors.seller

import com.galnodex.datamobile.trade.common.objects.Order
import com.galnodex.datamobile.trade.repositories.local.OrderLocalRepo
import com.galnodex.datamobile.trade.repositories.local.PayStatusLocalRepo
import com.galnodex.datamobile.trade.repositories.network.BuyerCardNetworkRepo

class SellerOrderInteractor {

    /**
     * Declared var, yet never reassigned in this class.
     */
    private var orderLocalRepo = OrderLocalRepo()
    private var payStatusLocalRepo = PayStatusLocalRepo()
    private var buyerCardNetworkRepo = BuyerCardNetworkRepo()


    fun getOrderByRowId(rowId: Int) = orderLocalRepo.getByRowID(rowId)

    fun calculateOrderReceivedSum(order: Order) = orderLocalRepo.calculateReceivedSum(order)

    fun removeBuyerCard(order: Order) = orderLocalRepo.removeBuyerCard(order)

    fun updateBuyerCard(order: Order) = orderLocalRepo.updateBuyerCard(order)

    fun updateOrderDocStatus(order: Order) = orderLocalRepo.updateDocStatus(order)

    fun updateOrderPayStatus(order: Order) = orderLocalRepo.updatePayStatus(order)

    fun getPayStatusList() = payStatusLocalRepo.getList()

    fun getBuyerCard(barcode: String) = buyerCardNetworkRepo.getBuyerCardByBarcode(barcode)
}
