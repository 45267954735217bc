package com.galnodex.datamobile.trade.forms.seller.detail

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.devices.kkm.DM_KKM
import com.galnodex.datamobile.trade.common.elements.DMFiscalInteractionFragment
import com.galnodex.datamobile.trade.common.elements.DMSubtitleView
import com.galnodex.datamobile.trade.common.extensions.toPhoneNumber
import com.galnodex.datamobile.trade.common.extensions.toPhoneNumberUi
import com.galnodex.datamobile.trade.common.helpers.DMArrays
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.DocStatus
import com.galnodex.datamobile.trade.common.objects.Order
import com.galnodex.datamobile.trade.common.objects.Partner
import com.galnodex.datamobile.trade.common.objects.PayStatus
import kotlinx.coroutines.CoroutineScope

class FragmentOrderRefundDetails : DMFiscalInteractionFragment(), CoroutineScope {
    lateinit var btnOrderRefundItemsCheckout: Button
    private lateinit var llOrderRefundItemsBottomBar: LinearLayout
    private lateinit var dmsbvOrderRefundPartnerName: DMSubtitleView
    private lateinit var dmsbvOrderRefundPhoneNumber: DMSubtitleView
    private lateinit var dmsbvOrderRefundBaseOrder: DMSubtitleView
    private lateinit var dmsbvOrderRefundComment: DMSubtitleView
    private lateinit var dmsbvOrderRefundStatusPay: DMSubtitleView
    private lateinit var dmsbvOrderRefundAddress: DMSubtitleView
    private lateinit var dmsbvOrderRefundEmail: DMSubtitleView
    private lateinit var dmsbvOrderClientNotificationType: DMSubtitleView
    private lateinit var dmsbvOrderRefundStatusDoc: DMSubtitleView
    private lateinit var dmsbvOrderRefundTypePay: DMSubtitleView
    private lateinit var dmsbvOrderRefundRefundSum: DMSubtitleView

    private fun setUIUsuall() {
        dmsbvOrderRefundPhoneNumber.setEnabled(true)
        dmsbvOrderRefundEmail.setEnabled(true)
        dmsbvOrderClientNotificationType.setEnabled(true)
        dmsbvOrderRefundComment.setEnabled(true)
        dmsbvOrderRefundAddress.setEnabled(true)
        dmsbvOrderRefundStatusDoc.setEnabled(true)
        orderActivity.tvOrderRefundCancelHint.visibility = View.GONE
        // The bottom bar shows only when refund details exist; the else branch hides the bar but
        // leaves the checkout button's visibility unchanged.
        if (orderActivity.orderRefundDetails != null && orderActivity.orderRefundDetails!!.isNotEmpty()) {
            llOrderRefundItemsBottomBar.visibility = View.VISIBLE
            btnOrderRefundItemsCheckout.visibility = View.VISIBLE
        } else llOrderRefundItemsBottomBar.visibility = View.GONE
    }

    private fun setUIUnloaded() {
        // Same hiding as setUIToTaken, plus the refund-add toolbar button is hidden.
        setUILocked()
        btnOrderRefundItemsCheckout.visibility = View.GONE
        llOrderRefundItemsBottomBar.visibility = View.GONE
        orderActivity.tvOrderRefundCancelHint.visibility = View.GONE
        parentActivity.setToolbarButtonVisibility(R.id.order_toolbar_refund_add, false)
    }

    fun setUIToTaken() {
        setUILocked()
        btnOrderRefundItemsCheckout.visibility = View.GONE
        llOrderRefundItemsBottomBar.visibility = View.GONE
        orderActivity.tvOrderRefundCancelHint.visibility = View.GONE
    }

    private fun setUIRefundInfo() {
        try {
            setUIComment(orderActivity.orderRefund?.comment)
            // A null at any step gives an empty phone subtitle, because setUIPhoneNumber clears
            // it.
            setUIPhoneNumber(orderActivity.orderRefund?.phoneToNotification?.toPhoneNumber()?.toPhoneNumberUi())
            setUIEmail(orderActivity.orderRefund?.email)
            setUIDocStatus(orderActivity.orderRefund?.docStatus)
            setUIPayStatus(orderActivity.orderRefund?.payStatus)
            setUITypePay(orderActivity.orderRefund?.typePay)
            setUIClientName(orderActivity.orderRefund?.partner)
            setUIAddress(orderActivity.orderRefund?.address)
            // With no refund loaded, the sum shows as zero.
            setUIRefundSum(orderActivity.orderRefund?.refundedSum ?: 0.0)
            setUINotificationType(
                orderActivity.orderRefund?.clientNotificationType
                    ?: DMEnums.ClientNotificationType.NOT
            )
            setUIBaseOrder(orderActivity.orderRefund?.order)
            // Without a base order, the refund-add toolbar button is hidden.
            if (orderActivity.orderRefund?.order == null)
                parentActivity.setToolbarButtonVisibility(R.id.order_toolbar_refund_add, false)
        } catch (e: Exception) {
            // Fields filled before the exception keep their new values; the rest keep old ones.
            Utils.showError(Utils.getResourcesString(R.string.res_error), "" + e.message)
        }
    }

