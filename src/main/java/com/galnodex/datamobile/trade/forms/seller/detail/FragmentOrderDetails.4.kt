package com.galnodex.datamobile.trade.forms.seller.detail

import android.text.InputType
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.devices.kkm.AtolOnline
import com.galnodex.datamobile.trade.common.devices.kkm.DM_KKM
import com.galnodex.datamobile.trade.common.elements.DMFiscalInteractionFragment
import com.galnodex.datamobile.trade.common.elements.DMSubtitleView
import com.galnodex.datamobile.trade.common.elements.dialogs.DMInputPhoneNumberDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMInputTextDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMNewListDialog
import com.galnodex.datamobile.trade.common.helpers.DMArrays
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnDocDataChanged
import com.galnodex.datamobile.trade.common.objects.BuyerCard
import com.galnodex.datamobile.trade.common.objects.Partner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Shows the order's details as subtitle rows and opens a dialog per row. Each dialog result is
 * handled in a coroutine launched on this fragment's scope, so the dialog callback returns at
 * once.
 */
class FragmentOrderDetails : DMFiscalInteractionFragment(), OnDocDataChanged, CoroutineScope {
    private lateinit var dmsbvOrderPartner: DMSubtitleView
    private lateinit var dmsbvOrderReceivedSum: DMSubtitleView
    private lateinit var dmsbvOrderBuyerCard: DMSubtitleView
    private lateinit var dmsbvOrderAddress: DMSubtitleView
    private lateinit var dmsbvOrderEmail: DMSubtitleView
    private lateinit var dmsbvOrderPhoneNumber: DMSubtitleView
    private lateinit var dmsbvOrderComment: DMSubtitleView

    fun setUIEmail(mValue: String?) {
        dmsbvOrderEmail.setSubtitle(mValue)
    }

    fun setUIAddress(mValue: String?) {
        dmsbvOrderAddress.setSubtitle(mValue)
    }

    private fun setUIBuyerCard(buyerCard: BuyerCard?) {
        if (buyerCard != null && !Utils.nullOrEmpty(buyerCard.getBarcode())) {
            // Shown as the barcode followed by the percent, e.g. barcode 123 with 5 gives "123
            // (5%)".
            dmsbvOrderBuyerCard.setSubtitle(buyerCard.getBarcode() + " (" + buyerCard.getPercent() + "%)")
        } else {
            // Cleared when there is no card or its barcode is empty, so an earlier card's text
            // does not remain.
            dmsbvOrderBuyerCard.setSubtitle("")
        }
    }

    private fun setUIPartner(partner: Partner?) {
        // The partner row is filled only when the partner exists, has a non-empty name and a
        // non-zero server ID. Otherwise it is cleared. The null check short-circuits, but once the
        // partner is non-null, `or` always evaluates both the name test and the ID test.
        if (!(partner == null || Utils.nullOrEmpty(partner.getName()) or (partner.getServerID() == 0))) {
            // The name and the information are shown on separate lines.
            dmsbvOrderPartner.setSubtitle(partner.getName() + "\n" + partner.getInformation())
        } else {
            dmsbvOrderPartner.setSubtitle("")
        }
    }

    private fun setUIReceivedSum(mValue: Double) {
        val parsedCurrency = Utils.getParsedCurrency(mValue)
        // The sum row is updated only when the parsed currency has at least two parts. With fewer
        // parts the previous subtitle stays on screen.
        if (parsedCurrency.size >= 2) {
            val string: String = getString(R.string.res_checkout_sum_to_pay_value)
            // The resource format takes the two parsed parts in order, [0] then [1].
            val s: String = String.format(string, parsedCurrency[0], parsedCurrency[1])
            dmsbvOrderReceivedSum.setSubtitle(s)
        }
    }

    fun setUIComment(mValue: String?) {
        dmsbvOrderComment.setSubtitle(mValue)
    }

