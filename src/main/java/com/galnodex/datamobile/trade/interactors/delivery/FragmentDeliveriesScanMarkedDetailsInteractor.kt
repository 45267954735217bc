package com.galnodex.datamobile.trade.interactors.delivery

import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.DeliveryDetailsBarcode
import com.galnodex.datamobile.trade.common.objects.DocScanMarkedItem
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryDetail
import com.galnodex.datamobile.trade.repositories.local.ArtCharLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryDetailBarcodesLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryDetailLocalRepo
import com.galnodex.datamobile.trade.repositories.local.SyncStackLocalRepo

/**
 * Works with delivery positions and their scanned barcodes. Barcode changes that must reach the
 * server are also recorded in SyncStack, unless Settings.USE_DEMO_DB is set.
 */
class FragmentDeliveriesScanMarkedDetailsInteractor {

    private val deliveryDetailsBarcodesLocalRepo: DeliveryDetailBarcodesLocalRepo =
        DeliveryDetailBarcodesLocalRepo()

    private val deliveryDetailsLocalRepo: DeliveryDetailLocalRepo =
        DeliveryDetailLocalRepo()

    private val artCharLocalRepo: ArtCharLocalRepo =
        ArtCharLocalRepo()

    private val syncStackLocalRepo: SyncStackLocalRepo =
        SyncStackLocalRepo()

    /**
     * Добавление штрих-кода позиции в БД.
     *
     * @param deliveryDetailsBarcode "ШК позиции документа".
     */
    fun insertDeliveryDetailsBarcode(
        deliveryDetailsBarcode: DeliveryDetailsBarcode
    ) {
        // The row is written first. The SyncStack INSERT entry that follows is keyed by the
        // barcode's innerID.
        insertInDeliveryDetailsBarcode(deliveryDetailsBarcode)
        insertDeliveryDetailsBarcodeInSyncStack(deliveryDetailsBarcode)
    }

    /**
     * Помечает на удаление ШК позиции в БД.
     */
    fun deleteDeliveryDetailsBarcode(
        deliveryDetailsBarcode: DeliveryDetailsBarcode
    ) {
        // SyncStack is handled before the row is removed because the serverID fallback reads the
        // row by RowID. In the reverse order, a barcode whose object carries serverID 0 would get
        // no DELETE entry.
        deleteDeliveryDetailsBarcodeInSyncStack(deliveryDetailsBarcode)
        deleteDeliveryDetailsBarcodeByRowId(deliveryDetailsBarcode.innerID)
    }

    /**
     * Добавление записи в SyncStack после добавления шк в RowDB.
     *
     * @param deliveryDetailsBarcode "Штрих-код заказа"
     */
    fun insertDeliveryDetailsBarcodeInSyncStack(
        deliveryDetailsBarcode: DeliveryDetailsBarcode
    ) {
        // In demo mode nothing is queued for exchange, but the row itself is still written by
        // insertDeliveryDetailsBarcode.
        if (!Settings.USE_DEMO_DB)
            syncStackLocalRepo
                .insert(
                    tableName = SQLiteDB.TABLE_DeliveryDetailBarcodes,
                    operation = DMEnums.SyncStackOperations.INSERT,
                    key_ID = deliveryDetailsBarcode.innerID
                )
    }

    /**
     * Удаление записи в SyncStack при удалении шк из RowDB.
     *
     * @param deliveryDetailsBarcode "Штрих-код заказа"
     */
    fun deleteDeliveryDetailsBarcodeInSyncStack(
        deliveryDetailsBarcode: DeliveryDetailsBarcode
    ) {
        // The pending INSERT is dropped first, so a barcode that was never sent is simply
        // forgotten. A DELETE is queued only when a server id is known.
        if (!Settings.USE_DEMO_DB) {
            val rowId = deliveryDetailsBarcode.innerID

            //Удаляем запись из RowDB.SyncStack.
            syncStackLocalRepo
                .delete(
                    table = SQLiteDB.TABLE_DeliveryDetailBarcodes,
                    operation = DMEnums.SyncStackOperations.INSERT,
                    keyId = rowId
                )

            //Находим ServerId в БД для добавления операции DELETE для удаления из Platform.
            val serverId = if (deliveryDetailsBarcode.serverID > 0) {
                deliveryDetailsBarcode.serverID
            } else {
                // When the passed object has no server id, the stored row is used instead. A
                // missing row gives 0, so no DELETE is queued.
                deliveryDetailsBarcodesLocalRepo.getByRowId(rowId)?.serverID ?: 0
            }
            // A server id of 0 or below means the barcode exists only locally, so there is nothing
            // to delete on the server.
            if (serverId > 0) {
                // This entry is keyed by the server id, not the RowID, and carries the operation
                // name as its field.
                syncStackLocalRepo
                    .insert(
                        tableName = SQLiteDB.TABLE_DeliveryDetailBarcodes,
                        operation = DMEnums.SyncStackOperations.DELETE,
                        field = DMEnums.SyncStackOperations.DELETE.name,
                        key_ID = serverId
                    )
            }
        }
    }


