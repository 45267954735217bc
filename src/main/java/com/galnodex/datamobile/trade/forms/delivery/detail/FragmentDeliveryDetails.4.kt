package com.galnodex.datamobile.trade.forms.delivery.detail

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.devices.kkm.AtolOnline
import com.galnodex.datamobile.trade.common.devices.kkm.DM_KKM
import com.galnodex.datamobile.trade.common.elements.DMFiscalInteractionFragment
import com.galnodex.datamobile.trade.common.elements.DMSubtitleView
import com.galnodex.datamobile.trade.common.elements.DMSwitchView
import com.galnodex.datamobile.trade.common.elements.dialogs.DMNewListDialog
import com.galnodex.datamobile.trade.common.helpers.DMArrays
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.DocStatus
import com.galnodex.datamobile.trade.common.objects.PayStatus
import com.galnodex.datamobile.trade.forms.delivery.ActivityDeliveryOrder
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class FragmentDeliveryDetails : DMFiscalInteractionFragment(), CoroutineScope {

    private var jobBackgroundDebts = Job()
    private var jobBackgroundCommission = Job()

    /**
     * The getter runs on every access, so each launch gets a fresh SupervisorJob on the main
     * thread, and a failure in one coroutine does not cancel another.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + SupervisorJob()

    private lateinit var deliveryActivity: ActivityDeliveryOrder
    private lateinit var viewModel: DeliveryDetailsViewModel
    private var photoAdapter: RvPhotosAdapter? = null

    private var newNotificationType: DMEnums.ClientNotificationType? = null


    private fun setUIUsuall() {
        view!!.findViewById<Button>(R.id.btnDeliveryOrderCancel).text = getString(R.string.res_cancel_delivery_order)
        view!!.findViewById<DMSwitchView>(R.id.dmsvDeliveryOrderIsFixed).isEnabled = true
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderTypePay).isEnabled = true
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderPhoneNumber).isEnabled = true
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderStatusDoc).isEnabled = true
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderEmail).isEnabled = true
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryClientNotificationType).isEnabled = true
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderComment).isEnabled = true
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderAddress).isEnabled = true
        view!!.findViewById<ImageButton>(R.id.imgbtnDeliveryOrderTakePhoto).visibility = View.VISIBLE
        view!!.findViewById<ImageButton>(R.id.imgbtnDeliveryOrderViewPhotos).visibility = View.VISIBLE
        view!!.findViewById<Button>(R.id.btnDeliveryOrderChangeOwner).visibility =
            if (Settings.DELIVERY_CAN_CHANGE_OWNER_DOC) View.VISIBLE else View.GONE
        deliveryActivity.tvDeliveryCancelHint?.visibility = View.GONE

        // The bottom bar is shown only when details exist and are non-empty; null and empty both
        // hide it.
        if (deliveryActivity.deliveryDetails != null) {
            if (deliveryActivity.deliveryDetails?.isEmpty() != true) {
                view!!.findViewById<LinearLayout>(R.id.llDeliveryOrderItemsBottomBar).visibility = View.VISIBLE
                view!!.findViewById<Button>(R.id.btnDeliveryOrderItemsCheckout).visibility = View.VISIBLE
            } else {
                view!!.findViewById<LinearLayout>(R.id.llDeliveryOrderItemsBottomBar).visibility = View.GONE
            }
        } else {
            view!!.findViewById<LinearLayout>(R.id.llDeliveryOrderItemsBottomBar).visibility = View.GONE
        }
        view!!.findViewById<Button>(R.id.btnDeliveryPrintChequeCopy).visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the content on every return to the foreground.
        updateContent()
    }

    private fun setUIUnloaded() {
        // Lock everything first. The lines below then override single views for this state, so
        // they must stay after this call.
        setUILocked()
        view!!.findViewById<Button>(R.id.btnDeliveryOrderCancel).visibility = View.GONE
        deliveryActivity.tvDeliveryCancelHint!!.visibility = View.GONE
        // With items left to refund, the checkout button is reused to start a refund.
        if (deliveryActivity.qtyArtsForRefund > 0) {
            view!!.findViewById<Button>(R.id.btnDeliveryOrderItemsCheckout).visibility = View.VISIBLE
            view!!.findViewById<Button>(R.id.btnDeliveryOrderItemsCheckout).text = getString(R.string.res_create_refund)
        } else {
            view!!.findViewById<Button>(R.id.btnDeliveryOrderItemsCheckout).visibility = View.GONE
        }
    }

    private fun setUICanceled() {
        setUILocked()
        view!!.findViewById<Button>(R.id.btnDeliveryOrderItemsCheckout).visibility = View.GONE
        view!!.findViewById<Button>(R.id.btnDeliveryMainActionOrder).visibility = View.GONE
        parentActivity.setToolbarButtonVisibility(R.id.delivery_toolbar_order_open_canceled_items, false)
        // delivery must be set here. The hint quotes the cancel reason only when it is non-empty.
        val hint = if (!Utils.nullOrEmpty(deliveryActivity.delivery!!.reasonCancel)) {
            String.format(
                getString(R.string.res_delivery_row_cancel_with_reason),
                deliveryActivity.delivery!!.reasonCancel
            )
        } else {
            getString(R.string.res_delivery_row_cancel_without_reason)
        }
        view!!.findViewById<Button>(R.id.btnDeliveryOrderCancel).text = getString(R.string.res_recancel_delivery_doc)
        deliveryActivity.tvDeliveryCancelHint!!.text = hint
        deliveryActivity.tvDeliveryCancelHint!!.visibility = View.VISIBLE
    }

    private fun setUIToTaken() {
        setUILocked()
        view!!.findViewById<Button>(R.id.btnDeliveryOrderItemsCheckout).visibility = View.GONE
        view!!.findViewById<Button>(R.id.btnDeliveryMainActionOrder).visibility = View.VISIBLE
        view!!.findViewById<LinearLayout>(R.id.llDeliveryOrderItemsBottomBar).visibility = View.GONE
        view!!.findViewById<Button>(R.id.btnDeliveryOrderCancel).visibility = View.GONE
        deliveryActivity.tvDeliveryCancelHint!!.visibility = View.GONE
        parentActivity.setToolbarButtonVisibility(R.id.delivery_toolbar_order_open_canceled_items, false)
    }

    private fun setUIOrderInfo() {
        // Any failure shows an error dialog, and fields filled before it keep their new values.
        try {
            val currentDelivery = viewModel.currentDelivery
            view!!.findViewById<Button>(R.id.btnDeliveryOrderCancel).text = getString(R.string.res_cancel_delivery_order)
            view!!.findViewById<Button>(R.id.btnDeliveryOrderChangeOwner).visibility =
                if (Settings.DELIVERY_CAN_CHANGE_OWNER_DOC) View.VISIBLE else View.GONE
            view!!.findViewById<DMSwitchView>(R.id.dmsvDeliveryOrderIsFixed)
                .setCheckedWithoutListener(currentDelivery.isFixed)
            setUIComment(currentDelivery.comment)
            setUIDateFromTo(currentDelivery.dateFrom, currentDelivery.dateTo)
            // A missing phone becomes "", which setUIPhones filters out, so the field ends up
            // empty.
            setUIPhones(mutableListOf(currentDelivery.phoneToNotification ?: ""))
            setUIEmail(currentDelivery.email)
            setUIDocStatus(currentDelivery.docStatus)
            setUIPayStatus(currentDelivery.payStatus)
            setUITypePay(currentDelivery.typePay)
            setUIClientName(currentDelivery.clientName)
            setUIManager(currentDelivery.manager)
            setUIAddress(currentDelivery.address)
            setUIReceivedSum(currentDelivery.receivedSum)
            setUINotificationType(currentDelivery.clientNotificationType)
        } catch (e: Exception) {
            Utils.showError(getString(R.string.res_error), "${e.message}")
        }
    }

    private fun showDialogSelectNotificationType(isCheckout: Boolean = false) {
        try {
            val delivery = deliveryActivity.delivery ?: return
            val items = DMArrays.getClientNotificationTypeArray()
            val value = delivery.clientNotificationType.value
            // AtolOnline lists the types without the first one, so the position shifts by one
            val position = if (DM_KKM.getCurrentKKM() is AtolOnline && delivery.clientNotificationType.value > 0)
                delivery.clientNotificationType.value - 1 else value
            val dialog = DMNewListDialog.createInstance(
                context,
                getString(R.string.res_dialog_choice_client_notification_type),
                items,
                position,
                { selected, _ ->
                    launch {
                        // The chosen text is matched back against each type's title, so list items
                        // must equal toTitleString exactly; with no match the current type is
                        // kept.
                        val selectedType = DMEnums.ClientNotificationType.values()
                            .firstOrNull { it.toTitleString(context) == selected } ?: return@launch
                        // Stored here rather than on the delivery, whose own notification type is
                        // left unchanged.
                        newNotificationType = selectedType
                        setUINotificationType(selectedType)
                    }
                }
            )
            // A tap outside does not close the dialog.
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        } catch (e: Exception) {
            Utils.showError(getString(R.string.res_error_dialog), e.message)
        }
    }

    /**
     * typePay must not be null, because the !! below throws after setEnum has already run.
     */
    fun setUITypePay(typePay: DMEnums.TypePay?) {
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderTypePay).setEnum(typePay)
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderTypePay).subtitle =
            typePay!!.toTitleString(context)
    }

    fun setUIPhones(values: List<String>) {
        photoAdapter?.buildAppearance()
        val sb = StringBuilder()
        for (value in values) {
            // Each valid phone is written as "value;" plus a newline, and blank or empty-phone
            // entries are skipped. Inputs "A" and "B" give "A;\nB;" once the trailing newline is
            // removed.
            if (value.isNotNullOrEmpty() && !Utils.phoneIsEmpty(value))
                sb.append("$value;").append("\n")
        }
        // The emptiness check keeps deleteAt off an empty builder when no phone passed the filter.
        if (sb.isNotEmpty() && sb.lastIndexOf("\n") == sb.length - 1)
            sb.deleteAt(sb.lastIndexOf("\n"))
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderPhoneNumber).subtitle = sb.toString()
    }

    fun setUIEmail(value: String?) {
        // Null leaves the previous email in place, whereas setUIComment clears its field on null.
        if (value == null) return
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderEmail).subtitle = value
    }

    fun setUIComment(value: String?) {
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderComment).subtitle = value ?: ""
    }

    fun setUIDocStatus(docStatus: DocStatus?) {
        if (docStatus != null) {
            view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderStatusDoc).setObject(docStatus)
            view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderStatusDoc).subtitle = docStatus.value
        }
    }

    fun setUIPayStatus(statusPay: PayStatus?) {
        if (statusPay != null) {
            view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderStatusPay).setObject(statusPay)
            view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderStatusPay).subtitle = statusPay.value
        }
    }

    private fun setUIDateFromTo(dateStart: String?, dateFinish: String?) {
        // Builds "start date time - end date time". A start alone leaves a trailing " - ". A value
        // that fails to parse is dropped, and its error is logged only in debug builds.
        val builder = StringBuilder()
        if (dateStart != null) {
            try {
                val date = DateTimeUtils.isoDateTimeToDateTime(dateStart)
                if (date != null) {
                    val strDate = DateTimeUtils.toStringDate(date)
                    if (strDate != null) builder.append(strDate)
                    // The time is appended even when the date text is null.
                    builder.append(" ${DateTimeUtils.toStringTime(date)} - ")
                }
            } catch (e: Exception) {
                if (BuildConfig.DEBUG) Logger.e(TAG + ". ${e.message}")
            }
        }

        if (dateFinish != null && dateFinish.isNotEmpty()) {
            try {
                val date = DateTimeUtils.isoDateTimeToDateTime(dateFinish)
                if (date != null) {
                    val strDate = DateTimeUtils.toStringDate(date)
                    if (strDate != null) builder.append(strDate)
                    builder.append(" ${DateTimeUtils.toStringTime(date)}")
                }
            } catch (e: Exception) {
                if (BuildConfig.DEBUG) Logger.e(TAG + ". ${e.message}")
            }
        }
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderDateFromTo).subtitle = builder.toString()
    }

    private fun setUIReceivedSum(value: Double) {
        val parsed = Utils.getParsedCurrency(value)
        // Both parts are needed for the two placeholders; with fewer, the previous subtitle stays.
        if (parsed.size >= 2) {
            view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderReceivedSum).subtitle =
                getString(R.string.res_checkout_sum_to_pay_value).format(
                    parsed[0],
                    parsed[1]
                )
        }
    }

    private fun setUIClientName(value: String?) {
        if (value != null)
            view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderClientName).subtitle = value
    }

    private fun setUIManager(mValue: String?) {
        if (mValue != null)
            view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderManager).subtitle = mValue
    }

    fun setUIAddress(value: String?) {
        if (value == null) return
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderAddress).subtitle = value
    }

    private fun setUINotificationType(mType: DMEnums.ClientNotificationType) {
        val dmsbvNotificationType = view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryClientNotificationType)
        dmsbvNotificationType.setEnum(mType)
        when (mType) {
            DMEnums.ClientNotificationType.SMS -> {
                // Only non-empty entries matching PHONE count, and with none SMS falls back to
                // NONE. The NONE branch never recurses, so the fallback ends after one step.
                val filteredList = photoAdapter?.selectedValues?.filter { it.isNotEmpty() && PHONE.matcher(it).matches() }
                val strPhones = StringBuilder()
                filteredList?.forEach { strPhones.append(_phoneFormat(it)) }
                if (strPhones.isBlank()) {
                    setUINotificationType(DMEnums.ClientNotificationType.NONE)
                    return
                }
                dmsbvNotificationType.subtitle = mType.toTitleString(context, strPhones.toString())
            }

            DMEnums.ClientNotificationType.EMAIL -> {
                // Same fallback as SMS: a blank or malformed address downgrades the type to NONE
                // instead of showing an empty target.
                val email = viewModel.currentDelivery?.email
                if (email.isNullOrBlank() || email.matches(EMAIL.toRegex()).not()) {
                    setUINotificationType(DMEnums.ClientNotificationType.NONE)
                    return
                }
                dmsbvNotificationType.subtitle = mType.toTitleString(context, email)
            }

            DMEnums.ClientNotificationType.NONE -> {
                dmsbvNotificationType.subtitle = mType.toTitleString(context)
            }
        }
    }

    private fun setUINotificationType(position: Int) {
        // Converts the raw int with fromInt, then applies the same fallbacks as the enum overload.
        setUINotificationType(DMEnums.ClientNotificationType.fromInt(position))
    }

}
