package com.galnodex.datamobile.trade.forms.seller.detail

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.elements.DMFiscalInteractionFragment
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnDocDataChanged
import com.galnodex.datamobile.trade.common.objects.DocStatus
import com.galnodex.datamobile.trade.common.objects.OrderComplexDetail
import com.galnodex.datamobile.trade.common.objects.OrderDetail
import com.galnodex.datamobile.trade.common.objects.Partner
import com.galnodex.datamobile.trade.common.objects.PayStatus
import com.galnodex.datamobile.trade.common.objects.SyncStack
import com.galnodex.datamobile.trade.interactors.seller.SellerOrderDetailsInteractor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Tags of the waiting dialogs
const val ADD_ORDER_ITEM_DIALOG: String = "ADD_ORDER_ITEM_DIALOG"
const val CHANGE_PRICE: String = "CHANGE_PRICE"
const val UPDATE_ORDER_DOC_STATUS_DIALOG: String = "UpdateOrderDocStatusDialog"
const val UPDATE_ORDER_PAY_STATUS_DIALOG: String = "UpdateOrderPayStatusDialog"
const val UPDATE_ORDER_INFO_DIALOG: String = "UpdateOrderInfoDialog"
/**
 * Each edit below writes the open order through the interactor. Outside the demo database it also
 * queues a SyncStack entry naming the table, the operation and, for order fields, the changed
 * column.
 */
class FragmentOrderDetails : DMFiscalInteractionFragment(), OnDocDataChanged, CoroutineScope {

    val interactor = SellerOrderDetailsInteractor()

    /**
     * Adds qty to the matching component row of the order line, creating that row first if needed.
     * Example: row with qty 2 plus qty 3 gives 5; no row gives a new row with qty 3.
     */
    private suspend fun addOrChangeComplexItemCoroutine(
        orderDetailID: Int = 0,
        complexArtCharServerID: Int = 0,
        complexArtCharParentServerID: Int = 0,
        qty: Float = 0F,
    ): Boolean {
        // 1. Показываем диалог ожидания.
        showWaiting(
            null,
            getString(R.string.res_state_add_order_complex_item),
            getString(R.string.res_cancel),
            ADD_ORDER_ITEM_DIALOG,
        )

        // Отлавливаем любые ошибки
        try {
            // 2. Получаем из указанного комплекта указанную компоненту
            // которая уникально определяется parentServerID и serverID
            val complexArtChar = interactor.getComplexArtCharById(
                complexArtCharServerID,
                complexArtCharParentServerID,
            )
            // An unknown component writes nothing and reports false.
            if (complexArtChar == null) {
                return withContext(Dispatchers.IO) { false }
            }
            // 3. Находим локальную строку с текущей позицией в текущем документе.
            var localOrderComplexDetail = interactor
                .getOrderComplexDetailByArtCharID(orderDetailID, complexArtChar.serverID)
            // 4. Если данных текущей компоненты не существует в комплектации текущего документа
            // то добавляем в список локальных данных документа новую строку с указанными в
            // параметрах данными...
            if (localOrderComplexDetail == null) {
                localOrderComplexDetail = OrderComplexDetail()
                    .apply {
                        this.qty = qty
                        this.complexArtChar = complexArtChar
                        this.orderDetail_ID = orderDetailID
                    }
                // The sync entry takes the table's last autoincrement ID, so it must come straight
                // after this insert. It is queued only when the insert succeeds.
                if (interactor.insertOrderComplexDetail(localOrderComplexDetail)) {
                    if (!Settings.USE_DEMO_DB) {
                        interactor.insertSyncStack(
                            SQLiteDB.TABLE_OrderComplexDetails,
                            DMEnums.SyncStackOperations.INSERT,
                            "",
                            SQLQuery.getLastAutoincrementID(SQLiteDB.TABLE_OrderComplexDetails),
                        )
                    }
                }
                return withContext(Dispatchers.IO) { true }
            }
            // 5. Если данные текущей строки существуют, значит просто добавляем
            // к их количеству введенное в параметрах.
            localOrderComplexDetail.qty += qty
            // The UPDATE entry points at the existing row by its inner ID, and the qty change is
            // already applied in memory before the save below.
            if (!Settings.USE_DEMO_DB) {
                interactor.insertSyncStack(
                    SQLiteDB.TABLE_OrderComplexDetails,
                    DMEnums.SyncStackOperations.UPDATE,
                    "",
                    localOrderComplexDetail.getInnerID(),
                )
            }
            // Сохраняем измененное количество в базе
            return withContext(Dispatchers.IO) { interactor.changeQtyOrderComplexDetail(localOrderComplexDetail) }
        } catch (e: Exception) {
            // Any failure is shown to the user and reported as false, including one after the
            // in-memory qty has been changed.
            e.printStackTrace()
            Utils.showError(getString(R.string.res_error), e.message)
            return withContext(Dispatchers.IO) { false }
        }
    }

    suspend fun changePriceCoroutine(
        orderDetail: OrderDetail,
        price: Double,
    ): Boolean {
        // 1. Показываем диалог ожидания.
        showWaiting(
            null,
            getString(R.string.res_state_change_price_order_item),
            getString(R.string.res_cancel),
            CHANGE_PRICE,
        )

        // The fragment itself is handed to the IO helper, which runs off the main thread.
        return withContext(Dispatchers.IO) { changePriceOnIo(orderDetail, price, this@FragmentOrderDetails) }
    }

