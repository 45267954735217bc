package com.galnodex.datamobile.trade.forms.seller.detail

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.elements.DMFiscalInteractionFragment
import com.galnodex.datamobile.trade.common.exception.FailureHandler
import com.galnodex.datamobile.trade.common.functional.Either
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnDocDataChanged
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.OrderRefund
import com.galnodex.datamobile.trade.common.objects.SyncStack
import com.galnodex.datamobile.trade.interactors.ParseGs1AiTagsUseCase
import com.galnodex.datamobile.trade.interactors.ParseGs1TagsToStringUseCase
import com.galnodex.datamobile.trade.interactors.seller.SellerOrderDetailsInteractor
import kotlinx.coroutines.CoroutineScope

/**
 * Seller-side order detail screen. Each update writes to the local database and, outside the demo
 * database, queues a sync record naming the changed field.
 */
class FragmentOrderDetails : DMFiscalInteractionFragment(),
    OnDocDataChanged, CoroutineScope {

    //<editor-fold desc="Properties">
    val interactor = SellerOrderDetailsInteractor()

    // Use cases
    private val parseGs1TagsToStringUseCase = ParseGs1TagsToStringUseCase(ParseGs1AiTagsUseCase())

    override fun onSelectedToAddOrderPosition(mChar: ArtChar, mQty: Double) {
    }
    //</editor-fold>

    //<editor-fold desc="Update data">
    fun updateOrderComment(value: String): Boolean {
        showWaiting(
            null,
            getString(R.string.res_state_updating),
            getString(R.string.res_cancel),
            "UpdateOrderInfoDialog"
        )
        var result = true
        try {
            // The in-memory order takes the new value before the write, so it stays changed even
            // when the write throws and false is returned.
            orderActivity.order?.comment = value
            // With no current order this returns false at once and no sync record is queued.
            interactor.updateComment(
                orderActivity.order ?: return false
            )

            // No sync record is queued when the demo database is in use.
            if (!Settings.USE_DEMO_DB) {
                interactor.insertSyncStack(
                    SQLiteDB.TABLE_Orders,
                    DMEnums.SyncStackOperations.UPDATE,
                    SyncStack.FIELD_ORDER_COMMENT, orderActivity.order?.innerID ?: return false
                )
            }
        } catch (e: Exception) {
            result = false
            e.printStackTrace()
        }

        return result
    }

    fun updateOrderAddress(value: String): Boolean {
        showWaiting(
            null,
            getString(R.string.res_state_updating),
            getString(R.string.res_cancel),
            "UpdateOrderAddress"
        )
        var result = true
        try {
            orderActivity.order?.address = value
            interactor.updateAddress(
                orderActivity.order ?: return false
            )

            if (!Settings.USE_DEMO_DB) {
                interactor.insertSyncStack(
                    SQLiteDB.TABLE_Orders,
                    DMEnums.SyncStackOperations.UPDATE,
                    SyncStack.FIELD_ORDER_ADDRESS, orderActivity.order?.innerID ?: return false
                )
            }
        } catch (e: Exception) {
            result = false
            e.printStackTrace()
        }

        return result
    }

    fun updateOrderPhoneNumber(value: String): Boolean {
        showWaiting(
            null,
            getString(R.string.res_state_updating),
            getString(R.string.res_cancel),
            "UpdateOrderInfoDialog"
        )
        var result = true
        try {
            orderActivity.order?.phoneToNotification = value
            interactor.updatePhone(
                orderActivity.order ?: return false
            )

            if (!Settings.USE_DEMO_DB) {
                interactor.insertSyncStack(
                    SQLiteDB.TABLE_Orders,
                    DMEnums.SyncStackOperations.UPDATE,
                    SyncStack.FIELD_ORDER_PHONE, orderActivity.order?.innerID ?: return false
                )
            }
        } catch (e: Exception) {
            result = false
            e.printStackTrace()
        }

        return result
    }
    //</editor-fold>

    //<editor-fold desc="Helpers">

    private fun getArtCharByBarcode(barcode: String): ArtChar? {
        showWaiting(
            null,
            getString(R.string.res_state_search_art),
            getString(R.string.res_cancel),
            "SearchArtByBarcodeDialog"
        )

        // Null both when no article matches and when the lookup throws.
        var mChar: ArtChar? = null
        try {
            mChar = interactor.getArtCharByBarcode(barcode)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return mChar
    }

    private fun getArtCharsByBarcode(barcode: String): List<ArtChar> {
        showWaiting(
            null,
            getString(R.string.res_state_search_art),
            getString(R.string.res_cancel),
            "SearchArtByBarcodeDialog"
        )

        // A failed lookup gives an empty list, the same as a barcode with no matches.
        return try {
            interactor.getArtCharsByBarcode(barcode)

        } catch (e: Exception) {
            e.printStackTrace()
            mutableListOf()
        }
    }

    //</editor-fold>

    //<editor-fold desc="Order settings">
    fun createRefund(): OrderRefund? {
        showWaiting(
            null,
            getString(R.string.res_state_creating_refund),
            getString(R.string.res_cancel),
            "CREATE_REFUND_DIALOG"
        )
        return try {
            val orderRefund = OrderRefund()
            // With no current order the refund is linked to inner ID 0.
            orderRefund.orderInnerID = orderActivity.order?.innerID ?: 0
            orderRefund.order = orderActivity.order
            orderRefund.date = Utils.currentDateTime
            orderRefund.user = Core.getCurrentUser()
            // -1 means no pay type came from the payments, so the order's own pay type is used.
            orderRefund.typePay = if (typePayByPayments != -1) {
                DMEnums.TypePay.getById(typePayByPayments)
            } else {
                orderActivity.order?.typePay
            }
            orderRefund.partner = orderActivity.order?.partner
            orderRefund.phoneToNotification = orderActivity.order?.phoneToNotification
            orderRefund.address = orderActivity.order?.address
            orderRefund.email = orderActivity.order?.email
            orderRefund.fiscalTagsJson = orderActivity.order?.fiscalTagsJson
            orderRefund.innerID =
                interactor.insertOrderRefundInDB(
                    orderRefund
                )
            // The number is built from the row ID returned by the insert, so it is set afterwards
            // and saved by a second update. For example, ID 42 gives "DMOR-42".
            orderRefund.number = "DMOR-${orderRefund.innerID}"
            interactor.updateOrderRefundInDBByRowID(
                orderRefund
            )

            interactor.updateOrderRefundComment(
                orderRefund
            )

            if (!Settings.USE_DEMO_DB) {
                // The insert is queued first, with an empty field name, followed by updates for
                // pay status and comment.
                interactor.insertSyncStack(
                    SQLiteDB.TABLE_OrderRefunds,
                    DMEnums.SyncStackOperations.INSERT,
                    "",
                    orderRefund.innerID
                )
                interactor.insertSyncStack(
                    SQLiteDB.TABLE_OrderRefunds,
                    DMEnums.SyncStackOperations.UPDATE,
                    SyncStack.FIELD_ORDER_REFUND_PAY_STATUS,
                    orderRefund.innerID
                )
                interactor.insertSyncStack(
                    SQLiteDB.TABLE_OrderRefunds,
                    DMEnums.SyncStackOperations.UPDATE,
                    SyncStack.FIELD_ORDER_REFUND_COMMENT,
                    orderRefund.innerID
                )
            }
            orderRefund
        } catch (e: Exception) {
            // Any failure is shown to the user and gives null instead of a refund.
            e.printStackTrace()
            Utils.showError(
                getString(R.string.res_error),
                e.message
            )
            null
        }
    }
    //</editor-fold>

    private fun parseGs1TagsFromBarcode(barcode: String): String? {
        // A parse failure is shown to the user and gives null. Success gives the tags as a string.
        return when (val result = parseGs1TagsToStringUseCase.execute(ParseGs1TagsToStringUseCase.Params(barcode))) {
            is Either.Left -> {
                val message = FailureHandler.toMessage(context, result.a)
                Utils.showError(getString(R.string.res_error), message)
                null
            }
            is Either.Right -> {
                result.b
            }
        }
    }
}
