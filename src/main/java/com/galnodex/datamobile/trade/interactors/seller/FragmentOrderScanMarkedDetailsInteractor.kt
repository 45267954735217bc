/*
 * Reads and writes order details and their scanned barcodes while marked goods are scanned into an
 * order. Each call goes to one of the local repositories held by the instance, and results are
 * returned unchanged. insertOrUpdateOrderDetailsBarcode and insertInOrderDetailsBarcode are two
 * separate write paths for a barcode row.
 */
package com.galnodex.datamobile.trade.interactors.seller

import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.OrderDetailsBarcode
import com.galnodex.datamobile.trade.repositories.local.ArtCharLocalRepo
import com.galnodex.datamobile.trade.repositories.local.OrderDetailLocalRepo
import com.galnodex.datamobile.trade.repositories.local.OrderDetailsBarcodeLocalRepo
import com.galnodex.datamobile.trade.repositories.local.SyncStackLocalRepo

class FragmentOrderScanMarkedDetailsInteractor {

    private val orderDetailBarcodesLocalRepo = OrderDetailsBarcodeLocalRepo()
    private val orderDetailLocalRepo = OrderDetailLocalRepo()
    private val artCharLocalRepo = ArtCharLocalRepo()
    private val syncStackLocalRepo = SyncStackLocalRepo()

    fun insertSyncStack(tableName: String, operation : DMEnums.SyncStackOperations, field : String, key_ID : Int) {
        syncStackLocalRepo.insert(tableName, operation, field, key_ID)
    }

    fun insertOrUpdateOrderDetailsBarcode(orderDetailsBarcode: OrderDetailsBarcode): Boolean {return orderDetailBarcodesLocalRepo.insertOrUpdate(orderDetailsBarcode)}

    /**
     * Answers whether this detail already has the given barcode. This lets a caller reject a
     * duplicate scan before inserting.
     */
    fun getRowExistByOrderDetailAndBarcode(orderDetailID: Int, barcode: String): Boolean {return orderDetailBarcodesLocalRepo.getRowExistByOrderDetailAndBarcode(orderDetailID, barcode)}

    fun getArtCharByBarcode(barcode: String): ArtChar? {return artCharLocalRepo.getByBarcode(barcode)}

    fun getArtCharByServerID(serverId: Int): ArtChar? {return artCharLocalRepo.getByServerID(serverId)}

    /**
     * Sets the quantity of the detail row identified by rowID to qty. It does not add qty to the
     * existing quantity.
     */
    fun changeQtyOrderDetail(rowID: Int, qty: Int): Boolean {return orderDetailLocalRepo.changeQty(rowID, qty)}

    /**
     * The argument is named orderId and is passed as-is to the detail repository's getQty.
     */
    fun getQtyInDB(orderId: Int): Int {return orderDetailLocalRepo.getQty(orderId)}

    fun deleteOrderDetailBarcodeByRowID(rowID: Int): Boolean {return orderDetailBarcodesLocalRepo.deleteFromDBByRowID(rowID)}

    /**
     * The dataMatrix argument is forwarded as the barcode to the repository's row-and-barcode
     * lookup. The result is null when there is no match.
     */
    fun getByRowIDAndDataMatrix(rowID: Int, dataMatrix: String): OrderDetailsBarcode? {return orderDetailBarcodesLocalRepo.getByRowIdAndBarcode(rowID, dataMatrix)}

    fun getOrderDetailBarcodesByOrderDetailId(orderDetailId: Int): List<OrderDetailsBarcode> {return orderDetailBarcodesLocalRepo.getListByOrderDetailID(orderDetailId)}

    /**
     * Unlike insertOrUpdateOrderDetailsBarcode, this goes to the repository's plain insert.
     */
    fun insertInOrderDetailsBarcode(orderDetailsBarcode: OrderDetailsBarcode): Boolean {return orderDetailBarcodesLocalRepo.insertInDB(orderDetailsBarcode)}
}
