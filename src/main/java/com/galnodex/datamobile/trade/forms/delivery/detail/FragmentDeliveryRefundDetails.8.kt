package com.galnodex.datamobile.trade.forms.delivery.detail

import android.support.v7.widget.PopupMenu
import android.text.InputType
import android.view.Gravity
import android.view.View
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.devices.kkm.DM_KKM
import com.galnodex.datamobile.trade.common.devices.pay_terminals.DM_PAY_TERMINAL
import com.galnodex.datamobile.trade.common.elements.DMFiscalInteractionFragment
import com.galnodex.datamobile.trade.common.elements.DMSubtitleView
import com.galnodex.datamobile.trade.common.elements.dialogs.DMInputPhoneNumberDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMInputTextDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMListDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMNewListDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMYesNoDialog
import com.galnodex.datamobile.trade.common.extensions.toPhoneNumber
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.LogManager
import com.galnodex.datamobile.trade.common.helpers.LogTag
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.forms.delivery.ActivityRefund
import com.galnodex.datamobile.trade.forms.delivery.checkoutRefund.DeliveryFragmentRefundCheckout
import com.galnodex.datamobile.trade.ui.fragment.AtolOnlineProfilesFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Screen to work with return detail
 *
 * [deliveryRefundActivity] - ActivityRefund activity
 * [viewModel] - DeliveryRefundDetailsViewModel
 */
class FragmentDeliveryRefundDetails : DMFiscalInteractionFragment(), CoroutineScope {

    private lateinit var deliveryRefundActivity: ActivityRefund
    private lateinit var viewModel: DeliveryRefundDetailsViewModel

    /**
     * Show menu row on the list
     *
     * [mView] - View to show under
     * [position] - Position in the list
     */
    override fun showListItemMenu(mView: View, position: Int) {
        try {
            val details = deliveryRefundActivity.deliveryRefundDetails
            if (details != null) {
                // position indexes the refund details. A null list shows no menu, and an
                // out-of-range position ends in the catch below.
                val currentItem = details[position]
                val popupMenu = PopupMenu(parentActivity, mView)
                popupMenu.inflate(R.menu.popup_row_doc_refund_item)
                popupMenu.gravity = Gravity.RIGHT
                popupMenu.setOnMenuItemClickListener { item ->
                    var result = false
                    if (item.itemId == R.id.popupitem_doc_refund_item_delete) {
                        deleteDeliveryRefundDetail(currentItem)
                        // Refreshes the list after deletion so row positions match the data again.
                        updateContent()
                        result = true
                    }
                    // Only the delete item is reported as handled.
                    result
                }
                popupMenu.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(getString(R.string.res_error_show_menu), "${e.message}")
        }
    }

    private fun showConfigureKKMDialog() {
        val dialog = DMYesNoDialog.newInstance(null, getString(R.string.res_kkm__not_configured))
        dialog.setPositiveButtonClick { _, _->
            AtolOnlineProfilesFragment.open(parentActivity)
        }
        dialog.setNegativeButtonClick { dialogInterface, _ ->
            dialogInterface.dismiss()
        }
        dialog.show(parentActivity.supportFragmentManager, "DialogConfigureKKM")
    }

    /**
     * Switch to the form Checkout
     */
    fun showCheckout() {

        // Checks run in this order and stop at the first failure. The notification dialogs call
        // this method again, so every check runs once more after the client data is entered.
        if (DM_KKM.getCurrentKKM() == null) {
            Utils.showError(getString(R.string.res_kkm_terminal_no_selected))
            return
        }

        // A payment terminal is required for every pay type except cash.
        if (viewModel.currentDeliveryRefund.typePay != DMEnums.TypePay.CASH &&
            DM_PAY_TERMINAL.getCurrentPayTerminal() == null) {
            Utils.showError(getString(R.string.res_pay_terminal_no_selected))
            return
        }

        // An unconfigured KKM gets a dialog offering the profile settings instead of checkout.
        DM_KKM.getCurrentKKM()?.let {
            if (it.isKKMConfigured().not()) {
                showConfigureKKMDialog()
                return
            }
        }

        // Checkout opens only once notification data is filled; otherwise the dialog for the
        // refund's notification type asks for it.
        if (viewModel.isNotificationDataFilled()) {

            LogManager.writeLogIfNeed(
                LogTag.CHECKOUT,
                "Start checkout deliveryRefund.number=${viewModel.currentDeliveryRefund.number}"
            )

            parentActivity
                .setFragment(
                    DeliveryFragmentRefundCheckout(),
                    null,
                    null,
                    true
                )
        } else {
            requestNotificationData()
        }

    }

    /**
     * Requests data for notification
     */
    private fun requestNotificationData() {
        // Any other notification type shows nothing, so checkout does not start.
        when(viewModel.currentDeliveryRefund.clientNotificationType) {
            DMEnums.ClientNotificationType.NOT -> showDialogSelectNotificationType(isCheckout = true)
            DMEnums.ClientNotificationType.EMAIL -> showDialogSelectEmailForPrint(isCheckout = true)
            DMEnums.ClientNotificationType.SMS -> showDialogSelectTelephoneForPrint()
            else -> {}
        }
    }

    /**
     * Show email edit dialog
     */
    private fun showDialogSelectEmailForPrint(isCheckout: Boolean = false) {

        try {
            val title = getString(R.string.res_dialog_enter_e_mail)
            // Prefilled with the email currently shown on screen. view!! throws if the fragment
            // has no view, and the catch turns that into an error message.
            val dialog = DMInputTextDialog.newInstance(
                title,
                getString(R.string.res_dialog_enter_e_mail_before_checkout),
                view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundEmail).subtitle,
                InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            )
            dialog.setOnDialogInputTextListener { newValue, _ ->
                viewModel.updateDeliveryEmail(newValue, true)
                // Keeps the on-screen email in step with the stored one.
                setUIEmail(newValue)
                if (isCheckout) {
                    showCheckout()
                } else {
                    Utils.showSnackbar(getString(R.string.res_update_success))
                }
            }
            dialog.show(fragmentManager, "DIALOG_EDIT_EMAIL")
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(getString(R.string.res_error_dialog), e.message)
        }
    }

