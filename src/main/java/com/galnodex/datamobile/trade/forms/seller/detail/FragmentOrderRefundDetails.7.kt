package com.galnodex.datamobile.trade.forms.seller.detail

import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.devices.kkm.AtolOnline
import com.galnodex.datamobile.trade.common.devices.kkm.DM_KKM
import com.galnodex.datamobile.trade.common.elements.DMFiscalInteractionFragment
import com.galnodex.datamobile.trade.common.elements.DMSubtitleView
import com.galnodex.datamobile.trade.common.elements.dialogs.DMInputTextDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMNewListDialog
import com.galnodex.datamobile.trade.common.helpers.DMArrays
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.SyncStack
import com.galnodex.datamobile.trade.interactors.seller.SellerOrderRefundDetailsInteractor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Refund detail screen of a seller order. It reads and updates the current refund through
 * getOrderActivity().orderRefund. Dialog callbacks start their work with launch in this fragment's
 * CoroutineScope.
 */
class FragmentOrderRefundDetails : DMFiscalInteractionFragment(), CoroutineScope {
    internal lateinit var btnOrderRefundItemsCheckout: Button
    private lateinit var dmsbvOrderRefundAddress: DMSubtitleView
    private lateinit var dmsbvOrderRefundComment: DMSubtitleView
    private lateinit var dmsbvOrderRefundEmail: DMSubtitleView
    private lateinit var tvOrderRefundItemsTotalSum: TextView
    internal val interactor = SellerOrderRefundDetailsInteractor()

    private fun showDialogSelectPayStatus()
    {
        try
        {
            val list = getOrderActivity().listPayStatuses
            // With a null or empty status list, no dialog is shown at all.
            if (list == null || list.isEmpty()) return
            val strings = arrayOfNulls<String>(list.size)
            var idx = -1
            for (i in strings.indices)
            {
                val status = list[i]
                strings[i] = status.value
                // Only a refund that already has a pay status can match. Otherwise idx stays -1.
                if (getOrderActivity().orderRefund?.payStatus != null &&
                        status.serverID == getOrderActivity().orderRefund?.payStatus?.serverID) idx = i
            }

            // The callback receives the tapped index and the same list, so `which` indexes list
            // directly.
            val dlg = DMNewListDialog.createInstance(context, Utils.getResourcesString(R.string.res_dialog_choice_status_pay), strings, idx) { _, which -> launch { selectPayStatus(list, which) } }
            // The dialog can't be dismissed by tapping outside, so a choice or an explicit cancel
            // is needed.
            dlg.setCanceledOnTouchOutside(false)
            dlg.show()
        }
        catch (e: Exception)
        {
            Utils.showError(Utils.getResourcesString(R.string.res_error_dialog), e.message)
        }
    }

    private fun showDialogSelectDocStatus()
    {
        try
        {
            val list = getOrderActivity().listDocStatuses
            if (list == null || list.isEmpty()) return
            val strings = arrayOfNulls<String>(list.size)
            var idx = -1
            for (i in strings.indices)
            {
                val status = list[i]
                strings[i] = status.value
                if (getOrderActivity().orderRefund?.docStatus != null &&
                        status.serverID == getOrderActivity().orderRefund?.docStatus?.serverID) idx = i
            }
            // If no status matches, the first entry is preselected. The pay-status dialog does not
            // do this and passes -1.
            if(idx == -1) idx = 0

            val dlg = DMNewListDialog.createInstance(context, Utils.getResourcesString(R.string.res_dialog_choice_status_order), strings, idx) { _, which -> launch { selectDocStatus(list, which) } }
            dlg.setCanceledOnTouchOutside(false)
            dlg.show()
        }
        catch (e: Exception)
        {
            Utils.showError(Utils.getResourcesString(R.string.res_error_dialog), e.message)
        }
    }

