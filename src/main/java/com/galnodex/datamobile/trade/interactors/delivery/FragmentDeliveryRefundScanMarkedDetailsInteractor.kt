/*
 * Records the marking barcodes scanned against the refund lines of a delivery and queues each
 * change in the sync stack for exchange with the server. Inserts and deletes each pair a local
 * barcode write with a sync-stack entry; the sync step is skipped when Settings.USE_DEMO_DB is
 * set. Read methods collect the barcodes already scanned for a delivery and its refunds, and look
 * up refund headers, refund lines and article characteristics. Every repository is created once
 * per interactor instance and used only through these methods.
 */
package com.galnodex.datamobile.trade.interactors.delivery

import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.DeliveryDetailsBarcode
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import com.galnodex.datamobile.trade.common.objects.DeliveryRefundDetailsBarcode
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryDetail
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryRefundDetail
import com.galnodex.datamobile.trade.repositories.local.ArtCharLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryDetailBarcodesLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryDetailLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryRefundDetailLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryRefundDetailsBarcodeLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryRefundLocalRepo
import com.galnodex.datamobile.trade.repositories.local.SyncStackLocalRepo

class FragmentDeliveryRefundScanMarkedDetailsInteractor {

    /**
     * Refund-line barcode store, used for writes, lookups and the server id fallback on deletion.
     */
    private val deliveryRefundDetailsBarcodeLocalRepo: DeliveryRefundDetailsBarcodeLocalRepo =
        DeliveryRefundDetailsBarcodeLocalRepo()

    /**
     * Delivery-line barcode store, read only by getOrderDetailBarcodesByDeliveryRefundId.
     */
    private val deliveryDetailsBarcodesLocalRepo: DeliveryDetailBarcodesLocalRepo =
        DeliveryDetailBarcodesLocalRepo()

    private val deliveryRefundLocalRepo: DeliveryRefundLocalRepo =
        DeliveryRefundLocalRepo()

    private val deliveryRefundDetailsLocalRepo =
        DeliveryRefundDetailLocalRepo()

    private val deliveryDetailsLocalRepo: DeliveryDetailLocalRepo =
        DeliveryDetailLocalRepo()

    private val artCharLocalRepo: ArtCharLocalRepo =
        ArtCharLocalRepo()

    private val syncStackLocalRepo: SyncStackLocalRepo =
        SyncStackLocalRepo()

    /**
     * Добавление записи в SyncStack.
     *
     * @param field "SyncField"
     * @param key_ID КлючID записи.
     */
    fun insertSyncStack(tableName: String,
                        operation: DMEnums.SyncStackOperations,
                        field: String,
                        key_ID: Int){
        // Arguments are passed through unchanged and by position, so the order tableName,
        // operation, field, key_ID must match the repository's insert.
        syncStackLocalRepo.insert(tableName, operation,field, key_ID)
    }

    /**
     * Добавляем запись штрихкода в RowDB и создаем запись в Таблицу обмена.
     *
     * @param deliveryRefundDetailsBarcode записываемый объект
     */
    fun insertDeliveryRefundDetailBarcode(deliveryRefundDetailsBarcode: DeliveryRefundDetailsBarcode) {
        // The local write comes first, and the sync entry then takes innerID as it stands on the
        // object after that write.
        insertOrUpdateDeliveryRefundDetailsBarcode(deliveryRefundDetailsBarcode)
        insertDeliveryRefundDetailsBarcodeInSyncStack(deliveryRefundDetailsBarcode)
    }

    /**
     * Создаем запись в "таблице обмена" для создания шк.
     *
     * @param deliveryRefundDetailsBarcode Штрих-код строки заказа.
     */
    private fun insertDeliveryRefundDetailsBarcodeInSyncStack(
        deliveryRefundDetailsBarcode: DeliveryRefundDetailsBarcode
    ) {
        // In demo mode only the local row is written and nothing is queued.
        if (!Settings.USE_DEMO_DB)
            syncStackLocalRepo
                .insert(
                    tableName = SQLiteDB.TABLE_DeliveryRefundDetailBarcodes,
                    operation = DMEnums.SyncStackOperations.INSERT,
                    key_ID = deliveryRefundDetailsBarcode.innerID
                )
    }

    fun deleteDeliveryRefundDetailsBarcode(deliveryRefundDetailsBarcode: DeliveryRefundDetailsBarcode){
        // The sync cleanup runs before the row is deleted because its serverID fallback reads that
        // row by row id; in the opposite order the lookup would find nothing, and no DELETE would
        // be queued when the object carries serverID 0.
        deleteDeliveryRefundDetailsBarcodeInSyncStack(deliveryRefundDetailsBarcode)
        deleteDeliveryRefundDetailsBarcodeByRowId(deliveryRefundDetailsBarcode.innerID)
    }