    /**
     * Получение ШК позиции документа по RowID.
     *
     * @param rowID "RowID ШК заказа".
     * @return ШК заказа из БД.
     */
    fun getDeliveryDetailsBarcodeByRowId(rowID: Int): DeliveryDetailsBarcode? =
        deliveryDetailsBarcodesLocalRepo.getByRowId(rowID)

    /**
     * Удаление в БД RowDB ШК позиции в БД RowDB.
     */
    fun deleteDeliveryDetailsBarcodeByRowId(
        rowId: Int
    ): Boolean {
        // Returns the repository's success flag. SyncStack is not touched here, so direct callers
        // must handle the exchange entries themselves.
        return deliveryDetailsBarcodesLocalRepo.deleteFromDbByRowId(rowId)
    }

    /**
     * Отмена позиции документа с пустыми данными.
     *
     * @param deliveryDetail "Позиция документа".
     * @return Успешность отмены позиции документа.
     */
    fun recancelDetail(deliveryDetail: DeliveryDetail): Boolean =
        deliveryDetailsLocalRepo.recancelDetail(deliveryDetail)


    /**
     * Добавление в БД ШК из драйвера по ШК позиции документа.
     *
     * @param deliveryDetailsBarcode "ШК позиции документа".
     * @return Успешность вставки.
     */
    fun insertInDeliveryDetailsBarcode(deliveryDetailsBarcode: DeliveryDetailsBarcode): Boolean {

        return deliveryDetailsBarcodesLocalRepo.insertInDB(deliveryDetailsBarcode)
    }

    /**
     * Получение из БД строки табл. позиций по RowID.
     *
     * @param rowID "RowID позиции документа".
     * @return Позиция РН.
     */
    fun getDeliveryDetailByRowID(rowID: Int): DeliveryDetail? {
        return deliveryDetailsLocalRepo.getByRowID(rowID)
    }

    /**
     * Обновляет количество отмененной позиции документа в БД.
     *
     * @param deliveryDetail "Позиция документа".
     * @return Успешность обновления.
     */
    fun updateQtyCancelledDeliveryDetail(deliveryDetail: DeliveryDetail): Boolean {
        return deliveryDetailsLocalRepo.updateQtyCancelled(deliveryDetail)
    }


    /**
     * Обновления по RowID строки табл. позиций документа в
     * БД RowDB.
     *
     * @param deliveryDetail "Позиция документа".
     * @return Успешность вставки.
     */
    fun updateDeliveryDetailInDBRowID(deliveryDetail: DeliveryDetail): Boolean {
        return deliveryDetailsLocalRepo.updateInDBRowID(deliveryDetail)
    }

    /**
     * Получение списка неотмененных отсканированных ШК по RowID позиции документа.
     *
     * @param detailRowId "RowID позиции документа".
     * @return Список отсканированных ШК.
     */
    fun getDeliveryDetailBarcodesByDetailRowId(detailRowId: Int): List<DeliveryDetailsBarcode> {
        // Barcodes marked as cancelled are left out.
        return deliveryDetailsBarcodesLocalRepo.getNotCancelledListByDetailRowId(detailRowId)
    }

    /**
     * Получение из БД характеристики по Server_id.
     *
     * @param serverID "Server_id характеристики".
     * @return Характеристика из БД.
     */
    fun getArtCharByServerID(serverID: Int): ArtChar? {
        return artCharLocalRepo.getByServerID(serverID)
    }

    /**
     * Получаем из локальной БД ArtChar по ШК.
     *
     * @param barcode
     * @return строка в объекте ArtChar
     */
    fun getArtCharByBarcode(barcode: String): ArtChar? {
        return artCharLocalRepo.getByBarcode(barcode)
    }

    /**
     * Получить детали заказа по Id
     */
    fun getDeliveryDetailsById(rowID: Int): DeliveryDetail? {
        // Same lookup as getDeliveryDetailByRowID.
        return deliveryDetailsLocalRepo.getByRowID(rowID)
    }

    /**
     * Метод для получения номенклатуры и характеристики из позиции документа по Id позиции
     */
    fun getArtCharByDeliveryDetailsId(deliveryDetailsID: Int): ArtChar? {
        // A missing position, or one without a characteristic, falls through to a lookup by server
        // id 0.
        val deliveryDetails = getDeliveryDetailsById(deliveryDetailsID)
        return artCharLocalRepo.getByServerID(
            deliveryDetails?.artChar?.serverID ?: 0
        )
    }

    fun getDocScanMarkedItemsByDeliveryServerId(deliveryServerId: Int): List<DocScanMarkedItem> {
        // Queries the barcode repository directly by the delivery server id rather than position
        // by position.
        return deliveryDetailsBarcodesLocalRepo.getList(deliveryServerId)
    }
}
