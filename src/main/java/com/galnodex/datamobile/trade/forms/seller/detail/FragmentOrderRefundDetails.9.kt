package com.galnodex.datamobile.trade.forms.seller.detail

import android.content.Intent
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.elements.DMFiscalInteractionFragment
import com.galnodex.datamobile.trade.common.exception.FailureHandler
import com.galnodex.datamobile.trade.common.functional.Either
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.DocRefundChoicedItem
import com.galnodex.datamobile.trade.common.objects.Partner
import com.galnodex.datamobile.trade.common.objects.SyncStack
import com.galnodex.datamobile.trade.forms.common.DocActivityChoiceArtForRefund
import com.galnodex.datamobile.trade.interactors.ParseGs1AiTagsUseCase
import com.galnodex.datamobile.trade.interactors.ParseGs1TagsToStringUseCase
import com.galnodex.datamobile.trade.interactors.seller.SellerOrderRefundDetailsInteractor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FragmentOrderRefundDetails : DMFiscalInteractionFragment(), CoroutineScope {

    val interactor = SellerOrderRefundDetailsInteractor()
    private val parseGs1TagsToStringUseCase = ParseGs1TagsToStringUseCase(ParseGs1AiTagsUseCase())

    // обновление заказа - покупателя
    private suspend fun updateOrderRefundPartner(mPartner: Partner): Boolean {
        showWaiting(
            null,
            Utils.getResourcesString(R.string.res_state_updating),
            Utils.getResourcesString(R.string.res_cancel),
            "UpdateOrderInfoDialog"
        )
        // The wait dialog is shown before switching to the IO dispatcher, so it runs in the
        // caller's context. Both update methods use the same dialog tag.
        return withContext(Dispatchers.IO) {
            try {
                // заполнение реквизита заказа-покупателя
                getOrderActivity().orderRefund?.partner = mPartner
                // A sync-stack entry is queued only for a real database. With the demo database,
                // only the local record changes. If there is no refund, the entry gets id 0.
                if (!Settings.USE_DEMO_DB) {
                    interactor.insertSyncStack(
                        SQLiteDB.TABLE_OrderRefunds,
                        DMEnums.SyncStackOperations.UPDATE,
                        SyncStack.FIELD_ORDER_REFUND_PARTNER,
                        getOrderActivity().orderRefund?.innerID ?: 0
                    )
                }
                // If orderRefund is null, the !! throws. The catch below then turns that into
                // false.
                return@withContext interactor.updatePartner(getOrderActivity().orderRefund!!)
            } catch (e: Exception) {
                // Any failure, including a missing refund, is reported as false rather than thrown
                // to the caller.
                e.printStackTrace()
                return@withContext false
            }
        }
    }

    /**
     * обновление номера телефона заказа-покупателя
     * @param mValue: String номер телефона
     */
    suspend fun updateOrderRefundPhoneNumber(mValue: String): Boolean {
        showWaiting(
            null,
            Utils.getResourcesString(R.string.res_state_updating),
            Utils.getResourcesString(R.string.res_cancel),
            "UpdateOrderInfoDialog"
        )
        return withContext(Dispatchers.IO) {
            try {
                // заполнение реквизита заказа-покупателя
                getOrderActivity().orderRefund?.phoneToNotification = mValue
                if (!Settings.USE_DEMO_DB) {
                    interactor.insertSyncStack(
                        SQLiteDB.TABLE_OrderRefunds,
                        DMEnums.SyncStackOperations.UPDATE,
                        SyncStack.FIELD_ORDER_REFUND_PHONE,
                        getOrderActivity().orderRefund?.innerID ?: 0
                    )
                }
                // If there is no refund, this returns false without calling updatePhone.
                return@withContext interactor.updatePhone(
                    getOrderActivity().orderRefund ?: return@withContext false
                )
            } catch (e: Exception) {
                e.printStackTrace()
                return@withContext false
            }
        }
    }

    /**
     * This does nothing unless the refund exists and has a linked order.
     */
    private fun chooseArtsForOrderRefund() {
        getOrderActivity().orderRefund?.let { orderRefund ->
            orderRefund.order?.let {
                // The refund lines already in the activity are passed on, so the picker receives
                // the current choice.
                val oRefChoicedItems =
                    DocRefundChoicedItem.orderDetailsToDoc(getOrderActivity().orderRefundDetails)

                val intent: Intent = DocActivityChoiceArtForRefund.newIntentForSeller(
                    activity!!, orderRefund.innerID, it.innerID, oRefChoicedItems
                )
                // The activity, not this fragment, starts the picker, so the result arrives there
                // under this request code.
                getOrderActivity().startActivityForResult(
                    intent, Core.ACTIVITY_FOR_RESULT_OPEN_DOC_REFUND_CHOICE_ART
                )
            }
        }
    }

    /**
     * ParseGs1TagsToStringUseCase parse reaction
     */
    private fun parseGs1TagsFromBarcode(barcode: String): String? {
        // A Left result shows an error dialog and yields null. A Right result yields the parsed
        // string.
        return when (
            val either =
                parseGs1TagsToStringUseCase.execute(ParseGs1TagsToStringUseCase.Params(barcode))
        ) {
            is Either.Left -> {
                Utils.showError(
                    getString(R.string.res_error),
                    FailureHandler.toMessage(context!!, either.a)
                )
                null
            }
            is Either.Right -> {
                either.b
            }
        }
    }
}
