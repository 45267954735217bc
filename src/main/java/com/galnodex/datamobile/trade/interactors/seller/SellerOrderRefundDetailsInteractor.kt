/*
 * Serves a seller's order-refund details screen by passing each call to one of nine local
 * repositories, each created once per interactor instance. Refund header fields, such as statuses,
 * pay type, address, email, comment, partner and phone, go through orderRefundLocalRepo. Refund
 * lines are read, inserted, updated and deleted through orderRefundDetailLocalRepo. Pending
 * changes are queued with insertSyncStack. The one method with its own logic searches an order's
 * detail barcodes for a scanned value.
 */
package com.galnodex.datamobile.trade.interactors.seller

import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.Art
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.DocRefundChoicedItem
import com.galnodex.datamobile.trade.common.objects.OrderDetailsBarcode
import com.galnodex.datamobile.trade.common.objects.OrderRefund
import com.galnodex.datamobile.trade.common.objects.OrderRefundDetail
import com.galnodex.datamobile.trade.common.objects.OrderRefundDetailsBarcode
import com.galnodex.datamobile.trade.repositories.local.ArtCharLocalRepo
import com.galnodex.datamobile.trade.repositories.local.ArtLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DocRefundChoiceItemLocalRepo
import com.galnodex.datamobile.trade.repositories.local.OrderDetailLocalRepo
import com.galnodex.datamobile.trade.repositories.local.OrderDetailsBarcodeLocalRepo
import com.galnodex.datamobile.trade.repositories.local.OrderRefundDetailLocalRepo
import com.galnodex.datamobile.trade.repositories.local.OrderRefundDetailsBarcodeLocalRepo
import com.galnodex.datamobile.trade.repositories.local.OrderRefundLocalRepo
import com.galnodex.datamobile.trade.repositories.local.SyncStackLocalRepo

import java.util.ArrayList

class SellerOrderRefundDetailsInteractor {

    /**
     * Every repository is constructed here with no arguments, so all interactor instances each
     * hold their own set and nothing is injected.
     */
    private val orderRefundDetailLocalRepo = OrderRefundDetailLocalRepo()
    private val orderRefundLocalRepo = OrderRefundLocalRepo()
    private val orderDetailLocalRepo = OrderDetailLocalRepo()
    private val syncStackLocalRepo = SyncStackLocalRepo()
    private val orderDetailBarcodeLocalRepo = OrderDetailsBarcodeLocalRepo()
    private val orderRefundDetailBarcodeLocalRepo = OrderRefundDetailsBarcodeLocalRepo()
    private val docRefundChoiceItemLocalRepo = DocRefundChoiceItemLocalRepo()
    private val artCharLocalRepo = ArtCharLocalRepo()
    private val artLocalRepo = ArtLocalRepo()

    /**
     * Hands the table name, operation, field and inner ID unchanged to the sync-stack repository;
     * sync interactors later read such entries back by their operation and field.
     */
    fun insertSyncStack(
        tableName: String,
        operation: DMEnums.SyncStackOperations,
        field: String,
        innerID: Int
    ) {
        syncStackLocalRepo.insert(tableName, operation, field, innerID)
    }

    fun getOrderRefundDetailList(orderRefund: OrderRefund): ArrayList<OrderRefundDetail> {
        return orderRefundDetailLocalRepo.getList(orderRefund)
    }

    /**
     * The mode and document ID are passed together, so the same document ID can yield different
     * choice lists per refund mode.
     */
    fun getDocRefundChoiceItem(
        mode: DMEnums.DocRefundMode,
        docID: Int
    ): ArrayList<DocRefundChoicedItem> {
        return docRefundChoiceItemLocalRepo.getAvailableForRefundList(mode, docID)
    }

    fun updateClientNotificationType(orderRefund: OrderRefund): Boolean {
        return orderRefundLocalRepo.updateClientNotificationType(orderRefund)
    }