    /**
     * Show telephone edit dialog
     */
    private fun showDialogEnterPhone(isCheckout: Boolean = false) {

        try {
            val title = getString(R.string.res_dialog_enter_telephone)
            // Starts with an empty number. The entered text is passed through toPhoneNumber before
            // it is stored.
            val dialog = DMInputPhoneNumberDialog.newInstance(title, null, "", InputType.TYPE_CLASS_NUMBER)
            dialog.setOnDialogInputTextListener { newValue, _ ->
                viewModel.updateDeliveryPhoneNumber(newValue.toPhoneNumber())

                if (isCheckout) {
                    showCheckout()
                } else {
                    Utils.showSnackbar(getString(R.string.res_update_success))
                }
            }
            dialog.show(fragmentManager, "DIALOG_EDIT_PHONE")
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(getString(R.string.res_error_dialog), e.message)
        }
    }

    /**
     * Displays a dialog to select a phone number via SMS
     */
    private fun showDialogSelectTelephoneForPrint() {

        try {

            val phonesArray = viewModel.currentDeliveryRefund.getPhonesList()

            // With no stored phones, the manual entry dialog opens straight away and leads to
            // checkout.
            if (phonesArray.isNullOrEmpty()) {
                showDialogEnterPhone(isCheckout = true)
                return
            }

            val list = phonesArray.toTypedArray()
            val neutralButtonText = Core.currentActivity?.resources?.getStringArray(R.array.res_phone_dialog_buttons)
            val title = getString(R.string.res_dialog_choice_phone)
            val dialog = DMListDialog.newInstanceSingle(title, list, neutralButtonText)
            // Choosing a phone goes straight back to checkout, which re-checks notification data.
            dialog.setOnDialogListItemSelectedListener { phoneNumber, _ ->
                // Store the selected phone in the refund
                viewModel.currentDeliveryRefund.setPhoneToNotification(phoneNumber)
                showCheckout()
            }
            dialog.setPositiveButtonClick { _, _ ->
                try {
                    dialog.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Manual phone entry opens before this list dialog is dismissed.
            dialog.setNeutralButtonClick { _, _ ->
                try {
                    showDialogEnterPhone(isCheckout = true)
                    dialog.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            dialog.show(fragmentManager, "DIALOG_SELECT_STATUS_Refund")
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(getString(R.string.res_error_dialog), e.message)
        }
    }

    /**
     * Show payment type dialog
     */
    private fun showDialogSelectTypePay() {

        try {
            val currentRefund = viewModel.currentDeliveryRefund
            val list = DMEnums.TypePay.getValuesForSeller().map { it.toTitleString(context) }.toTypedArray()
            val dialog =  DMNewListDialog.createInstance(
                context,
                getString(R.string.res_dialog_choice_type_pay),
                list,
                DMEnums.TypePay.getByTypeSeller(currentRefund.typePay)
            ) { _, which ->
                launch {
                    // which is an index into getValuesForSeller(), so the titles above must come
                    // from the same list in the same order.
                    currentRefund.typePay = DMEnums.TypePay.getValuesForSeller()[which]
                    updateContent()
                }
            }
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        } catch (e: Exception){
            Utils.showError(getString(R.string.res_error_dialog), e.message)
        }
    }

    /**
     * Show payment status dialog
     */
    private fun showDialogSelectPayStatus() {
        try {
            val currentRefund = viewModel.currentDeliveryRefund
            val statuses = deliveryRefundActivity.listPayStatuses
            // An empty list returns here. A null list also shows nothing, because the dialog is
            // only built when statuses is not null.
            if (statuses?.size == 0) return
            val list = arrayOfNulls<String>(statuses?.size ?: 0)
            if (statuses != null) {
                // Stays -1 when the refund's status matches no server ID, so no row is
                // preselected.
                var selected = -1
                statuses.forEachIndexed { index, payStatus ->
                    list[index] = payStatus.value
                    if (currentRefund.payStatus?.serverID == payStatus.serverID) selected = index
                }
                val dialog = DMNewListDialog.createInstance(
                    context,
                    getString(R.string.res_dialog_choice_status_pay),
                    list,
                    selected
                ) { _, which ->
                    launch {
                        // Dialog rows follow the order of statuses, so which maps directly to a
                        // status.
                        currentRefund.payStatus = statuses[which]
                        updateContent()
                    }
                }
                dialog.setCanceledOnTouchOutside(false)
                dialog.show()
            }
        } catch (e: Exception) {
            Utils.showError(getString(R.string.res_error_dialog), e.message)
        }
    }

}