    /**
     * Создаем запись в "таблице обмена" для удаления шк.
     *
     * @param deliveryRefundDetailsBarcode Штрих-код строки заказа.
     */
    private fun deleteDeliveryRefundDetailsBarcodeInSyncStack(
        deliveryRefundDetailsBarcode: DeliveryRefundDetailsBarcode
    ) {
        if (!Settings.USE_DEMO_DB) {
            val rowId = deliveryRefundDetailsBarcode.innerID

            // Drops any pending INSERT keyed by the local row id, so a barcode removed before
            // upload is never sent.
            syncStackLocalRepo
                .delete(
                    table = SQLiteDB.TABLE_DeliveryRefundDetailBarcodes,
                    operation = DMEnums.SyncStackOperations.INSERT,
                    keyId = rowId
                )

            //Находим ServerId в БД для добавления операции DELETE для удаления из Platform.
            val serverId = if (deliveryRefundDetailsBarcode.serverID > 0) {
                deliveryRefundDetailsBarcode.serverID
            } else {
                // Example: the object has serverID 0 and the stored row has 57, so a DELETE for 57
                // is queued; with no stored row or a stored 0 the value stays 0.
                deliveryRefundDetailsBarcodeLocalRepo.getByRowId(rowId)?.serverID
                    ?: 0
            }
            // Only a barcode the server already knows, with a positive id, gets a DELETE entry.
            if (serverId > 0) {
                //Добавляем запись в синк стэк в случае если серверный id > 0.
                syncStackLocalRepo
                    .insert(
                        tableName = SQLiteDB.TABLE_DeliveryRefundDetailBarcodes,
                        operation = DMEnums.SyncStackOperations.DELETE,
                        key_ID = serverId
                    )
            }
        }
    }

    fun insertOrUpdateDeliveryRefundDetailsBarcode(
        deliveryRefundDetailsBarcode: DeliveryRefundDetailsBarcode
    ) {
        // Writes no sync entry, so a direct call leaves the change out of the exchange unless the
        // caller queues it.
        deliveryRefundDetailsBarcodeLocalRepo.insertOrUpdate(deliveryRefundDetailsBarcode)
    }

    fun getDeliveryRefundDetailByArtChar (deliveryRefundRowId: Int, artCharServerId: Int):
            DeliveryRefundDetail?{
      // Matches a refund line by refund row id together with the article characteristic's server
      // id.
      return  deliveryRefundDetailsLocalRepo.getByArtCharId(deliveryRefundRowId, artCharServerId)
    }

    fun deleteDeliveryRefundDetailsBarcodeByRowId(
        rowId: Int
    ): Boolean {
        // Returns the repository's result; deleteDeliveryRefundDetailsBarcode ignores it.
        return deliveryRefundDetailsBarcodeLocalRepo.deleteFromDbByRowId(rowId)
    }

    /**
     * Добавляем позицию за счет возврата в БД.
     *
     * @param deliveryRefundDetail для добавления
     */
    fun insertDeliveryRefundDetailInDb(deliveryRefundDetail: DeliveryRefundDetail): Int {
        // The Int from the repository is returned as is.
        return deliveryRefundDetailsLocalRepo.insertInDB(deliveryRefundDetail)
    }

    fun getOrderDetailBarcodesByDeliveryRefundId(deliveryServerId: Int): List<DeliveryDetailsBarcode> {
        // The argument is a delivery server id, not a refund id; the delivery's lines are read
        // first and their barcodes appended in line order, giving an empty list when there are no
        // lines.
        val deliveryDetails = deliveryDetailsLocalRepo.getList(deliveryServerId)
        val deliveryDetailsBarcode = ArrayList<DeliveryDetailsBarcode>()

        deliveryDetails.forEach { deliveryDetail ->
            deliveryDetailsBarcodesLocalRepo.getList(deliveryDetail).forEach { barcode ->
                deliveryDetailsBarcode.add(barcode)
            }
        }

        return deliveryDetailsBarcode
    }

    fun getDeliveryRefundDetailBarcodesByDeliveryServerId(
        deliveryServerId: Int
    ): List<DeliveryRefundDetailsBarcode> {
        // Three levels: refunds of the delivery, then each refund's lines by its innerID (0 for a
        // null refund), then each line's barcodes, all flattened into one list.
        val deliveryRefunds =
            deliveryRefundLocalRepo.getDeliveryRefundListByDeliveryServerId(deliveryServerId)
        val detailBarcodes = ArrayList<DeliveryRefundDetailsBarcode>()

        deliveryRefunds.forEach { deliveryRefund ->
            deliveryRefundDetailsLocalRepo
                .getList(deliveryRefund?.innerID ?: 0).forEach { detail ->
                    deliveryRefundDetailsBarcodeLocalRepo
                        .getListByDeliveryRefundDetailRowId(detail.innerID).forEach { barcode ->
                            detailBarcodes.add(barcode)
                        }
                }
        }

        return detailBarcodes
    }

    fun getDeliveryRefundByDeliveryServerId(deliveryServerId: Int): DeliveryRefund? {
        // Takes two lookups, first the refund row id for the delivery, then the refund record by
        // that row id.
        val rowId = deliveryRefundLocalRepo.getRowIdByDeliveryServerId(deliveryServerId)
        return deliveryRefundLocalRepo.getByRowID(rowId)
    }

    fun updateDeliveryRefundDetailByRowId(deliveryRefundDetail: DeliveryRefundDetail) {
        deliveryRefundDetailsLocalRepo.updateInDbByRowId(deliveryRefundDetail)
    }

    fun getByRowIdAndBarcode(
        deliveryRefundDetailRowId: Int,
        barcode: String
    ): DeliveryRefundDetailsBarcode? {
        // The key is the refund line's row id together with the exact barcode string.
        return deliveryRefundDetailsBarcodeLocalRepo
            .getByDeliveryRefundDetailIdAndBarcode(deliveryRefundDetailRowId, barcode)
    }

    fun getArtCharByBarcode(barcode: String): ArtChar? {
        return artCharLocalRepo.getByBarcode(barcode)
    }

    fun getArtCharByServerID(serverId: Int): ArtChar? {
        return artCharLocalRepo.getByServerID(serverId)
    }
}
