package com.galnodex.datamobile.trade.forms.delivery.detail

import android.support.v4.widget.SwipeRefreshLayout
import android.widget.Button
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.devices.kkm.DM_KKM
import com.galnodex.datamobile.trade.common.elements.DMFiscalInteractionFragment
import com.galnodex.datamobile.trade.common.elements.dialogs.DMWaitDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMYesNoDialog
import com.galnodex.datamobile.trade.common.exception.Failure
import com.galnodex.datamobile.trade.common.exception.FailureHandler
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.forms.delivery.ActivityDeliveryOrder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Delivery order details screen. It handles view-model events, refresh from the server and
 * checkout through the KKM.
 */
class FragmentDeliveryDetails : DMFiscalInteractionFragment(), CoroutineScope {

    private lateinit var viewModel: DeliveryDetailsViewModel
    private lateinit var deliveryActivity: ActivityDeliveryOrder

    // -------------------------------------------------------------------------------------------------
    // ViewModel events
    // -------------------------------------------------------------------------------------------------

    private fun handleEvent(event: DeliveryDetailsViewModel.Event) {
        when (event) {
            is DeliveryDetailsViewModel.Event.Failed -> {
                val errorMsg = FailureHandler.toMessage(requireContext(), event.failure)
                Utils.showError(getString(R.string.res_error), errorMsg)
            }
            is DeliveryDetailsViewModel.Event.UpdateFromServer.IsCanUpdate -> {
                onUpdateDeliveryOrder(event.value)
            }
            is DeliveryDetailsViewModel.Event.UpdateFromServer.Starting -> {
                showWaiting(
                    null,
                    getString(R.string.state_delivery_order_updating),
                    getString(R.string.res_cancel),
                    "DIALOG_UPDATE_DELIVERY"
                )
            }
            is DeliveryDetailsViewModel.Event.UpdateFromServer.Failed -> {
                onUpdateDeliveryOrderFailure(event.failure)
            }
            is DeliveryDetailsViewModel.Event.UpdateFromServer.Success -> {
                onDeliveryOrderUpdated()
            }
            is DeliveryDetailsViewModel.Event.ShowWaitingDialog -> {
                showWaiting(event.data)
            }
        }
    }

    // -------------------------------------------------------------------------------------------------
    // Waiting dialog
    // -------------------------------------------------------------------------------------------------

    private fun showWaiting(title: String?, message: String?, button: String?, tag: String) {
        val dialog = DMWaitDialog.newInstanceSpinner(title, message,  button)
        showWaitProgressDialog(dialog, tag)
    }

    private fun showWaiting(data: DeliveryDetailsViewModel.DialogData) {
        showWaiting(
            title = data.title,
            message = data.message?.let { getString(it) },
            button = data.buttonText?.let { getString(it) },
            tag = data.tag
        )
    }

    private fun onSwipe() {
        viewModel.checkIsCanUpdateDelivery()
    }

    private fun onUpdateDeliveryOrder(isCanUpdate: Boolean) {
        // The pull-to-refresh spinner is stopped in both outcomes.
        requireView().findViewById<SwipeRefreshLayout>(R.id.srlDeliveryOrderItems).isRefreshing = false
        if (isCanUpdate) {
            // Диалог подтверждения обновления документа
            val dialogYesNo = DMYesNoDialog.newInstance(
                null,
                getString(R.string.dialog_update_delivery_delivery_order)
            )
            dialogYesNo.setPositiveButtonClick { _, _ -> viewModel.updateDeliveryFromServer() }
            dialogYesNo.setNegativeButtonClick { di, _ -> di.dismiss() }
            dialogYesNo.show(this.parentActivity.supportFragmentManager, "DialogUpdateDeliveryFromServer")
        } else {
            // While the view model is LOADING, the "changed on device" toast is not shown.
            if (viewModel.state != DeliveryDetailsViewModel.State.LOADING)
                Utils.showToastAsync(getString(R.string.error_delivery_order_was_changed_on_device))
        }
    }

    private fun onUpdateDeliveryOrderFailure(failure: Failure) {
        // Failures other than these two show no message here.
        if (failure == Failure.Delivery.UpdateFromServer.NotLoadedFromServer) {
            Utils.showError(
                getString(R.string.res_error),
                getString(R.string.error_remote_load_delivery_order_directly)
            )
        } else if (failure == Failure.Delivery.UpdateFromServer.NotFoundInLocal) {
            Utils.showError(
                getString(R.string.res_error),
                getString(R.string.error_local_load_delivery_order)
            )
        }
    }

