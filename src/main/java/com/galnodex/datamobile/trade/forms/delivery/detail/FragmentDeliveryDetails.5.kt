package com.galnodex.datamobile.trade.forms.delivery.detail

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.InputType
import android.view.View
import android.widget.TextView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterDocPhones
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.elements.DMFiscalInteractionFragment
import com.galnodex.datamobile.trade.common.elements.DMSubtitleView
import com.galnodex.datamobile.trade.common.elements.dialogs.DMInputPhoneNumberDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMInputTextDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMNewListDialog
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.forms.delivery.ActivityDeliveryOrder
import com.galnodex.datamobile.trade.forms.delivery.FragmentOrderCanceledDetails
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class FragmentDeliveryDetails : DMFiscalInteractionFragment(), CoroutineScope {

    /*==============================================  Fields ===============================================*/

    lateinit var deliveryActivity: ActivityDeliveryOrder

    lateinit var viewModel: DeliveryDetailsViewModel

    private lateinit var adapterDocPhones: AdapterDocPhones

    private var vDeliveryOrderBadge: View? = null
    private lateinit var tvDeliveryOrderBadgeQty: TextView

    /*===================================== Helper UI elements ==========================================*/

    fun setUIPhones(values: List<String>?) {
        // A null or empty list, or a first entry of "", hides the whole phone block. Only the
        // first entry is checked, so ["", "x"] is hidden too.
        if (values.isNullOrEmpty() || values!![0] == "") {
            getView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderPhoneNumber)
                    .visibility = View.GONE
        } else {
            val layoutManager = LinearLayoutManager(parentActivity, LinearLayoutManager.VERTICAL, false)
            getView().findViewById<RecyclerView>(R.id.rvDeliveryOrderPhoneNumbers).layoutManager = layoutManager

            // A new adapter and click listener replace the previous ones on every call with a
            // non-empty list.
            adapterDocPhones = AdapterDocPhones(parentActivity, values).apply {
                // Any tapped phone opens the same editor outside checkout. The clicked item and
                // position are ignored.
                setOnItemClickListener { _,
                                         _ ->
                    showDialogEnterPhone(false)
                }
            }
            getView().findViewById<RecyclerView>(R.id.rvDeliveryOrderPhoneNumbers)
                    .adapter =
                    adapterDocPhones
        }
    }

    fun setUIEmail(value: String?) {
        // A null leaves the current email subtitle as it is. An empty string does overwrite it.
        value ?: return
        getView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderEmail).setSubtitle(value)
    }

    fun setUIComment(value: String?) {
        // A null leaves the current comment as it is. An empty string does overwrite it.
        value ?: return
        getView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderComment).setSubtitle(value)
    }

    private fun setUIDateFromTo(dateFrom: String?, dateTo: String?) {
        // The subtitle is set when at least one date is non-empty according to Utils.isDateEmpty.
        // Both values go into the format string as given.
        if (!Utils.isDateEmpty(dateFrom) || !Utils.isDateEmpty(dateTo)) {
            getView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderDateFromTo).setSubtitle(
                    String.format(
                            getString(R.string.res_delivery_date_from_to_values),
                            dateFrom, dateTo
                    )
            )
        }
    }

    fun setUIAddress(value: String?) {
        // Unlike email and comment, an empty string here also keeps the previous address.
        if (value != null && value != "")
            getView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderAddress)
                    .setSubtitle(value)
    }


    /*======================================  Dialogs ====================================================*/

    private fun showDialogSelectTypePay() {
        try {
            // Установка значения способа оплаты
            val aryTypePay = DMEnums.TypePay.getValuesForSeller()
            val arrayValues = aryTypePay.map { it.toTitleString(context) }.toTypedArray()

            // The delivery's current pay type is turned into a position in the seller list, so the
            // dialog opens on it.
            val selectIndexValue =
                    DMEnums.TypePay.getByTypeSeller(viewModel.getCurrentDelivery().getTypePay())

            val dialog = DMNewListDialog.createInstance(
                    context,
                    getString(R.string.res_dialog_choice_type_pay),
                    arrayValues,
                    selectIndexValue,
                    { _,
                      which ->
                        launch { applyTypePay(which) }
                    }
            )
            // A touch outside the dialog does not cancel it, so the list is not lost by accident.
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        } catch (e: Exception) {
            // Only failures while building or showing the dialog land here. applyTypePay runs
            // later inside launch, so its errors are not caught by this block.
            Utils.showError(getString(R.string.res_error_dialog), e.message)
        }
    }

    private fun showDialogSelectPayStatus() {
        try {
            val aryStatusesPay = deliveryActivity.getListPayStatuses()

            // With a null or empty status list nothing is shown, not even a message.
            if (!aryStatusesPay.isNullOrEmpty()) {
                val aryStatusesValues = Array(aryStatusesPay.size) { "" }

                // This stays -1 when the delivery has no pay status or no listed status has the
                // same server ID. If IDs repeat, the last match wins.
                var selectedIndex = -1

                for (i in aryStatusesPay.indices) {
                    aryStatusesValues[i] = aryStatusesPay[i].getValue()
                    if (viewModel.getCurrentDelivery().getPayStatus() != null
                            && aryStatusesPay[i].getServerID() == viewModel.getCurrentDelivery().getPayStatus()?.getServerID()
                    ) selectedIndex = i
                }

                val dialog = DMNewListDialog.createInstance(
                        context,
                        getString(R.string.res_dialog_choice_status_pay),
                        aryStatusesValues,
                        selectedIndex,
                        { _,
                          which ->
                            launch { applyPayStatus(aryStatusesPay, which) }
                        }
                )
                dialog.setCanceledOnTouchOutside(false)
                dialog.show()
            }
        } catch (e: Exception) {
            Utils.showError(getString(R.string.res_error_dialog), e.message)
        }
    }

    private fun showDialogSelectDocStatus() {
        try {
            val aryStatusesDoc = deliveryActivity.getListDocStatuses()

            if (!aryStatusesDoc.isNullOrEmpty()) {
                val aryStatusesValues = Array(aryStatusesDoc.size) { "" }

                // This stays -1 when the delivery has no doc status or no listed status has the
                // same server ID. If IDs repeat, the last match wins.
                var selectedIndex = -1

                for (i in aryStatusesDoc.indices) {
                    aryStatusesValues[i] = aryStatusesDoc[i].getValue()
                    if (viewModel.getCurrentDelivery().getDocStatus() != null
                            && aryStatusesDoc[i].getServerID() == viewModel.getCurrentDelivery().getDocStatus()?.getServerID()
                    ) selectedIndex = i
                }

                val dialog = DMNewListDialog.createInstance(
                        context,
                        getString(R.string.res_dialog_choice_status_order),
                        aryStatusesValues,
                        selectedIndex,
                        { _,
                          which ->
                            launch { applyDocStatus(aryStatusesDoc, which) }
                        }
                )
                dialog.setCanceledOnTouchOutside(false)
                dialog.show()
            }
        } catch (e: Exception) {
            Utils.showError(getString(R.string.res_error_dialog), e.message)
        }
    }

    private fun showDialogEnterEmail(isCheckout: Boolean = false) {
        try {
            val dialog = DMInputTextDialog.newInstance(
                    this.getString(R.string.res_dialog_enter_e_mail),
                    null,
                    getView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderEmail)
                            .getSubtitle(),
                    InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            )
            // isCheckout is passed through unchanged to applyEmail.
            dialog.setOnDialogInputTextListener { value, _ -> launch { applyEmail(value, isCheckout) } }
            // The tag names this dialog in the fragment manager. The phone, address and comment
            // dialogs each use their own tag.
            dialog.show(fragmentManager, "DIALOG_EDIT_EMAIL")
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(getString(R.string.res_error_dialog), e.message)
        }
    }

    private fun showDialogEnterPhone(isCheckout: Boolean = false) {
        try {
            val dialog = DMInputPhoneNumberDialog.newInstance(
                    this.getString(R.string.res_dialog_enter_telephone),
                    null,
                    deliveryActivity.getDelivery()!!.getPhoneToNotification() ?: "",
                    InputType.TYPE_CLASS_PHONE
            )

            dialog.setOnDialogInputTextListener { value, _ -> launch { applyPhone(value, isCheckout) } }
            dialog.show(fragmentManager, "DIALOG_EDIT_PHONE")
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(getString(R.string.res_error_dialog), e.message)
        }
    }

    private fun showDialogEnterAddress() {
        try {
            val dialog = DMInputTextDialog.newInstance(
                    this.getString(R.string.res_dialog_enter_address),
                    null,
                    getView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderAddress)
                            .getSubtitle()
            )
            dialog.setOnDialogInputTextListener { value, _ -> launch { applyAddress(value) } }
            dialog.show(fragmentManager, "DIALOG_EDIT_ADDRESS")
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(getString(R.string.res_error_dialog), e.message)
        }
    }


    // Количество отмененных строк в бэйдже
    private fun initQtyCanceledRowsBadge() {
        try {
            val unreadItem = parentActivity.toolbar.menu
                    .findItem(R.id.delivery_toolbar_order_open_canceled_items)
            // If the menu has no such item, the badge stays null and no click handler is attached.
            unreadItem ?: return

            vDeliveryOrderBadge = unreadItem.actionView
            vDeliveryOrderBadge?.setOnClickListener {
                FragmentOrderCanceledDetails.open(parentActivity, 0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setQtyCanceledRowsBadge(qty: Int) {
        try {
            // The badge is bound lazily on first use. This is retried on each call for as long as
            // the menu item is missing.
            if (vDeliveryOrderBadge == null) initQtyCanceledRowsBadge()

            // set canceled rows count
            tvDeliveryOrderBadgeQty.text = "$qty"

            parentActivity.setToolbarButtonVisibility(
                    R.id.delivery_toolbar_order_open_canceled_items,
                    qty > 0
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showDialogEnterComment() {
        try {
            val dialog = DMInputTextDialog.newInstance(
                    this.getString(R.string.res_dialog_enter_comment),
                    null,
                    getView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderComment)
                            .getSubtitle()
            )
            // Caps the comment input at 5 lines through the dialog's bundle. It is written before
            // show().
            dialog.getBundle().putInt(Core.BUNDLE_DIALOG_MAX_LINES, 5)

            dialog.setOnDialogInputTextListener { value, _ -> launch { applyComment(value) } }
            dialog.show(fragmentManager, "DIALOG_EDIT_COMMENT")
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(getString(R.string.res_error_dialog), e.message)
        }
    }

}