    private fun showDialogSelectTypePay() {
        try {
            val titleArray =
                DMEnums.TypePay.getValuesForSeller().map { it.toTitleString(context) }
                    .toTypedArray()
            val dialog: DMNewListDialog =
                DMNewListDialog.createInstance(
                    context,
                    getString(R.string.res_dialog_choice_type_pay),
                    titleArray,
                    DMEnums.TypePay.getByTypeSeller(orderActivity.getOrder()?.getTypePay()),
                    { given0, given1 ->
                        launch { selectTypePayResult(this@FragmentOrderDetails, given1) }
                    }
                )
            // Touching outside does not dismiss the list, so the choice is left to the dialog's
            // own controls.
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        } catch (e: Exception) {
            // Any failure while building or showing the dialog is reported to the user instead of
            // being thrown.
            Utils.showError(getString(R.string.res_error_dialog), e.message)
        }
    }

    private fun showDialogSelectNotificationType(isCheckout: Boolean = false) {
        try {
            val notificationTypeArray: Array<String> =
                DMArrays.getClientNotificationTypeArray()
            // A missing order or notification type falls back to index 0.
            var value: Int = orderActivity.getOrder()?.getClientNotificationType()
                ?.getValue() ?: 0
            // With AtolOnline the stored value is shifted down by one to give the list index, so a
            // stored 2 preselects index 1. A stored 0 stays 0 and is never made negative.
            if (DM_KKM.getCurrentKKM() is AtolOnline) {
                val valueForOnline: Int =
                    orderActivity.getOrder()?.getClientNotificationType()?.getValue() ?: 0
                if (valueForOnline > 0) value = valueForOnline - 1
            }
            val dialog: DMNewListDialog =
                DMNewListDialog.createInstance(
                    context,
                    getString(R.string.res_dialog_choice_client_notification_type),
                    notificationTypeArray,
                    value,
                    { given0, given1 ->
                        launch {
                            notificationTypeResult(
                                this@FragmentOrderDetails,
                                given0,
                                isCheckout
                            )
                        }
                    }
                )
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        } catch (e: Exception) {
            Utils.showError(getString(R.string.res_error_dialog), e.message)
        }
    }

    private fun showDialogSelectStatusPay() {
        try {
            val objList = orderActivity.getListPayStatuses()
            // The label array is sized before the empty check, with size 0 when the list is null.
            val dataArray: Array<String?> = arrayOfNulls<String>(objList?.size ?: 0)
            // An empty status list shows no dialog. A null list also shows nothing, because the
            // dialog is built only inside the non-null branch.
            if (objList != null && objList.size == 0) return
            if (objList != null) {
                var index = -1
                objList.forEachIndexed { ind, item ->
                    dataArray[ind] = item.getValue()
                    // The current selection is re-read for every item. If several items share the
                    // selected server ID, the last one wins.
                    val selectedID = orderActivity.getOrder()?.getPayStatus()?.getServerID()
                    if (selectedID != null && item.getServerID() == selectedID) index = ind
                }
                // When nothing matches, including when the order has no pay status, the first
                // entry is preselected.
                if (index == -1) index = 0
                val dialog: DMNewListDialog =
                    DMNewListDialog.createInstance(
                        context,
                        getString(R.string.res_dialog_choice_status_pay),
                        dataArray,
                        index,
                        { given0, given1 ->
                            launch {
                                statusPayResult(
                                    this@FragmentOrderDetails,
                                    objList,
                                    given1
                                )
                            }
                        }
                    )
                dialog.setCanceledOnTouchOutside(false)
                dialog.show()
            }
        } catch (e: Exception) {
            Utils.showError(getString(R.string.res_error_dialog), e.message)
        }
    }