    private fun onDeliveryOrderUpdated() {
        deliveryActivity.delivery = deliveryActivity.deliveryInfo
        deliveryActivity.delivery?.let { viewModel.setCurrentDelivery(it) }

        setUIOrderInfo()

        // Only the first matching branch runs, so the canceled look applies only when the mode is
        // neither SHOW_UNLOADED nor TO_TAKEN.
        when {
            deliveryActivity.mode == DMEnums.DeliveryViewMode.SHOW_UNLOADED -> this.setUIUnloaded()
            deliveryActivity.mode == DMEnums.DeliveryViewMode.TO_TAKEN -> this.setUIToTaken()
            viewModel.currentDelivery.isCanceled -> this.setUICanceled()
        }

        updateContent() // Обновляем данные в таблицах

        Utils.showToastAsync(Utils.getResourcesString(R.string.state_delivery_order_data_updated))
    }

    // -------------------------------------------------------------------------------------------------
    // Оплата в ККМ
    // -------------------------------------------------------------------------------------------------

    private fun checkout() {
        // If there is no current KKM the safe call yields null, which is not false, so this check
        // passes and checkout continues.
        if (DM_KKM.getCurrentKKM()?.isCurrentKKTSet() == false) {
            Utils.showError(getString(R.string.res_kkm_current_not_selected))
            requireView().findViewById<Button>(R.id.btnDeliveryOrderItemsCheckout).isEnabled = true
            return
        }
        if (viewModel.isFillNotificationDataRequired()) {
            when (viewModel.currentDelivery.clientNotificationType) {
                DMEnums.ClientNotificationType.EMAIL ->
                    Utils.showError(getString(R.string.res_dialog_title_email_not_filled), getString(R.string.res_dialog_text_email_not_filled))
                DMEnums.ClientNotificationType.SMS ->
                    Utils.showError(getString(R.string.res_dialog_title_phone_not_filled), getString(R.string.res_dialog_text_phone_not_filled))
                else -> {
                }
            }
            return
        }
        requireView().findViewById<Button>(R.id.btnDeliveryOrderItemsCheckout).isEnabled = false
        // Only the USUALL and SHOW_UNLOADED modes go on to checkout; since the button was just
        // disabled, it has to be re-enabled before returning.
        if (deliveryActivity.mode != DMEnums.DeliveryViewMode.USUALL && deliveryActivity.mode != DMEnums.DeliveryViewMode.SHOW_UNLOADED) {
            requireView().findViewById<Button>(R.id.btnDeliveryOrderItemsCheckout).isEnabled = true
            return
        }

        // Проверяем соответствие количества марок необходимому
        var docKmRequired = 0
        var docKmScanned = 0
        if (deliveryActivity.deliveryDetails != null)
            // When deliveryDetails is null, the required count stays 0.
            for (info in deliveryActivity.deliveryDetails!!) {
                // Only articles whose isMarked() result is above zero add to the required count;
                // an article not found by server ID counts as 0.
                if ((viewModel.getArtByServerID(info.artChar.artServerID)?.isMarked() ?: 0) > 0) {
                    docKmRequired += info.getKmRequiredToScan(true)
                }
            }
        if (deliveryActivity.docScanMarkedItems != null)
            for (info in deliveryActivity.docScanMarkedItems!!) {
                for (item in info.dataMatrixList)
                    // Empty strings are placeholders and are not counted, so lists ["a", ""] and
                    // ["b"] give 2 scanned marks.
                    if (item != "") docKmScanned++
            }

        // With DELIVERY_ACCEPT_MARKED_ART_WITHOUT_KM set, checkout continues even when fewer marks
        // were scanned than required.
        if (!Settings.DELIVERY_ACCEPT_MARKED_ART_WITHOUT_KM && docKmRequired > docKmScanned) {
            Utils.showSnackbar(getString(R.string.res_action_not_all_km_scanned))
            requireView().findViewById<Button>(R.id.btnDeliveryOrderItemsCheckout).isEnabled = true
            return
        }

        launch {
            // The default pay status is read off the main thread and compared with the order's pay
            // status server ID.
            val defaultPayStatus = withContext(Dispatchers.IO) { deliveryPayStatusWithoutPayId() }

            if (viewModel.currentDelivery.payStatus?.serverID == defaultPayStatus) {
                // Статус оплаты "без оплаты": к ККМ не подключаемся
                toCheckout()
                requireView().findViewById<Button>(R.id.btnDeliveryOrderItemsCheckout).isEnabled = true
                // This return skips the final re-enable, so the button is re-enabled just above
                // it.
                return@launch
            } else {
                // Иначе подключаемся к ККМ и проверяем состояние смены
                val shiftState = connectToKKMCoroutine()

                // The wait dialog shown while connecting is closed before the shift state is
                // handled.
                hideWaitDialog()
                checkKKMStatus(shiftState)
            }

            requireView().findViewById<Button>(R.id.btnDeliveryOrderItemsCheckout).isEnabled = true
        }
    }
}
