/*
 * Reads and writes the data behind scanning marked goods into an order refund. It uses the local
 * repositories created with each instance. Most methods hand one call to a single repository and
 * return its result unchanged. Only the two list builders combine repositories: they start from a
 * refund ID, look up the order that refund belongs to, and then walk either that order's details
 * or every refund of that order. They flatten the barcodes they find into one list. Nothing is
 * cached between calls, so each lookup reflects what the repositories hold at that moment.
 */
package com.galnodex.datamobile.trade.interactors.seller

import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.Art
import com.galnodex.datamobile.trade.common.objects.ArtChar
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

class FragmentOrderRefundScanMarkedDetailsInteractor {

    private val orderRefundDetailBarcodeLocalRepo = OrderRefundDetailsBarcodeLocalRepo()
    private val orderRefundDetailLocalRepo = OrderRefundDetailLocalRepo()
    private val orderRefundLocalRepo = OrderRefundLocalRepo()
    private val orderDetailsLocalRepo = OrderDetailLocalRepo()
    private val orderDetailBarcodesLocalRepo = OrderDetailsBarcodeLocalRepo()
    private val docRefundChoiceItemLocalRepo = DocRefundChoiceItemLocalRepo()
    private val artCharLocalRepo = ArtCharLocalRepo()
    private val artLocalRepo = ArtLocalRepo()
    private val syncStackLocalRepo = SyncStackLocalRepo()

    /**
     * Passes the table name, operation, field and key straight to the sync stack repository. The
     * same call appears in the other interactors here.
     */
    fun insertSyncStack(tableName: String, operation : DMEnums.SyncStackOperations, field : String, key_ID : Int) {
        syncStackLocalRepo.insert(tableName, operation, field, key_ID)
    }

    /**
     * The refund ID is used only to resolve its order ID. The order's details are then fetched,
     * and each detail's barcode list is appended in detail order. For example, an order with two
     * details holding 3 and 0 barcodes yields 3 entries. An order with no details yields an empty
     * list.
     */
    fun getOrderDetailBarcodesByOrderRefundId(orderRefundID: Int): List<OrderDetailsBarcode> {
        val orderID = orderRefundLocalRepo.getOrderIdByOrderRefundId(orderRefundID)
        val orderDetails = orderDetailsLocalRepo.getList(orderID)
        val orderDetailBarcodes = ArrayList<OrderDetailsBarcode>()
        for (orderDetail in orderDetails) {
            for (barcode in orderDetailBarcodesLocalRepo.getList(orderDetail)) {
                orderDetailBarcodes.add(barcode)
            }
        }
        return orderDetailBarcodes
    }

    /**
     * Covers every refund of the same order, not just the refund passed in, so barcodes from
     * sibling refunds are included. For example, two refunds each with one detail of 2 barcodes
     * give 4 entries. A null refund list from the repository produces an empty result rather than
     * an error.
     */
    fun getOrderRefundDetailsBarcodeByOrderRefundId(orderRefundID: Int): List<OrderRefundDetailsBarcode> {
        val orderID = orderRefundLocalRepo.getOrderIdByOrderRefundId(orderRefundID)
        val orderRefunds = orderRefundLocalRepo.getOrderRefundsListByOrderId(orderID)
        val orderRefundBarcodeList = ArrayList<OrderRefundDetailsBarcode>()
        if (orderRefunds != null) {
            for (orderRefund in orderRefunds) {
                // Details are looked up by each refund's innerID, not by the refund ID this method
                // received.
                for (orderRefundDetail in orderRefundDetailLocalRepo.getList(orderRefund.innerID)) {
                    for (barcode in orderRefundDetailBarcodeLocalRepo.getList(orderRefundDetail)) {
                        orderRefundBarcodeList.add(barcode)
                    }
                }
            }
        }
        return orderRefundBarcodeList
    }

    fun getArtCharByBarcode(barcode: String): ArtChar? {return artCharLocalRepo.getByBarcode(barcode)}

    fun getArtCharByServerID(serverId: Int): ArtChar? {return artCharLocalRepo.getByServerID(serverId)}

    fun getArtByServerId(serverID: Int): Art? {return artLocalRepo.getByServerID(serverID)}

    fun getOrderRefundByRowID(rowID: Int): OrderRefund? {return orderRefundLocalRepo.getByRowID(rowID)}

    fun insertInDB(orderRefundDetail: OrderRefundDetail): Int {return orderRefundDetailLocalRepo.insertInDB(orderRefundDetail)}

    /**
     * Returns the repository's Boolean outcome. The method does not distinguish an insert from an
     * update.
     */
    fun insertOrUpdateOrderRefundDetailBarcode(orderRefundDetailsBarcode: OrderRefundDetailsBarcode): Boolean {return orderRefundDetailBarcodeLocalRepo.insertOrUpdate(orderRefundDetailsBarcode)}

    fun updateQtyByRowId(orderRefundDetail: OrderRefundDetail): Boolean {return orderRefundDetailLocalRepo.updateQtyByRowId(orderRefundDetail)}

    fun deleteFromDb(orderRefundDetail: OrderRefundDetail): Boolean {return orderRefundDetailLocalRepo.deleteFromDBByRowID(orderRefundDetail)}

    fun getByRowIDAndDataMatrix(rowID: Int, barcode: String): OrderRefundDetailsBarcode? {return orderRefundDetailBarcodeLocalRepo.getByRowIDAndDataMatrix(rowID, barcode)}

    /**
     * Matches only on the art char's serverID within the given refund, so a caller needs an
     * ArtChar whose serverID is set.
     */
    fun getOrderRefundDetailByArtChar(orderRefundID: Int, artChar: ArtChar): OrderRefundDetail? {return orderRefundDetailLocalRepo.getByArtCharID(orderRefundID, artChar.serverID)}

    /**
     * The parameter is a refund detail ID, even though the method name says order detail.
     */
    fun getOrderRefundDetailBarcodesByOrderDetailId(orderRefundDetailId: Int): List<OrderRefundDetailsBarcode> {return orderRefundDetailBarcodeLocalRepo.getListByOrderRefundDetailId(orderRefundDetailId)}

    fun deleteOrderRefundDetailBarcodeByRowID(rowID: Int): Boolean {return orderRefundDetailBarcodeLocalRepo.deleteFromDBByRowID(rowID)}
}
