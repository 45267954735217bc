package com.galnodex.datamobile.trade.forms.seller.detail

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.elements.DMFiscalInteractionFragment
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.DocStatus
import com.galnodex.datamobile.trade.common.objects.OrderRefund
import com.galnodex.datamobile.trade.common.objects.PayStatus
import com.galnodex.datamobile.trade.common.objects.SyncStack
import com.galnodex.datamobile.trade.interactors.seller.SellerOrderRefundDetailsInteractor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Saves edits to an order refund: document status, payment status, payment type, address,
// email and comment. Each update shows a waiting dialog and runs the change on the IO
// dispatcher; payment type, address, email and comment changes also record a sync entry.
class FragmentOrderRefundDetails: DMFiscalInteractionFragment(), CoroutineScope {

    val interactor = SellerOrderRefundDetailsInteractor()

    /**
     * Returns true only when orderRefund is present and updateDocStatus reports success. Otherwise
     * it returns false.
     */
    private suspend fun updateOrderDocStatus(mDocStatus: DocStatus): Boolean {
        // The waiting dialog is opened on the caller's context before switching to IO. Its tag
        // differs from the one the info updates share.
        showWaiting(
            null,
            Utils.getResourcesString(R.string.res_state_updating),
            Utils.getResourcesString(R.string.res_cancel),
            "UpdateOrderDocStatusDialog"
        )
        return withContext(Dispatchers.IO) {
            var result = false
            try {
                // The in-memory refund gets the new status before the write. It keeps that status
                // even when the write returns false or throws.
                getOrderActivity().orderRefund?.docStatus = mDocStatus
                getOrderActivity().orderRefund?.let { orderRefund ->
                    result = interactor.updateDocStatus(orderRefund)
                }
            } catch (e: Exception) {
                // Status failures are shown to the user. The address, email, comment and
                // payment-type updates only print the stack trace and return false.
                Utils.showError(
                    Utils.getResourcesString(R.string.res_error),
                    e.message
                )
            }
            return@withContext result
        }
    }

    /**
     * Returns true only when orderRefund is present and updatePayStatus reports success. A null
     * refund or an exception gives false.
     */
    private suspend fun updateOrderPayStatus(mPayStatus: PayStatus): Boolean {
        showWaiting(
            null,
            Utils.getResourcesString(R.string.res_state_updating),
            Utils.getResourcesString(R.string.res_cancel),
            "UpdateOrderPayStatusDialog"
        )
        return withContext(Dispatchers.IO) {
            var result = false
            try {
                getOrderActivity().orderRefund?.payStatus = mPayStatus
                getOrderActivity().orderRefund?.let { orderRefund ->
                    result = interactor.updatePayStatus(orderRefund)
                }
            } catch (e: Exception) {
                Utils.showError(
                    Utils.getResourcesString(R.string.res_error),
                    e.message
                )
            }
            return@withContext result
        }
    }

    private suspend fun updateOrderTypePay(typePay: DMEnums.TypePay): Boolean {
        showWaiting(
            null,
            Utils.getResourcesString(R.string.res_state_updating),
            Utils.getResourcesString(R.string.res_cancel),
            "UpdateOrderInfoDialog"
        )
        return withContext(Dispatchers.IO) {
            var result = false
            try {
                // The sync entry is written before the type change and even when orderRefund is
                // null, in which case it records innerID 0. In demo-database mode no sync entry is
                // queued.
                if (!Settings.USE_DEMO_DB)
                    interactor.insertSyncStack(
                        SQLiteDB.TABLE_OrderRefunds,
                        DMEnums.SyncStackOperations.UPDATE,
                        SyncStack.FIELD_ORDER_REFUND_TYPE_PAY,
                        getOrderActivity().orderRefund?.innerID ?: 0
                    )
                getOrderActivity().orderRefund?.let {
                    // Unlike address, email and comment, the result here is the interactor's own
                    // return value.
                    result = interactor.updateTypePay(typePay, it)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return@withContext result
        }
    }

    private suspend fun updateOrderAddress(mValue: String): Boolean {
        showWaiting(
            null,
            Utils.getResourcesString(R.string.res_state_updating),
            Utils.getResourcesString(R.string.res_cancel),
            "UpdateOrderInfoDialog"
        )
        return withContext(Dispatchers.IO) {
            var result = false
            try {
                getOrderActivity().orderRefund?.address = mValue
                getOrderActivity().orderRefund?.let {
                    // The refund is persisted first and queued for sync second. If updateAddress
                    // throws, no sync entry is written.
                    interactor.updateAddress(it)
                    if (!Settings.USE_DEMO_DB)
                        interactor.insertSyncStack(
                            SQLiteDB.TABLE_OrderRefunds,
                            DMEnums.SyncStackOperations.UPDATE,
                            SyncStack.FIELD_ORDER_REFUND_ADDRESS,
                            getOrderActivity().orderRefund?.innerID ?: 0
                        )
                    // Here true means only that updateAddress returned without throwing. Its
                    // return value is ignored. The result stays false when orderRefund is null.
                    result = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return@withContext result
        }
    }

    private suspend fun updateOrderEmail(mValue: String): Boolean {
        showWaiting(
            null,
            Utils.getResourcesString(R.string.res_state_updating),
            Utils.getResourcesString(R.string.res_cancel),
            "UpdateOrderInfoDialog"
        )
        return withContext(Dispatchers.IO) {
            var result = false
            try {
                getOrderActivity().orderRefund?.email = mValue
                getOrderActivity().orderRefund?.let {
                    // Same order as the address update: persist, then queue the email field for
                    // sync unless the demo database is in use.
                    interactor.updateEmail(it)
                    if (!Settings.USE_DEMO_DB)
                        interactor.insertSyncStack(
                            SQLiteDB.TABLE_OrderRefunds,
                            DMEnums.SyncStackOperations.UPDATE,
                            SyncStack.FIELD_ORDER_REFUND_EMAIL,
                            getOrderActivity().orderRefund?.innerID ?: 0
                        )
                    result = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return@withContext result
        }
    }

    private suspend fun updateOrderRefundComment(value: String): Boolean {
        showWaiting(
            null,
            Utils.getResourcesString(R.string.res_state_updating),
            Utils.getResourcesString(R.string.res_cancel),
            "UpdateOrderInfoDialog"
        )
        return withContext(Dispatchers.IO) {
            var result = false
            try {
                getOrderActivity().orderRefund?.comment = value
                getOrderActivity().orderRefund?.let {
                    // Same order as the address update: persist, then queue the comment field for
                    // sync unless the demo database is in use.
                    interactor.updateComment(it)
                    if (!Settings.USE_DEMO_DB)
                        interactor.insertSyncStack(
                            SQLiteDB.TABLE_OrderRefunds,
                            DMEnums.SyncStackOperations.UPDATE,
                            SyncStack.FIELD_ORDER_REFUND_COMMENT,
                            getOrderActivity().orderRefund?.innerID ?: 0
                        )
                    result = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return@withContext result
        }
    }


}