    private fun showDialogEnterEmail(isCheckout: Boolean = false)
    {
        try
        {
            val dlg: DMInputTextDialog = DMInputTextDialog.newInstance(Utils.getResourcesString(R.string.res_dialog_enter_e_mail), null, dmsbvOrderRefundEmail.subtitle, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
            // isCheckout is passed through so enterEmail knows whether the prompt came from the
            // checkout flow.
            dlg.setOnDialogInputTextListener { email, _ -> launch { enterEmail(email, isCheckout) } }
            dlg.show(fragmentManager, "DIALOG_EDIT_EMAIL")
        }
        catch (e: Exception)
        {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_dialog), e.message)
        }
    }

    private fun showDialogEnterAddress()
    {
        try
        {
            val dlg: DMInputTextDialog = DMInputTextDialog.newInstance(Utils.getResourcesString(R.string.res_dialog_enter_address), null, dmsbvOrderRefundAddress.subtitle)
            dlg.setOnDialogInputTextListener { address, _ -> launch { enterAddress(address) } }
            dlg.show(fragmentManager, "DIALOG_EDIT_ADDRESS")
        }
        catch (e: Exception)
        {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_dialog), e.message)
        }
    }

    private fun showDialogSelectNotificationType(isCheckout: Boolean = false)
    {
        try
        {
            val strings = DMArrays.getClientNotificationTypeArray()
            // With no refund or no type set, the dialog preselects position 0.
            var idx = getOrderActivity().orderRefund?.clientNotificationType?.value ?: 0
            // With AtolOnline the list position is one less than the type value
            if(DM_KKM.getCurrentKKM() is AtolOnline
                    && (getOrderActivity().orderRefund?.clientNotificationType?.value ?: 0) > 0)
                idx = (getOrderActivity().orderRefund?.clientNotificationType?.value ?: 0) - 1

            val dlg = DMNewListDialog.createInstance(context, Utils.getResourcesString(R.string.res_dialog_choice_client_notification_type), strings, idx) { selected, _ -> launch { selectNotificationType(selected, isCheckout) } }
            dlg.setCanceledOnTouchOutside(false)
            dlg.show()
        }
        catch (e: Exception)
        {
            Utils.showError(Utils.getResourcesString(R.string.res_error_dialog), e.message)
        }
    }

    private fun showDialogEnterComment(isCheckout: Boolean = false)
    {
        try
        {
            val dlg: DMInputTextDialog = DMInputTextDialog.newInstance(Utils.getResourcesString(R.string.res_dialog_enter_comment), null, dmsbvOrderRefundComment.subtitle)
            // The comment input is limited to 5 lines through the dialog bundle.
            dlg.bundle.putInt(Core.BUNDLE_DIALOG_MAX_LINES, 5)
            dlg.setOnDialogInputTextListener { comment, _ -> launch { enterComment(comment, isCheckout) } }
            dlg.show(fragmentManager, "DIALOG_EDIT_COMMENT")
        }
        catch (e: Exception)
        {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_dialog), e.message)
        }
    }

    private fun updateUISumOfRefund()
    {
        try
        {
            // A missing refund counts as a sum of 0.0, which hides the checkout button.
            val sum = getOrderActivity().orderRefund?.sumToRefund ?: 0.0
            tvOrderRefundItemsTotalSum.text = String.format(Utils.getResourcesString(R.string.res_sum_of_delivery_refund_value), Utils.getFormattedCurrencyString(sum))
            val refundEnabled = sum > 0
            val unloaded = getOrderActivity().mode == DMEnums.SellerOrderViewMode.SHOW_UNLOADED
            // Checkout is shown only for a positive sum outside SHOW_UNLOADED mode. For example, a
            // sum of 150.0 in SHOW_UNLOADED mode stays hidden.
            btnOrderRefundItemsCheckout.visibility = if (refundEnabled && !unloaded) View.VISIBLE else View.GONE
        }
        catch (e: Exception)
        {
            Utils.showError(Utils.getResourcesString(R.string.res_error), e.message)
        }
    }

    /**
     * Returns true only when the new type was written. It returns false if there is no refund or
     * if any step throws.
     */
    suspend fun updateClientNotificationType(clientNotificationType: DMEnums.ClientNotificationType): Boolean {
        // The waiting dialog is shown on the caller's context before the work moves to the IO
        // dispatcher.
        showWaiting(
                null,
                Utils.getResourcesString(R.string.res_state_updating),
                Utils.getResourcesString(R.string.res_cancel),
                "UpdateRefundPayStatusDialog"
        )
        return withContext(Dispatchers.IO) {
            try {
                // The type is assigned before the null check. With no refund, this does nothing
                // and the function returns false.
                getOrderActivity().orderRefund?.clientNotificationType = clientNotificationType
                val orderRefund = getOrderActivity().orderRefund ?: return@withContext false
                interactor.updateClientNotificationType(orderRefund)
                // Demo databases record no sync entry, so only the local row changes.
                if(!Settings.USE_DEMO_DB)
                    // If the refund has become null, the entry is queued with innerID 0.
                    interactor.insertSyncStack(SQLiteDB.TABLE_OrderRefunds, DMEnums.SyncStackOperations.UPDATE, SyncStack.FIELD_ORDER_REFUND_CLIENT_NOTIFICATION_TYPE, getOrderActivity().orderRefund?.innerID ?: 0)
                return@withContext true
            } catch (e: Exception) {
                Utils.showError(Utils.getResourcesString(R.string.res_error), e.message)
            }
            return@withContext false
        }
    }
}