    internal fun setUITypePay(mTypePay: DMEnums.TypePay?) {
        dmsbvOrderRefundTypePay.setEnum(mTypePay)
        // setEnum gets the raw type, while the subtitle shows its seller-side mapping.
        dmsbvOrderRefundTypePay.subtitle = DMEnums.TypePay.toTypeSeller(mTypePay).toTitleString(context)
    }

    internal fun setUIPayStatus(mStatusPay: PayStatus?) {
        // A null status leaves the previous object and subtitle in place.
        if (mStatusPay != null) {
            dmsbvOrderRefundStatusPay.setObject(mStatusPay)
            dmsbvOrderRefundStatusPay.subtitle = mStatusPay.value
        }
    }

    internal fun setUIDocStatus(mDocStatus: DocStatus?) {
        if (mDocStatus != null) {
            dmsbvOrderRefundStatusDoc.setObject(mDocStatus)
            dmsbvOrderRefundStatusDoc.subtitle = mDocStatus.value
        }
    }

    private fun setUIRefundSum(mValue: Double) {
        val parsed = Utils.getParsedCurrency(mValue)
        // If parsing yields fewer than two parts, the previous subtitle stays as it was.
        if (parsed.size >= 2) {
            val to_pay = String.format(
                Utils.getResourcesString(R.string.res_checkout_sum_to_pay_value),
                parsed[0], parsed[1]
            )
            dmsbvOrderRefundRefundSum.subtitle = to_pay
        }
    }

    private fun setUIClientName(mPartner: Partner?) {
        if (mPartner != null) {
            if (Utils.nullOrEmpty(mPartner.name)) {} else dmsbvOrderRefundPartnerName.subtitle =
                (mPartner.name)
        }
    }

    internal fun setUIEmail(mValue: String?) {
        // A null e-mail keeps the previous subtitle, unlike the phone number, which is cleared.
        if (mValue != null) dmsbvOrderRefundEmail.subtitle = mValue
    }

    private fun setUIPartner(mPartner: Partner?) {
        // Uses non-short-circuit and, so every operand runs even for a null partner; the safe
        // calls keep that from throwing.
        if ((mPartner != null) and !Utils.nullOrEmpty(mPartner?.name) and (mPartner?.serverID != 0)) {
            dmsbvOrderRefundPartnerName.subtitle =
                (mPartner?.name + "\n" + mPartner?.information)
        } else dmsbvOrderRefundPartnerName.subtitle = ("")
    }

    internal fun setUIPhoneNumber(mValue: String?) {
        if (!Utils.nullOrEmpty(mValue)) {
            dmsbvOrderRefundPhoneNumber.subtitle = (mValue)
        } else {
            dmsbvOrderRefundPhoneNumber.subtitle = ("")
        }
    }

    private fun setUIBaseOrder(mOrder: Order?) {
        // A missing order or number keeps the previous subtitle.
        if (mOrder != null && !Utils.nullOrEmpty(mOrder.number)) {
            dmsbvOrderRefundBaseOrder.subtitle = (mOrder.number)
        }
    }

    internal fun setUIComment(mValue: String?) {
        dmsbvOrderRefundComment.subtitle = (mValue)
    }

    internal fun setUIAddress(mValue: String?) {
        dmsbvOrderRefundAddress.subtitle = (mValue)
    }

    internal fun setUINotificationType(mType: DMEnums.ClientNotificationType) {
        var type = mType
        val isKKMSendCheckRequireds = DM_KKM.getCurrentKKM()?.isNotificationRequired() ?: false
        // A KKM that requires notification falls back to e-mail instead of none
        if (isKKMSendCheckRequireds && type == DMEnums.ClientNotificationType.NOT) {
            type = DMEnums.ClientNotificationType.EMAIL
            // Written back to the refund so the stored type matches what is shown, not just the
            // label.
            orderActivity.orderRefund?.clientNotificationType = (type)
        }
        dmsbvOrderClientNotificationType.setEnum(type)
        // The array is indexed by type.value, so its order must follow the enum values.
        dmsbvOrderClientNotificationType.subtitle = (DMArrays.getClientNotificationTypeArray(false)[type.value])
    }
}
