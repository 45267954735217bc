/*
 * Backs the seller order-detail screen with local-storage reads and writes for an order's header
 * fields, lines, line barcodes, complex-item components and refunds, plus sync-stack entries.
 * Nearly every method passes its arguments straight to one repository and returns the result. The
 * few exceptions each add one small rule: a count turned into a Boolean, a non-null assertion, or
 * a Double quantity narrowed to Int. Repositories are created once per interactor and kept in
 * private fields.
 */
package com.galnodex.datamobile.trade.interactors.seller

import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.ComplexArtChar
import com.galnodex.datamobile.trade.common.objects.Order
import com.galnodex.datamobile.trade.common.objects.OrderComplexDetail
import com.galnodex.datamobile.trade.common.objects.OrderDetail
import com.galnodex.datamobile.trade.common.objects.OrderDetailsBarcode
import com.galnodex.datamobile.trade.common.objects.OrderPayment
import com.galnodex.datamobile.trade.common.objects.OrderRefund
import com.galnodex.datamobile.trade.repositories.local.ArtCharLocalRepo
import com.galnodex.datamobile.trade.repositories.local.ArtLocalRepo
import com.galnodex.datamobile.trade.repositories.local.ComplexArtCharLocalRepo
import com.galnodex.datamobile.trade.repositories.local.OrderComplexDetailLocalRepo
import com.galnodex.datamobile.trade.repositories.local.OrderDetailLocalRepo
import com.galnodex.datamobile.trade.repositories.local.OrderDetailsBarcodeLocalRepo
import com.galnodex.datamobile.trade.repositories.local.OrderLocalRepo
import com.galnodex.datamobile.trade.repositories.local.OrderRefundLocalRepo
import com.galnodex.datamobile.trade.repositories.local.SyncStackLocalRepo

class SellerOrderDetailsInteractor {

    private val orderLocalRepo = OrderLocalRepo()
    private val orderDetailLocalRepo = OrderDetailLocalRepo()
    private val orderDetailBarcodeLocalRepo = OrderDetailsBarcodeLocalRepo()
    private val orderRefundLocalRepo = OrderRefundLocalRepo()
    private val orderComplexDetailLocalRepo = OrderComplexDetailLocalRepo()
    private val artCharLocalRepo = ArtCharLocalRepo()
    private val artLocalRepo = ArtLocalRepo()
    private val complexArtCharLocalRepo = ComplexArtCharLocalRepo()
    private val syncStackLocalRepo = SyncStackLocalRepo()
    /**
     * A second instance of the same repository class as orderDetailBarcodeLocalRepo. Only
     * isKmAlreadyScanned uses this one; the other barcode methods use the first.
     */
    private val orderDetailBarcodesLocalRepo =
        OrderDetailsBarcodeLocalRepo()



    fun insertSyncStack(tableName: String, operation: DMEnums.SyncStackOperations, field: String, key_ID: Int) =
        syncStackLocalRepo.insert(tableName, operation, field, key_ID)

    fun updateOrderClientNotificationType(order: Order) = orderLocalRepo.updateClientNotificationType(order)

    fun updateOrderTypePay(typePay: DMEnums.TypePay, order: Order) = orderLocalRepo.updateTypePay(typePay, order)

    /**
     * True when the repository counts at least one barcode row with this value on the order. A
     * count of zero, or any negative count, gives false.
     */
    fun isKmAlreadyScanned(orderId: Int, barcode: String): Boolean {
        return orderDetailBarcodesLocalRepo.getKmCountOnDoc(orderId, barcode) > 0
    }

    fun updateOrderEmail(order: Order) = orderLocalRepo.updateEmail(order)

    fun updateOrderPartner(order: Order) = orderLocalRepo.updatePartner(order)

    fun updateComment(order: Order) = orderLocalRepo.updateComment(order)

    fun updateAddress(order: Order) = orderLocalRepo.updateAddress(order)

    fun insertOrUpdateOrderDetailBarcode(orderDetailsBarcode: OrderDetailsBarcode) =
        orderDetailBarcodeLocalRepo.insertOrUpdate(orderDetailsBarcode)

    /**
     * Checks one order line only, while getRowExistByOrderIDAndBarcode below checks across the
     * whole order.
     */
    fun getRowExistByOrderDetailAndBarcode(orderDetailID: Int, barcode: String) =
        orderDetailBarcodeLocalRepo.getRowExistByOrderDetailAndBarcode(orderDetailID, barcode)

