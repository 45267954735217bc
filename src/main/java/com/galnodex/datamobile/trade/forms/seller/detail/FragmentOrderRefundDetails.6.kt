package com.galnodex.datamobile.trade.forms.seller.detail

import android.support.v7.widget.PopupMenu
import android.view.Gravity
import android.view.View
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.devices.kkm.DM_KKM
import com.galnodex.datamobile.trade.common.devices.pay_terminals.DM_PAY_TERMINAL
import com.galnodex.datamobile.trade.common.elements.DMFiscalInteractionFragment
import com.galnodex.datamobile.trade.common.elements.DMSubtitleView
import com.galnodex.datamobile.trade.common.elements.dialogs.DMInputPhoneNumberDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMInputTextDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMNewListDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMYesNoDialog
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.LogManager
import com.galnodex.datamobile.trade.common.helpers.LogTag
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils.getResourcesString
import com.galnodex.datamobile.trade.common.helpers.Utils.nullOrEmpty
import com.galnodex.datamobile.trade.common.helpers.Utils.showError
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs
import com.galnodex.datamobile.trade.common.objects.OrderRefundDetail
import com.galnodex.datamobile.trade.forms.common.DMPhotoScanner
import com.galnodex.datamobile.trade.forms.seller.checkoutRefund.SellerFragmentRefundCheckout
import com.galnodex.datamobile.trade.interactors.seller.SellerOrderRefundDetailsInteractor
import com.galnodex.datamobile.trade.ui.fragment.AtolOnlineProfilesFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Lists the lines of the current order refund and gates the refund checkout behind fiscal-device,
 * payment-terminal, notification and comment checks.
 */
class FragmentOrderRefundDetails : DMFiscalInteractionFragment(), CoroutineScope {

    private lateinit var dmsbvOrderRefundPhoneNumber: DMSubtitleView

    override fun showListItemMenu(view: View, position: Int) {
        try {
            // The item is read before the menu is built. If the details were never loaded, the !!
            // throws and the catch shows an error instead of a menu.
            val item: OrderRefundDetail = getOrderActivity().orderRefundDetails!![position]
            val popup = PopupMenu(parentActivity, view)
            popup.inflate(R.menu.popup_row_doc_refund_item)
            popup.run {
                gravity = Gravity.RIGHT
                setOnMenuItemClickListener { menuItem ->
                    when (menuItem.itemId) {
                        R.id.popupitem_doc_refund_item_delete -> {
                            launch {
                                // The delete runs on the IO dispatcher, and its Boolean result is
                                // dropped here.
                                withContext(Dispatchers.IO) { deleteOrderRefundDetail(item.rowID) }
                            }
                            true
                        }
                        else -> false
                    }
                }
            }
            popup.show()
        } catch (e: Exception) {
            e.printStackTrace()
            showError(getResourcesString(R.string.res_error_show_menu), "${e.message}")
        }
    }

    private suspend fun loadContent(): ArrayList<OrderRefundDetail> {
        return withContext(Dispatchers.IO) {
            val orderRefund = getOrderActivity().orderRefund
            val list: ArrayList<OrderRefundDetail>

            if (orderRefund != null) {
                list = interactor.getOrderRefundDetailList(orderRefund)

                // The activity's cached details are replaced before the refund total is
                // recalculated.
                getOrderActivity().orderRefundDetails = list
                orderRefund.sumToRefund = getOrderActivity().calculateTotalSumOfOrderRefund()
            } else {
                // With no current refund, an empty list is returned and the cached details stay as
                // they were.
                list = ArrayList()
            }

            return@withContext list
        }
    }

