package com.galnodex.datamobile.trade.forms.delivery.detail

import android.os.Bundle
import android.widget.Button
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.devices.kkm.DM_KKM
import com.galnodex.datamobile.trade.common.elements.DMFiscalInteractionFragment
import com.galnodex.datamobile.trade.common.elements.dialogs.DMInputTextDialog
import com.galnodex.datamobile.trade.common.helpers.KKMException
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.forms.delivery.ActivityRefund
import com.galnodex.datamobile.trade.forms.delivery.FragmentDocPhotoGallery
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Fragment that shows delivery refund details.
 */
class FragmentDeliveryRefundDetails : DMFiscalInteractionFragment(), CoroutineScope {

    private lateinit var viewModel: DeliveryRefundDetailsViewModel

    lateinit var deliveryRefundActivity: ActivityRefund

    /**
     * Stays 0 until set, and checkAllKmScanned compares against this value.
     */
    private var kmQtyRequired = 0


    /**
     * Переход на фрагмент просмотра фото
     */
    private fun viewPhotos() {
        try {
            val args = Bundle().apply {
                putString(
                    Core.BUNDLE_DELIVERY_GALLERY_PATH,
                    "${Core.FOLDER_DM_RESOURCES_PHOTOS_DELIVERY_REFUND}/${deliveryRefundActivity.imageFolder}"
                )
            }
            parentActivity.setFragment(FragmentDocPhotoGallery(), args, null, true)

            checkDrawerAction()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    //region PrintChequeCopy ========================================================================

    private fun printChequeCopy() {
        try {
            launch {
                showWaitDialog(getString(R.string.res_checkout_printing_cheque_copy))
                // Disabled while the copy prints so repeated taps can't queue more prints.
                view!!.findViewById<Button>(R.id.btnDeliveryRefundPrintChequeCopy).isEnabled = false
                // The KKM call runs on the IO dispatcher so the wait dialog stays responsive.
                withContext(Dispatchers.IO) {
                    printChequeCopyWorker(this@FragmentDeliveryRefundDetails)
                }
                view!!.findViewById<Button>(R.id.btnDeliveryRefundPrintChequeCopy).isEnabled = true
            }
        } catch (ex: KKMException) {
            Utils.showError(ex)
        }
    }

    //endregion PrintChqCopy ========================================================================

    //region Fix refund ==============================================================================

    /**
     * Установка признака завершения выдачи
     */
    private fun setIsRefundFixed(isFixed: Boolean) {
        launch {
            // A snackbar appears only on success. A false result shows nothing here.
            if (viewModel.fixRefund(isFixed)) {
                if (isFixed)
                    Utils.showSnackbar(getString(R.string.res_state_delivery_do_fix_success))
                else
                    Utils.showSnackbar(getString(R.string.res_state_delivery_do_unfix_success))
            }
        }
    }

    //endregion Fix refund ===========================================================================

    //region Cancel order ============================================================================

    private fun cancelRefund() {
        try {
            // A refund that is not yet canceled needs a reason. Clearing the cancel flag sends an
            // empty reason instead.
            if (!viewModel.currentDeliveryRefund.isCanceled) {// Отмена с указанием причины

                val dialogCancel = DMInputTextDialog.newInstance(
                    null,
                    getString(R.string.res_dialog_cancel_order_enter_reason),
                    ""
                )
                dialogCancel.setOnDialogInputTextListener { reason, _ ->
                    launch {
                        cancelRefundWithReason(this@FragmentDeliveryRefundDetails, reason)
                    }
                }
                dialogCancel.show(deliveryRefundActivity.supportFragmentManager, "DialogCancelDoc")
            } else { // Снятие флага отмены, причина не требуется
                launch {
                    // Compared with `== true` so that a null result counts as failure and leaves
                    // the UI unchanged.
                    if (viewModel.cancelDeliveryRefund(false, "") == true) {
                        setUIUsuall()
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    //endregion Cancel order =========================================================================

    // region OpenMaps ===============================================================================

    private fun openMaps() {
        // Checked before the coordinate lookup so an empty address never reaches it.
        if (Utils.nullOrEmpty(viewModel.currentDeliveryRefund.address)) {
            Utils.showError(getString(R.string.res_error_address_is_empty))
            return
        }

        launch {
            viewModel.loadDeliveryAddressLatLng(parentActivity)?.let { latLng ->
                Utils.openDeliveryMapNavigation(parentActivity, latLng)
            } ?: run {
                Utils.showError(getString(R.string.res_error_get_lat_lng))
            }
        }
    }

    // endregion OpenMaps ============================================================================

    // region ChangeOwner ============================================================================

    private fun changeOwner() {
        launch {
            // A null user list shows no dialog.
            viewModel.getDeliveryUsers()?.let { usersList ->
                showDialogSelectUserForChange(usersList)
            }
        }
    }

    // endregion ChangeOwner =========================================================================


    private fun checkAllKmScanned(): Boolean {
        // Sums the scanned DataMatrix codes across all marked items, treating a null list as 0.
        // The match must be exact, so scanning more codes than required also fails. Example: items
        // with 2 and 3 codes against kmQtyRequired = 5 gives true.
        return (deliveryRefundActivity.docScanMarkedItems?.sumOf { item -> item.dataMatrixList.size }
            ?: 0) == kmQtyRequired
    }

    private fun checkout() {
        val currentKKM = DM_KKM.getCurrentKKM()
        // Blocks checkout only when a KKM object exists but has no current KKT set. A null KKM
        // passes this check.
        if (currentKKM != null && !currentKKM.isCurrentKKTSet) {
            Utils.showError(getString(R.string.res_kkm_current_not_selected))
            return
        }

        // The early return above comes before this line, so the button is never left disabled by
        // that branch. It is re-enabled below after whichever path runs.
        view!!.findViewById<Button>(R.id.btnDeliveryRefundItemsCheckout).isEnabled = false

        if (checkAllKmScanned()) {
            toRefundCheckout()
        } else if (Settings.DELIVERY_ACCEPT_MARKED_ART_WITHOUT_KM) {
            toRefundCheckout()
        } else {
            showNotAllKmScanned()
        }

        view!!.findViewById<Button>(R.id.btnDeliveryRefundItemsCheckout).isEnabled = true
    }

}