    suspend fun changeQtyCoroutine(
        orderDetail: OrderDetail,
        qty: Double,
    ): Boolean {
        // Unlike the price change, no waiting dialog is shown before the qty change.
        return withContext(Dispatchers.IO) { changeQtyOnIo(orderDetail, qty, this@FragmentOrderDetails) }
    }

    suspend fun updateOrderDocStatusCoroutine(docStatus: DocStatus?): Boolean {
        // 1. Показываем диалог ожидания.
        showWaiting(
            null,
            getString(R.string.res_state_updating),
            getString(R.string.res_cancel),
            UPDATE_ORDER_DOC_STATUS_DIALOG,
        )

        return withContext(Dispatchers.IO) {
            try {
                // The in-memory status is set whatever updateDocStatus returns. Only an exception
                // leaves it unchanged.
                val success = getOrderActivity().updateDocStatus(docStatus)
                getOrderActivity().order?.docStatus = docStatus
                success
            } catch (e: Exception) {
                Utils.showError(getString(R.string.res_error), e.message)
                false
            }
        }
    }

    suspend fun updateOrderPayStatusCoroutine(payStatus: PayStatus?): Boolean {
        // 1. Показываем диалог ожидания.
        showWaiting(
            null,
            getString(R.string.res_state_updating),
            getString(R.string.res_cancel),
            UPDATE_ORDER_PAY_STATUS_DIALOG,
        )

        return withContext(Dispatchers.IO) {
            try {
                // Same rule as for doc status: the in-memory pay status follows even a false
                // result.
                val success = getOrderActivity().updatePayStatus(payStatus)
                getOrderActivity().order?.payStatus = payStatus
                success
            } catch (e: Exception) {
                Utils.showError(getString(R.string.res_error), e.message)
                false
            }
        }
    }

    /**
     * Not suspending, so the database work runs on the caller's thread. It shares the pay-status
     * dialog tag.
     */
    fun updateClientNotificationTypeCoroutine(clientNotificationType: DMEnums.ClientNotificationType?): Boolean {
        // 1. Показываем диалог ожидания.
        showWaiting(
            null,
            getString(R.string.res_state_updating),
            getString(R.string.res_cancel),
            UPDATE_ORDER_PAY_STATUS_DIALOG,
        )

        try {
            getOrderActivity().order?.clientNotificationType = clientNotificationType
            // With no order loaded it returns false before any write or sync entry.
            interactor.updateOrderClientNotificationType(getOrderActivity().order ?: return false)
            if (!Settings.USE_DEMO_DB) {
                interactor.insertSyncStack(
                    SQLiteDB.TABLE_Orders,
                    DMEnums.SyncStackOperations.UPDATE,
                    SyncStack.FIELD_ORDER_CLIENT_NOTIFICATION_TYPE,
                    getOrderActivity().order?.getInnerID() ?: return false,
                )
            }
            return true
        } catch (e: Exception) {
            Utils.showError(getString(R.string.res_error), e.message)
        }
        return false
    }

    fun updateOrderTypePay(typePay: DMEnums.TypePay): Boolean {
        // 1. Показываем диалог ожидания.
        showWaiting(
            null,
            getString(R.string.res_state_updating),
            getString(R.string.res_cancel),
            UPDATE_ORDER_INFO_DIALOG,
        )
        return try {
            getOrderActivity().order?.typePay = typePay
            // Here the sync entry is queued before the database write, and the write's result
            // becomes the return value.
            if (!Settings.USE_DEMO_DB) {
                interactor.insertSyncStack(
                    SQLiteDB.TABLE_Orders,
                    DMEnums.SyncStackOperations.UPDATE,
                    SyncStack.FIELD_ORDER_TYPE_PAY,
                    getOrderActivity().order?.getInnerID() ?: return false,
                )
            }
            interactor.updateOrderTypePay(
                typePay,
                getOrderActivity().order ?: return false,
            )
        } catch (e: Exception) {
            // Failures are only printed, with no error dialog, unlike the status updates.
            e.printStackTrace()
            false
        }
    }

    fun updateOrderEmail(value: String): Boolean {
        // 1. Показываем диалог ожидания.
        showWaiting(
            null,
            getString(R.string.res_state_updating),
            getString(R.string.res_cancel),
            UPDATE_ORDER_INFO_DIALOG,
        )
        return try {
            // A null order leaves nothing changed and returns false through the elvis return.
            getOrderActivity().order?.email = value
            interactor.updateOrderEmail(getOrderActivity().order ?: return false)
            if (!Settings.USE_DEMO_DB) {
                interactor.insertSyncStack(
                    SQLiteDB.TABLE_Orders,
                    DMEnums.SyncStackOperations.UPDATE,
                    SyncStack.FIELD_ORDER_EMAIL,
                    getOrderActivity().order?.getInnerID() ?: return false,
                )
            }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun updateOrderPartner(partner: Partner?): Boolean {
        // 1. Показываем диалог ожидания.
        showWaiting(
            null,
            getString(R.string.res_state_updating),
            getString(R.string.res_cancel),
            UPDATE_ORDER_INFO_DIALOG,
        )
        return try {
            // A null partner is stored as given; only a missing order stops the update.
            getOrderActivity().order?.partner = partner
            interactor.updateOrderPartner(getOrderActivity().order ?: return false)
            if (!Settings.USE_DEMO_DB) {
                interactor.insertSyncStack(
                    SQLiteDB.TABLE_Orders,
                    DMEnums.SyncStackOperations.UPDATE,
                    SyncStack.FIELD_ORDER_PARTNER,
                    getOrderActivity().order?.getInnerID() ?: return false,
                )
            }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