    private val interactor: SellerOrderRefundDetailsInteractor = SellerOrderRefundDetailsInteractor()
    private fun deleteOrderRefundDetail(recordID: Int): Boolean {
        try {
            val orderRefundDetail = interactor.getByRowID(recordID)
            // The DELETE sync entry carries the serverID and is queued before the local row is
            // removed. Nothing is queued against the demo database or when the row no longer
            // exists.
            if (orderRefundDetail != null && !Settings.USE_DEMO_DB) interactor.insertSyncStack(
                SQLiteDB.TABLE_OrderRefundDetails,
                DMEnums.SyncStackOperations.DELETE, "", orderRefundDetail.serverID
            )
            // An unknown rowID deletes nothing and yields false.
            return if (orderRefundDetail != null) {
                interactor.deleteFromDBByRowID(orderRefundDetail)
            } else {
                return false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    private fun showConfigureKKMDialog() {
        val dialog: DMYesNoDialog = DMYesNoDialog.newInstance(
            null,
            getResourcesString(R.string.res_kkm__not_configured)
        )
        dialog.setPositiveButtonClick { _, _ ->
            AtolOnlineProfilesFragment.open(parentActivity)
        }
        dialog.setNegativeButtonClick { _, _ -> }
        dialog.show(parentActivity.supportFragmentManager, "DialogConfigureKKM")
    }

    private fun showCheckout() {
        if (DM_KKM.getCurrentKKM() == null) {
            showError(getResourcesString(R.string.res_kkm_terminal_no_selected))
            return
        }
        // A null orderRefund also fails the CASH test, so it needs a selected payment terminal
        // too.
        if (getOrderActivity().orderRefund?.typePay != DMEnums.TypePay.CASH && DM_PAY_TERMINAL.getCurrentPayTerminal() == null) {
            showError(getResourcesString(R.string.res_pay_terminal_no_selected))
            return
        }
        // Null was already rejected above; this read only decides whether the device still needs
        // configuring.
        val currentKKM = DM_KKM.getCurrentKKM()
        if (currentKKM != null && !currentKKM.isKKMConfigured()) {
            showConfigureKKMDialog()
            return
        }
        // Each failed gate opens a dialog. Called with isCheckout = true, the dialog re-runs
        // showCheckout after input, so all checks are made again until they pass.
        if (isNotificationDataFilled()) {
            if (isCommentFilled()) {
                LogManager.writeLogIfNeed(
                    LogTag.CHECKOUT,
                    "Start checkout orderRefund.number=${getOrderActivity().orderRefund?.number}"
                )
                parentActivity.setFragment(
                    SellerFragmentRefundCheckout(), null, null, true
                )
            } else {
                showDialogEnterComment(true)
            }
        } else {
            requestNotificationData()
        }
    }

    private fun isCommentFilled(): Boolean {
        if (Settings.ORDER_REQUEST_COMMENT_ON_CHECKOUT) {
            if (nullOrEmpty(getOrderActivity().orderRefund?.comment)) {
                return false
            }
        }
        return true
    }

    private fun isNotificationDataFilled(): Boolean {
        // The check applies when the setting is on or the current device demands notification. NOT
        // always fails it; a type other than EMAIL or SMS, or a null refund, passes.
        if (Settings.REQUEST_USER_DATA_ON_CHECKOUT || DM_KKM.getCurrentKKM()?.isNotificationRequired() == true) {
            val orderRefund = getOrderActivity().orderRefund
            if (orderRefund?.clientNotificationType == DMEnums.ClientNotificationType.NOT) return false
            else {
                if (orderRefund?.clientNotificationType == DMEnums.ClientNotificationType.EMAIL) {
                    if (nullOrEmpty(orderRefund?.email)) return false
                } else if (orderRefund?.clientNotificationType == DMEnums.ClientNotificationType.SMS) {
                    if (nullOrEmpty(orderRefund?.phoneToNotification)) return false
                }
            }
        }
        return true
    }

    private fun requestNotificationData() {
        val clientNotificationType = getOrderActivity().orderRefund?.clientNotificationType
        // Types other than these three open no dialog, so checkout simply does not continue.
        if (clientNotificationType == DMEnums.ClientNotificationType.NOT) {
            showDialogSelectNotificationType(true)
        } else if (clientNotificationType == DMEnums.ClientNotificationType.EMAIL) {
            showDialogEnterEmail(true)
        } else if (clientNotificationType == DMEnums.ClientNotificationType.SMS) {
            showDialogEnterPhoneNumber(true)
        }
    }

    private fun showScanEanDialog(eanCode: String) {
        try {
            val strTitle = getResourcesString(R.string.res_dialog_scan_ean_barcode)
            val strButton = getResourcesString(R.string.res_action_scan_bc)
            val dialog = DMInputTextDialog.newInstance(strTitle, null, "", strButton)
            // Typed text goes through the same path as a scanned barcode.
            dialog.setOnDialogInputTextListener { text, _ -> getOrderActivity().onBarcodeScanned(BarcodeArgs(text)) }
            dialog.setNeutralButtonClick { _, _ -> //Камера
                DMPhotoScanner.Open(parentActivity, Core.ACTIVITY_FOR_RESULT_PHOTOSCANNER_BARCODE)
            }
            dialog.show(fragmentManager, "DIALOG_EDIT_USERNAME")
        } catch (e: Exception) {
            e.printStackTrace()
            showError(getResourcesString(R.string.res_error_show_menu), "${e.message}")
        }
    }

    private fun showDialogEnterPhoneNumber(isCheckout: Boolean = false) {
        try {
            val strTitle = getResourcesString(R.string.res_dialog_enter_telephone)
            // The number currently shown is passed to the dialog as its starting text.
            val prefix = dmsbvOrderRefundPhoneNumber.subtitle
            val dialog = DMInputPhoneNumberDialog.newInstance(strTitle, null, prefix, 3)

            dialog.setOnDialogInputTextListener { text, _ ->
                launch {
                    getOrderActivity().orderRefund?.phoneToNotification = text
                    dmsbvOrderRefundPhoneNumber.subtitle = text
                    if (isCheckout) showCheckout()
                }
            }
            dialog.show(fragmentManager, "DIALOG_EDIT_NUMBER_PHONE")
        } catch (e: Exception) {
            e.printStackTrace()
            showError(getResourcesString(R.string.res_error_dialog), e.message)
        }
    }

    private fun showDialogSelectTypePay() {
        try {
            //Список типов оплат
            val itemsList: Array<String> = DMEnums.TypePay.getValuesForSeller()
                .map { it.toTitleString(context) }
                .toTypedArray()

            DMNewListDialog.createInstance(
                context,
                getResourcesString(R.string.res_dialog_choice_type_pay),
                itemsList,
                DMEnums.TypePay.getByTypeSeller(getOrderActivity().orderRefund?.typePay)
            ) { _, which ->
                launch {
                    // The which index refers to the same getValuesForSeller order that built
                    // itemsList, so both must keep one ordering.
                    getOrderActivity().orderRefund?.typePay = DMEnums.TypePay.getValuesForSeller()[which]
                }
            }.setCanceledOnTouchOutside(false)
                .show()

        } catch (e: Exception) {
            showError(getResourcesString(R.string.res_error_dialog), e.message)
        }
    }

} // end class
