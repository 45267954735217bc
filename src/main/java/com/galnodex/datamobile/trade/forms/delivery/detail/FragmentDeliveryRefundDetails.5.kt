package com.galnodex.datamobile.trade.forms.delivery.detail

import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.devices.kkm.BaseKKM
import com.galnodex.datamobile.trade.common.devices.kkm.DM_KKM
import com.galnodex.datamobile.trade.common.elements.DMFiscalInteractionFragment
import com.galnodex.datamobile.trade.common.elements.DMSubtitleView
import com.galnodex.datamobile.trade.common.elements.DMSwitchView
import com.galnodex.datamobile.trade.common.elements.dialogs.DMYesNoDialog
import com.galnodex.datamobile.trade.common.extensions.toPhoneNumber
import com.galnodex.datamobile.trade.common.extensions.toPhoneNumberUi
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.DocStatus
import com.galnodex.datamobile.trade.common.objects.PayStatus
import com.galnodex.datamobile.trade.common.services.FiscalPrintService
import com.galnodex.datamobile.trade.forms.delivery.ActivityRefund
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FragmentDeliveryRefundDetails : DMFiscalInteractionFragment(), CoroutineScope {

    lateinit var viewModel: DeliveryRefundDetailsViewModel
    lateinit var deliveryRefundActivity: ActivityRefund

    /**
     * Runs on Dispatchers.IO and returns null when no device is selected or any step fails. In
     * both cases the user has already been shown an error.
     */
    private suspend fun getKKMShiftStatus(): DMEnums.ShiftState? = withContext(Dispatchers.IO) {
        try {
            val kkm = DM_KKM.getCurrentKKM() ?: run {
                Utils.showError(getString(R.string.res_kkm_current_not_selected))
                return@withContext null
            }

            // An error while checking the connection is treated as "not connected"
            val isConnected = try {
                kkm.isConnected
            } catch (ex: Exception) {
                false
            }
            // The wait dialog is shown only when a connect is needed. A device that already
            // reports being connected is read directly.
            if (!isConnected) {
                showWaitDialog(getString(R.string.res_kkm_connecting))
                connectToKKM(kkm)
            }

            // If the first status read throws, the device is reconnected and read once more. A
            // second failure falls through to the outer catch and yields null.
            try {
                return@withContext kkm.shiftStatus
            } catch (ex: Exception) {
                connectToKKM(kkm)
                return@withContext kkm.shiftStatus
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(getString(R.string.res_error), ex.message)
        }
        return@withContext null
    }

    /**
     * initialization must run before connect, and Core.context is passed in place of the
     * fragment's context.
     */
    private fun connectToKKM(kkm: BaseKKM) {
        kkm.initialization(Core.context)
        kkm.connect()
    }

    /**
     * Checkout continues automatically once the session has been opened.
     */
    override fun onKKMSessionOpenedSuccess() {
        super.onKKMSessionOpenedSuccess()
        toCheckout()
    }

    private fun showErrorDialog(
        mMessage: String,
        yesClickListener: DialogInterface.OnClickListener
    ) {
        val dialog = DMYesNoDialog.newInstance(null, mMessage)
        dialog.setPositiveButtonClick(yesClickListener)
        // A no-op listener, so the negative button does nothing beyond the dialog's own handling.
        dialog.setNegativeButtonClick { _, _ -> }
        dialog.show(parentActivity.supportFragmentManager, "DialogChequeCopyError")
    }

    /**
     * Read-only state shared by the cancelled, unloaded and taken states. Each of those builds on
     * it and then adjusts its own buttons.
     */
    private fun setUILocked() {
        /**
         * Фиксированная отгрузка
         */
        requireView().findViewById<DMSwitchView>(R.id.dmsvDeliveryRefundIsFixed).isEnabled = false

        requireView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundTypePay).isEnabled = false
        requireView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundStatusPay).isEnabled =
            false
        requireView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundStatusDoc).isEnabled =
            false

        requireView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundPhoneNumber).isEnabled =
            false


        requireView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundEmail).isEnabled = false

        requireView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundComment).isEnabled = false


        requireView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryClientNotificationType).isEnabled =
            false


        requireView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundAddress).isEnabled = false

        requireView().findViewById<ImageButton>(R.id.imgbtnDeliveryRefundTakePhoto).visibility =
            View.GONE

        requireView().findViewById<ImageButton>(R.id.imgbtnDeliveryRefundViewPhotos).visibility =
            View.GONE

        requireView().findViewById<Button>(R.id.btnDeliveryRefundChangeOwner).visibility =
            View.GONE

        // Also hidden when no device is selected, because the null-safe check is then not true.
        requireView().findViewById<Button>(R.id.btnDeliveryRefundPrintChequeCopy).visibility =
            if (DM_KKM.getCurrentKKM()?.isCanPrintCheckCopy == true) View.VISIBLE else View.GONE
    }

    /**
     * Editable state. Pay type and pay status are not re-enabled here, so they keep whatever state
     * they had.
     */
    private fun setUIUsuall() {
        /**
         * Текст кнопки отмены меняется на отмену возврата
         */
        requireView().findViewById<Button>(R.id.btnDeliveryRefundCancel).text =
            getString(R.string.res_cancel_delivery_refund)

        /**
         * Фиксированная отгрузка
         */
        requireView().findViewById<DMSwitchView>(R.id.dmsvDeliveryRefundIsFixed).isEnabled = true

        requireView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundPhoneNumber).isEnabled =
            true

        requireView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundEmail).isEnabled = true

        requireView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryClientNotificationType).isEnabled =
            true

        requireView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundComment).isEnabled = true

        requireView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundAddress).isEnabled = true

        requireView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundStatusDoc).isEnabled =
            true

        requireView().findViewById<ImageButton>(R.id.imgbtnDeliveryRefundTakePhoto).visibility =
            View.VISIBLE

        requireView().findViewById<ImageButton>(R.id.imgbtnDeliveryRefundViewPhotos).visibility =
            View.VISIBLE

        requireView().findViewById<Button>(R.id.btnDeliveryRefundChangeOwner).visibility =
            View.VISIBLE

        deliveryRefundActivity.tvDeliveryRefundCancelHint.visibility = View.GONE


        // With no refund rows the whole bottom bar is hidden, and the early return leaves the
        // checkout button's visibility unchanged.
        if (deliveryRefundActivity.deliveryRefundDetails == null || deliveryRefundActivity.deliveryRefundDetails!!.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.llDeliveryRefundItemsBottomBar).visibility =
                View.GONE
            return
        }

        requireView().findViewById<LinearLayout>(R.id.llDeliveryRefundItemsBottomBar).visibility =
            View.VISIBLE

        requireView().findViewById<Button>(R.id.btnDeliveryRefundItemsCheckout).visibility =
            View.VISIBLE
    }

    /**
     * setUILocked runs first, so the hides below override it and are not undone by it.
     */
    private fun setUICanceled() {
        setUILocked()
        requireView().findViewById<Button>(R.id.btnDeliveryRefundItemsCheckout).visibility =
            View.GONE

        requireView().findViewById<Button>(R.id.btnDeliveryRefundMainAction).visibility =
            View.GONE

        // Uses the reason-specific text only when reasonCancel is neither null nor empty.
        val hint = if (!Utils.nullOrEmpty(viewModel.currentDeliveryRefund.reasonCancel)) {
            String.format(
                getString(R.string.res_delivery_row_cancel_with_reason),
                viewModel.currentDeliveryRefund.reasonCancel
            )
        } else {
            getString(R.string.res_delivery_row_cancel_without_reason)
        }


        // In this state the cancel button is relabelled to reverse the cancellation.
        requireView().findViewById<Button>(R.id.btnDeliveryRefundCancel).text =
            getString(R.string.res_recancel_delivery_doc)

        deliveryRefundActivity.tvDeliveryRefundCancelHint.text = hint
        deliveryRefundActivity.tvDeliveryRefundCancelHint.visibility = View.VISIBLE
    }

    /**
     * Besides the locked state, this also hides the cancel button and the toolbar button for
     * adding a refund.
     */
    private fun setUIUnloaded() {
        setUILocked()
        requireView().findViewById<Button>(R.id.btnDeliveryRefundItemsCheckout).visibility =
            View.GONE
        requireView().findViewById<LinearLayout>(R.id.llDeliveryRefundItemsBottomBar).visibility =
            View.GONE
        requireView().findViewById<Button>(R.id.btnDeliveryRefundCancel).visibility = View.GONE
        deliveryRefundActivity.tvDeliveryRefundCancelHint.visibility = View.GONE
        parentActivity.setToolbarButtonVisibility(R.id.delivery_toolbar_refund_add, false)
    }

    /**
     * The main action stays available here while all other editing is locked.
     */
    private fun setUIToTaken() {
        setUILocked()
        requireView().findViewById<Button>(R.id.btnDeliveryRefundItemsCheckout).visibility =
            View.GONE
        requireView().findViewById<Button>(R.id.btnDeliveryRefundCancel).visibility = View.GONE

        requireView().findViewById<Button>(R.id.btnDeliveryRefundMainAction).visibility =
            View.VISIBLE

        requireView().findViewById<LinearLayout>(R.id.llDeliveryRefundItemsBottomBar).visibility =
            View.GONE

        deliveryRefundActivity.tvDeliveryRefundCancelHint.visibility = View.GONE
    }

    /**
     * Any exception while filling the fields is reported to the user. Fields set before the
     * failure keep their new values.
     */
    private fun setUIRefundInfo() {
        try {
            requireView().findViewById<Button>(R.id.btnDeliveryRefundChangeOwner).visibility =
                if (Settings.DELIVERY_CAN_CHANGE_OWNER_DOC) View.VISIBLE else View.GONE

            val currentDeliveryRefund = viewModel.currentDeliveryRefund

            // Sets the switch without firing its change listener, so loading data is not treated
            // as a user edit.
            requireView().findViewById<DMSwitchView>(R.id.dmsvDeliveryRefundIsFixed)
                .setCheckedWithoutListener(currentDeliveryRefund.isFixed)

            // A null comment is shown as an empty string.
            setUIComment(currentDeliveryRefund.comment ?: "")

            setUIPhones(
                currentDeliveryRefund.phonesList,
                currentDeliveryRefund.phoneToNotification?.toPhoneNumber()?.toPhoneNumberUi()
            )

            setUIEmail(currentDeliveryRefund.email)

            setUIDocStatus(currentDeliveryRefund.docStatus)

            setUIPayStatus(currentDeliveryRefund.payStatus)

            setUIManager(currentDeliveryRefund.manager)

            setUITypePay(currentDeliveryRefund.typePay)

            setUIClientName(currentDeliveryRefund.clientName)

            setUIAddress(currentDeliveryRefund.address)

            setUIRefundSum(currentDeliveryRefund.refundedSum)

            setUINotificationType(currentDeliveryRefund.clientNotificationType)

            setUIBaseDelivery(currentDeliveryRefund.delivery)

            // With no base delivery, the toolbar button for adding a refund is hidden.
            if (currentDeliveryRefund.delivery == null) {
                parentActivity.setToolbarButtonVisibility(R.id.delivery_toolbar_refund_add, false)
            }
        } catch (ex: Exception) {
            Utils.showError(getString(R.string.res_error), "" + ex.message)
        }
    }

    /**
     * Failures here are only printed and are not shown to the user.
     */
    fun setUITypePay(typePay: DMEnums.TypePay?) {
        try {
            requireView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundTypePay)
                .setEnum(typePay)
            requireView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundTypePay).subtitle =
                typePay?.toTitleString(context)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A null status leaves the previously shown value in place.
     */
    fun setUIPayStatus(statusPay: PayStatus?) {
        statusPay?.let {
            requireView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundStatusPay).`object` =
                it
            requireView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundStatusPay).subtitle =
                it.value
        }
    }

    private fun setUIManager(value: String?) {
        // A null manager leaves the previously shown value in place.
        if (value != null) {
            requireView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundManager).subtitle =
                value
        }
    }

    fun setUIDocStatus(docStatus: DocStatus?) {
        // A null status leaves the previously shown value and object unchanged.
        if (docStatus != null) {
            requireView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundStatusDoc).`object` =
                docStatus
            requireView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundStatusDoc).subtitle =
                docStatus.value
        }
    }
}