    private fun showDialogEnterAddress() {
        try {
            val dialog: DMInputTextDialog =
                DMInputTextDialog.newInstance(
                    getString(R.string.res_dialog_enter_address),
                    null,
                    dmsbvOrderAddress.getSubtitle()
                )
            dialog.setOnDialogInputTextListener { given0, given1 ->
                launch {
                    addressResult(
                        this@FragmentOrderDetails,
                        given0
                    )
                }
            }
            dialog.show(fragmentManager, "DIALOG_EDIT_ADDRESS")
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(getString(R.string.res_error_dialog), e.message)
        }
    }

    private fun showDialogSelectDocStatus() {
        try {
            val objList = orderActivity.getListDocStatuses()// List<DocStatus>
            val dataArray: Array<String?> = arrayOfNulls(objList?.size ?: 0)
            if (objList != null && objList.size == 0) return
            if (objList != null) {
                var index = -1
                objList.forEachIndexed { ind, item ->
                    dataArray[ind] = item.getValue()
                    val selectedID = orderActivity.getOrder()?.getDocStatus()?.getServerID()
                    if (selectedID != null && item.getServerID() == selectedID) {
                        index = ind
                    }
                }
                // When nothing matches, including when the order has no doc status, the first
                // entry is preselected.
                if (index == -1) index = 0
                val dialog: DMNewListDialog =
                    DMNewListDialog.createInstance(
                        context,
                        getString(R.string.res_dialog_choice_status_order),
                        dataArray,
                        index,
                        { given0, given1 ->
                            launch {
                                docStatusResult(
                                    this@FragmentOrderDetails,
                                    objList,
                                    given1
                                )
                            }
                        }
                    )
                dialog.setCanceledOnTouchOutside(false)
                dialog.show()
            }
        } catch (e: Exception) {
            Utils.showError(getString(R.string.res_error_dialog), e.message)
        }
    }

    private fun showDialogEnterPhoneNumber(isCheckout: Boolean = false) {
        try {
            val dialog: DMInputPhoneNumberDialog =
                DMInputPhoneNumberDialog.newInstance(
                    getString(R.string.res_dialog_enter_telephone),
                    null,
                    dmsbvOrderPhoneNumber.getSubtitle(), 3
                )
            dialog.setOnDialogInputTextListener { given0, given1 ->
                launch {
                    phoneNumberResult(
                        this@FragmentOrderDetails,
                        isCheckout,
                        given0
                    )
                }
            }
            dialog.show(fragmentManager, "DIALOG_EDIT_NUMBER_PHONE")
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(getString(R.string.res_error_dialog), e.message)
        }
    }

    private fun showDialogEnterEmail(isCheckout: Boolean = false) {
        try {
            val dialog: DMInputTextDialog =
                DMInputTextDialog.newInstance(
                    getString(R.string.res_dialog_enter_e_mail),
                    null,
                    dmsbvOrderEmail.getSubtitle(),
                    InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                )
            dialog.setOnDialogInputTextListener { given0, given1 ->
                launch {
                    emailResult(
                        this@FragmentOrderDetails, isCheckout,
                        given0
                    )
                }
            }
            dialog.show(fragmentManager, "DIALOG_EDIT_EMAIL")
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(getString(R.string.res_error_dialog), e.message)
        }
    }

    private fun showDialogEnterComment(isCheckout: Boolean = false) {
        try {
            val dialog: DMInputTextDialog =
                DMInputTextDialog.newInstance(
                    getString(R.string.res_dialog_enter_comment),
                    null,
                    dmsbvOrderComment.getSubtitle()
                )
            // The comment field allows up to 5 lines.
            dialog.getBundle().putInt(Core.BUNDLE_DIALOG_MAX_LINES, 5)
            dialog.setOnDialogInputTextListener { given0, given1 ->
                launch {
                    commentResult(
                        this@FragmentOrderDetails, isCheckout,
                        given0
                    )
                }
            }
            dialog.show(fragmentManager, "DIALOG_EDIT_EMAIL")
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(getString(R.string.res_error_dialog), e.message)
        }
    }

}
