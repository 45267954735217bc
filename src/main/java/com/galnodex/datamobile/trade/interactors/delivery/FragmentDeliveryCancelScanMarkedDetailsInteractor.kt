package com.galnodex.datamobile.trade.interactors.delivery

import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.DeliveryDetailsBarcode
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryDetail
import com.galnodex.datamobile.trade.repositories.local.DeliveryDetailBarcodesLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryDetailLocalRepo
import com.galnodex.datamobile.trade.repositories.local.SyncStackLocalRepo

/**
 * Interactor for cancelling scanned marked positions. SyncStack entries are queued here only
 * through insertSyncStack.
 */
class FragmentDeliveryCancelScanMarkedDetailsInteractor {

    private val deliveryDetailBarcodesLocalRepo =
        DeliveryDetailBarcodesLocalRepo()

    private val deliveryDetailLocalRepo =
        DeliveryDetailLocalRepo()

    private val syncStackLocalRepo =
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
        // Forwards all four values as given. Unlike the barcode helpers in the other delivery
        // interactors, it makes no Settings.USE_DEMO_DB check, so callers decide whether anything
        // is queued.
        syncStackLocalRepo.insert(tableName, operation,field, key_ID)
    }

    /**
     * Отмена позиции документа с пустыми данными.
     *
     * @param deliveryDetail "Позиция документа".
     * @return Успешность отмены позиции документа.
     */
    fun recancelDetail(deliveryDetail: DeliveryDetail): Boolean =
        deliveryDetailLocalRepo.recancelDetail(deliveryDetail)


    /**
     * Добавление в БД ШК из драйвера по ШК позиции документа.
     *
     * @param deliveryDetailsBarcode "ШК позиции документа".
     * @return Успешность вставки.
     */
    fun insertInDeliveryDetailsBarcode(deliveryDetailsBarcode: DeliveryDetailsBarcode): Boolean {

        // Returns the repository's result unchanged. No SyncStack entry is made, so the caller
        // must queue one if the barcode should reach the server.
        return deliveryDetailBarcodesLocalRepo.insertInDB(deliveryDetailsBarcode)
    }

    /**
     * Получение из БД строки табл. позиций по RowID.
     *
     * @param rowID "RowID позиции документа".
     * @return Позиция документа.
     */
    fun getDeliveryDetailByRowID(rowID: Int): DeliveryDetail? {
        return deliveryDetailLocalRepo.getByRowID(rowID)
    }

    /**
     * Добавление строки табл. позиций документа в БД.
     *
     * @param deliveryDetail "Позиция документа".
     */
    fun insertDeliveryDetailInDB(deliveryDetail: DeliveryDetail) {
        // The repository's result is discarded, so a failed insert is not reported to the caller.
        deliveryDetailLocalRepo.insertInDB(deliveryDetail)
    }

    /**
     * Обновления по RowID строки табл. позиций документа в
     * БД RowDB.
     *
     * @param deliveryDetail "Позиция документа".
     * @return Успешность вставки.
     */
    fun updateDeliveryDetailInDB_RowID(deliveryDetail: DeliveryDetail): Boolean {
        // Identical to updateDeliveryDetailInDBRowID, since both call updateInDBRowID.
        return deliveryDetailLocalRepo.updateInDBRowID(deliveryDetail)
    }

    /**
     *Обновляет количество отмененной позиции документа
     * в БД MainDB.
     *
     * @param deliveryDetail "Позиция документа".
     * @return Успешность обновления в таблице SQLite.
     */
    fun updateQtyCancelledDeliveryDetail(deliveryDetail: DeliveryDetail): Boolean {
        return deliveryDetailLocalRepo.updateQtyCancelled(deliveryDetail)
    }


    /**
     * Обновление по RowID позиции документа в RowDB.
     *
     * @param deliveryDetail "Позиция документа".
     * @return Успешность.
     */
    fun updateDeliveryDetailInDBRowID(deliveryDetail: DeliveryDetail): Boolean {
        return deliveryDetailLocalRepo.updateInDBRowID(deliveryDetail)
    }

}