    fun getOrderDetailBarcodesQty(orderDetailID: Int) =
        orderDetailBarcodeLocalRepo.getOrderDetailBarcodesQtyByOrderDetailID(orderDetailID)

    fun getRowExistByOrderIDAndBarcode(orderID: Int, barcode: String) =
        orderDetailBarcodeLocalRepo.getRowExistByOrderIDAndBarcode(orderID, barcode)

    fun updatePhone(order: Order) = orderLocalRepo.updatePhone(order)

    fun getArtByServerId(serverID: Int) = artLocalRepo.getByServerID(serverID)

    fun getOrderReceivedPayments(order: Order): List<OrderPayment> = orderLocalRepo.getReceivedPayments(order)

    fun getOrderDetailList(orderID: Int) = orderDetailLocalRepo.getList(orderID)

    fun getOrderDetailByArtCharID(orderID: Int, artCharID: Int) =
        orderDetailLocalRepo.getByArtCharID(orderID, artCharID)

    /**
     * The !! turns a null result into a NullPointerException, so callers must pass the ID of a
     * line that exists.
     */
    fun getOrderDetailByRowID(innerID: Int) = orderDetailLocalRepo.getByRowID(innerID)!!

     fun insertOrderDetail(orderDetail: OrderDetail) = orderDetailLocalRepo.insert(orderDetail)

    /**
     * toInt truncates qty toward zero before it reaches the repository, so 2.9 is stored as 2 and
     * -1.7 as -1. NaN becomes 0, and values beyond Int range clamp to Int.MAX_VALUE or
     * Int.MIN_VALUE.
     */
    fun updateOrderDetailQty(orderDetailId: Int, qty: Double) =
        orderDetailLocalRepo.changeQty(orderDetailId, qty.toInt())

    /**
     * This overload hands the whole line to the repository instead of taking the quantity as a
     * separate argument.
     */
    fun changeQtyOrderDetail(orderDetail: OrderDetail) = orderDetailLocalRepo.changeQty(orderDetail)

    fun removeOrderDetail(orderDetail: OrderDetail) = orderDetailLocalRepo.remove(orderDetail)

    fun changePriceOrderDetail(orderDetail: OrderDetail) = orderDetailLocalRepo.changePrice(orderDetail)

    /** null when the order line has no row of this component yet. */
    fun getOrderComplexDetailByArtCharID(orderDetailID: Int, complexArtCharID: Int) =
        orderComplexDetailLocalRepo.getByArtCharID(orderDetailID, complexArtCharID)

    fun insertOrderComplexDetail(orderComplexDetail: OrderComplexDetail) =
        orderComplexDetailLocalRepo.insert(orderComplexDetail)

    fun changeQtyOrderComplexDetail(orderComplexDetail: OrderComplexDetail) =
        orderComplexDetailLocalRepo.changeQty(orderComplexDetail)

    /**
     * Component rows are cleared with delete on their repository, while order lines use remove.
     */
    fun removeOrderComplexDetail(orderComplexDetail: OrderComplexDetail) = orderComplexDetailLocalRepo.delete(orderComplexDetail)

    fun getArtCharByBarcode(barcode: String) = artCharLocalRepo.getByBarcode(barcode)

    /**
     * Returns every article characteristic matching the barcode, while getArtCharByBarcode above
     * returns the repository's single match.
     */
    fun getArtCharsByBarcode(barcode: String) = artCharLocalRepo.getListByBarcode(barcode)


    fun insertOrderRefundInDB(orderRefund: OrderRefund) = orderRefundLocalRepo.insertInDB(orderRefund)

    /**
     * Updates a refund by its row ID; it is the counterpart to insertOrderRefundInDB for a refund
     * already stored.
     */
    fun updateOrderRefundInDBByRowID(orderRefund: OrderRefund) = orderRefundLocalRepo.updateInDBByRowID(orderRefund)

    fun updateOrderRefundComment(orderRefund: OrderRefund) = orderRefundLocalRepo.updateComment(orderRefund)

    /**
     * The lookup gets both the component's server ID and its parent's server ID. It returns null
     * when the repository finds no match.
     */
    fun getComplexArtCharById(complArtCharServerId: Int, complArtCharParentServerId: Int): ComplexArtChar? {
        return complexArtCharLocalRepo.findByID(complArtCharServerId, complArtCharParentServerId)
    }
}