    /**
     * A refund line is matched on four values at once, refund, article characteristic server ID,
     * price and sum of sale, so two lines that differ only in price are kept apart; the nullable
     * result must be handled by the caller.
     */
    fun getOrderRefundDetailByParams(
        refundID: Int,
        artCharServerID: Int,
        price: Double,
        sumOfSale: Double,
    ): OrderRefundDetail? {
        return orderRefundDetailLocalRepo.getByParams(refundID, artCharServerID, price, sumOfSale)
    }

    /**
     * Returns the repository's Int result unchanged.
     */
    fun insertInDB(orderRefundDetail: OrderRefundDetail): Int {
        return orderRefundDetailLocalRepo.insertInDB(orderRefundDetail)
    }

    fun insertOrUpdateOrderRefundDetailBarcode(orderRefundDetailsBarcode: OrderRefundDetailsBarcode): Boolean {
        return orderRefundDetailBarcodeLocalRepo.insertOrUpdate(orderRefundDetailsBarcode)
    }

    /**
     * Gets order detail barcode by dataMatrix & order ID
     */
    fun getByOrderRefundIDAndDataMatrix(orderID: Int, barcode: String): OrderDetailsBarcode? {
        // Linear search over order details, not refund details: it loads every detail of the
        // order, then every barcode of each detail. For example, two details holding three
        // barcodes each give up to six barcodes compared. The result is null when the order has no
        // details or nothing matches.
        orderDetailLocalRepo.getList(orderID).forEach { orderDetail ->

            orderDetailBarcodeLocalRepo.getList(orderDetail).forEach { orderDetailsBarcode ->
                if (orderDetailsBarcode.barcodeFull == barcode || orderDetailsBarcode.barcodeKiz == barcode) {
                    // forEach is inline, so this return leaves the whole function, not just the
                    // lambda.
                    return orderDetailsBarcode
                }
            }
        }
        return null
    }

    fun updateInDBByRowID(orderRefundDetail: OrderRefundDetail): Boolean {
        // Despite the broader method name, this delegates to the repository's quantity update
        // keyed by row ID.
        return orderRefundDetailLocalRepo.updateQtyByRowId(orderRefundDetail)
    }

    fun getByRowID(rowID: Int): OrderRefundDetail? {
        return orderRefundDetailLocalRepo.getByRowID(rowID)
    }

    fun getArtCharByBarcode(barcode: String): ArtChar? {
        return artCharLocalRepo.getByBarcode(barcode)
    }

    fun getArtByServerId(serverID: Int): Art? {
        return artLocalRepo.getByServerID(serverID)
    }

    fun deleteFromDBByRowID(orderRefundDetail: OrderRefundDetail): Boolean {
        return orderRefundDetailLocalRepo.deleteFromDBByRowID(orderRefundDetail)
    }

    /**
     * Each update below writes one group of refund-header fields through orderRefundLocalRepo and
     * returns that repository's Boolean as is.
     */
    fun updateDocStatus(orderRefund: OrderRefund): Boolean {
        return orderRefundLocalRepo.updateDocStatus(orderRefund)
    }

    fun updatePayStatus(orderRefund: OrderRefund): Boolean {
        return orderRefundLocalRepo.updatePayStatus(orderRefund)
    }

    /**
     * The pay type is passed separately rather than read from orderRefund, so the caller chooses
     * which value is written.
     */
    fun updateTypePay(typePay: DMEnums.TypePay, orderRefund: OrderRefund): Boolean {
        return orderRefundLocalRepo.updateTypePay(typePay, orderRefund)
    }

    fun updateAddress(orderRefund: OrderRefund): Boolean {
        return orderRefundLocalRepo.updateAddress(orderRefund)
    }

    fun updateEmail(orderRefund: OrderRefund): Boolean {
        return orderRefundLocalRepo.updateEmail(orderRefund)
    }

    fun updateComment(orderRefund: OrderRefund): Boolean {
        return orderRefundLocalRepo.updateComment(orderRefund)
    }

    fun updatePartner(orderRefund: OrderRefund): Boolean {
        return orderRefundLocalRepo.updatePartner(orderRefund)
    }

    fun updatePhone(orderRefund: OrderRefund): Boolean {
        return orderRefundLocalRepo.updatePhone(orderRefund)
    }
}
