package com.galnodex.datamobile.trade.forms.delivery.detail

import android.os.Build
import android.text.InputType
import android.widget.TextView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.devices.kkm.AtolOnline
import com.galnodex.datamobile.trade.common.devices.kkm.DM_KKM
import com.galnodex.datamobile.trade.common.elements.DMFiscalInteractionFragment
import com.galnodex.datamobile.trade.common.elements.DMSubtitleView
import com.galnodex.datamobile.trade.common.elements.dialogs.DMInputTextDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMNewListDialog
import com.galnodex.datamobile.trade.common.helpers.DMArrays
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.DocScanMarkedItem
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryRefundDetail
import com.galnodex.datamobile.trade.forms.delivery.ActivityRefund
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Coroutines launched here run on the main dispatcher, so dialog callbacks may update views
 * directly.
 */
class FragmentDeliveryRefundDetails : DMFiscalInteractionFragment(), CoroutineScope by CoroutineScope(Dispatchers.Main) {
    /**
     * Экраны.
     */
    private lateinit var deliveryRefundActivity: ActivityRefund
    /**
     * View-модель.
     */
    private lateinit var viewModel: DeliveryRefundDetailsViewModel

    /**
     * Диалог для выбора статуса документа.
     */
    private fun showDialogSelectDocStatus() {
        try {
            val output = viewModel.currentDeliveryRefund
            val listStatuses = this.deliveryRefundActivity.mListDocStatuses

            // Список статусов пуст, выходим
            if (listStatuses?.size == 0)
                return

            // Sized to the list so that the dialog's index maps straight back to listStatuses.
            val statusTextList = Array(listStatuses?.size ?: 0) { "" }
            if (listStatuses != null) {
                val listSize = listStatuses.size
                var selection = -1
                for (index in 0 until listSize) {
                    val status = listStatuses[index]
                    statusTextList[index] = status.value
                    val docStatus = output.docStatus
                    if (docStatus != null && status.serverID == docStatus.serverID)
                        selection = index
                }
                // With no current status, or none matching, the first status is preselected. If
                // several match, the last one wins.
                if (selection == -1) selection = 0
                // Throws when the fragment has no context. The catch below shows it as a dialog
                // error.
                val dialog = DMNewListDialog.createInstance(this.context!!, getString(R.string.res_dialog_choice_status_order), statusTextList, selection) { _, which ->
                    launch {
                        selectDocStatusDialog(this@FragmentDeliveryRefundDetails, listStatuses, which, output)
                    }
                }
                // Tapping outside the dialog does not close it.
                dialog.setCanceledOnTouchOutside(false)
                dialog.show()
            }
        } catch (ex: Exception) {
            Utils.showError(getString(R.string.res_error_dialog), ex.message)
        }
    }

    /**
     * Диалог редактирования email получателя.
     */
    private fun showDialogEnterEmail() {
        try {
            val dialog = DMInputTextDialog.newInstance(
                    getString(R.string.res_dialog_enter_e_mail),
                    null, requireView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundEmail).subtitle,
                    InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
            dialog.setOnDialogInputTextListener { value, _ ->
                viewModel.updateDeliveryEmail(value, false)
                // The screen is updated from the entered value as well as the view model, so the
                // subtitle matches at once.
                setUIEmail(value)
                Utils.showSnackbar(getString(R.string.res_update_success))
            }
            dialog.show(this.fragmentManager, "DIALOG_EDIT_EMAIL")
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(getString(R.string.res_error_dialog), ex.message)
        }
    }

    /**
     * Диалог редактирования Адреса получателя.
     */
    private fun showDialogEnterAddress() {
        try {
            val dialog = DMInputTextDialog.newInstance(
                    getString(R.string.res_dialog_enter_address),
                    null, requireView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundAddress).subtitle)
            dialog.setOnDialogInputTextListener { value, _ ->
                viewModel.updateDeliveryAddress(value)
                setUIAddress(value)
                Utils.showSnackbar(getString(R.string.res_update_success))
            }
            dialog.show(this.fragmentManager, "DIALOG_EDIT_ADDRESS")
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(getString(R.string.res_error_dialog), ex.message)
        }
    }

    /**
     * Диалог для выбора метода напоминания клиенту.
     */
    private fun showDialogSelectNotificationType(isCheckout: Boolean = false) {
        try {
            val output = viewModel.currentDeliveryRefund
            val dataList = DMArrays.getClientNotificationTypeArray()

            // Without AtolOnline, the stored value is used as the row index unchanged.
            var selection = output.clientNotificationType.value
            // Under AtolOnline, a non-zero notification type is shown one row higher. For example,
            // a stored value of 2 preselects row 1, while 0 stays 0.
            if (DM_KKM.currentKKM is AtolOnline && output.clientNotificationType.value > 0)
                selection = output.clientNotificationType.value - 1
            val dialog = DMNewListDialog.createInstance(this.context!!, getString(R.string.res_dialog_choice_client_notification_type), dataList, selection) { value, _ ->
                launch {
                    selectNotificationTypeDialog(output, value, this@FragmentDeliveryRefundDetails, isCheckout)
                }
            }
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        } catch (ex: Exception) {
            Utils.showError(getString(R.string.res_error_dialog), ex.message)
        }
    }

    /**
     * Диалог редактирования комментария.
     */
    private fun showDialogEnterComment() {
        try {
            val dialog = DMInputTextDialog.newInstance(
                    getString(R.string.res_dialog_enter_comment),
                    null, requireView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundComment).subtitle)
            // Limits comment input to five lines.
            dialog.bundle.putInt(Core.BUNDLE_DIALOG_MAX_LINES, 5)
            dialog.setOnDialogInputTextListener { value, _ ->
                viewModel.updateDeliveryComment(value)
                setUIComment(value)
                Utils.showSnackbar(getString(R.string.res_update_success))
            }
            dialog.show(this.fragmentManager, "DIALOG_EDIT_COMMENT")
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(getString(R.string.res_error_dialog), ex.message)
        }
    }

    /**
     * Обновляет UI с обновленной суммой возврата.
     */
    private fun updateUISumOfRefund() {
        try {
            val deliveryRefund = viewModel.currentDeliveryRefund
            val tvTotalSum = requireView().findViewById<TextView>(R.id.tvDeliveryRefundItemsTotalSum)
            val mask = getString(R.string.res_sum_of_delivery_refund_value)
            // The mask takes one argument, the refund sum already formatted as currency.
            val result = String.format(mask, Utils.getFormattedCurrencyString(deliveryRefund.sumToRefund))
            tvTotalSum.text = result
        } catch (ex: Exception) {
            Utils.showError(getString(R.string.res_error), ex.message)
        }
    }

    /**
     * Удаляет строку возврата из дока.
     */
    private fun deleteDeliveryRefundDetail(deliveryRefundDetail: DeliveryRefundDetail) {
        this.deliveryRefundActivity.refundDetailList.remove(deliveryRefundDetail)
        // removeIf needs API 24. It drops every scanned mark that matches the line, compared with
        // compareWithDeliveryRefundDetail.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            this.deliveryRefundActivity.docScanMarkedItems?.removeIf { DocScanMarkedItem.compareWithDeliveryRefundDetail(it, deliveryRefundDetail) }
        else
            this.deliveryRefundActivity.docScanMarkedItems?.remove(DocScanMarkedItem.deliveryRefundDetailsToDoc(deliveryRefundDetail))
        // Barcodes recorded for this line are matched by its id and dropped with it.
        this.deliveryRefundActivity.refundDetailBarcodesList.removeAll { it.deliveryRefundDetailId == deliveryRefundDetail.id }
        viewModel.setStartedAtIfNeeded()
    }
}
