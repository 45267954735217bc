/*
 * Shows and edits the KKM print parameters, with each row reading its value from the global
 * Settings object and writing edits back through Settings.writeSettings(). onViewCreated first
 * fills every row through the set* helpers and then attaches the click and check listeners, so
 * rows show stored values before any edit can happen. The four payment-number rows share one list
 * dialog. They display the stored number unchanged when SERVICE_TYPE is "REST" and one higher
 * otherwise, and the dialog undoes that shift before storing. Slip quantity and slip interval are
 * edited in a numeric text dialog, and the two switches save on every toggle.
 */
package com.galnodex.datamobile.trade.forms.common.devices

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.elements.dialogs.DMInputTextDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMNewListDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMSearchListDialog
import com.galnodex.datamobile.trade.common.helpers.DMEnums.TypeKKM
import com.galnodex.datamobile.trade.common.helpers.DMEnums.TypePay
import com.galnodex.datamobile.trade.common.helpers.Utils
import kotlinx.android.synthetic.main.common_fragment_kkm_print_params.*

class CommonFragmentKKMPrintParams : DMBaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The synthetic view properties used below only resolve once this inflated layout is
        // attached, which is why all wiring is done in onViewCreated rather than here.
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.common_fragment_kkm_print_params, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbarNavigationOnClickListener { parentActivity.onBackPressed() }

        // Each helper only copies a Settings value into its row, so this order is free, but all of
        // them must run before the listeners below are attached.
        setKKMNumberOfCardPayment()
        setKKMNumberOfPrepayment()
        setKKMNumberOfPostpayment()
        setKKMNumberOfOtherFormPayment()
        setKKMQtySlip()
        setKKMSlipInterval()
        setKKMNeedPrintCopyLastCheque()
        setKKMNeedWritePlaceOfBilling()

        // Each payment row opens the same list dialog, and the TypePay argument decides which
        // Settings field is shown and updated.
        dmstSettingsKKMNumberOfCardPayment.setOnClickListener {
            showDialogSelectedKKMNumberTypePayment(TypePay.CARD)
        }

        dmstSettingsKKMNumberOfPrepayment.setOnClickListener {
            showDialogSelectedKKMNumberTypePayment(TypePay.PREPAY)
        }

        dmstSettingsKKMNumberOfPostpayment.setOnClickListener {
            showDialogSelectedKKMNumberTypePayment(TypePay.POSTPAY)
        }

        dmstSettingsKKMNumberOfOtherFormPayment.setOnClickListener {
            showDialogSelectedKKMNumberTypePayment(TypePay.OTHER_FORM)
        }

        dmstSettingsKKMSlipInterval.setOnClickListener {
            val title: String = dmstSettingsKKMSlipInterval.title
            // The dialog is prefilled with the row's current subtitle, and TYPE_CLASS_NUMBER
            // limits the keyboard to digits.
            val dialog: DMInputTextDialog =
                DMInputTextDialog.newInstance(
                    title,
                    null,
                    dmstSettingsKKMSlipInterval.subtitle,
                    InputType.TYPE_CLASS_NUMBER
                )
            dialog.setOnDialogInputTextListener(object : DMInputTextDialog.OnDialogInputTextListener {
                override fun onInputValue(value: String?, argument: String?) {
                    // The setting is parsed and persisted before the row updates, and the subtitle
                    // shows the text as typed rather than a value re-read from Settings.
                    Settings.KKM_SLIP_INTERVAL = Utils.stringToInt(value)
                    Settings.writeSettings()
                    dmstSettingsKKMSlipInterval.subtitle = value
                }
            })
            dialog.show(fragmentManager, "DIALOG_SLIP_INTERVAL")
        }

        dmstSettingsKKMQtySlip.setOnClickListener {
            val title: String = dmstSettingsKKMQtySlip.title
            val dialog: DMInputTextDialog = DMInputTextDialog.newInstance(
                title, null,
                dmstSettingsKKMQtySlip.subtitle, InputType.TYPE_CLASS_NUMBER
            )
            dialog.setOnDialogInputTextListener(object : DMInputTextDialog.OnDialogInputTextListener {
                override fun onInputValue(value: String?, argument: String?) {
                    // Works like the slip interval dialog: parse, persist, then show the entered
                    // text.
                    Settings.KKM_SLIP_QTY = Utils.stringToInt(value)
                    Settings.writeSettings()
                    dmstSettingsKKMQtySlip.subtitle = value
                }
            })
            dialog.show(fragmentManager, "DIALOG_SLIP_INTERVAL")
        }

        // Only the switch's visibility changes for PAX, and its stored value and listener are
        // kept.
        if (Settings.KKM == TypeKKM.PAX) {
            dmstSettingsNeedWritePlaceOfBilling.visibility = View.GONE
        }

        // This is attached after setKKMNeedPrintCopyLastCheque has set the initial state, so
        // filling the screen does not trigger a write.
        dmstSettingsNeedPrintCopyLastCheque.setOnCheckChangedListener { view, isChecked ->
            Settings.NEED_PRINT_COPY_CHEQUE = isChecked
            Settings.writeSettings()
        }

        dmstSettingsNeedWritePlaceOfBilling.setOnCheckChangedListener { view, isChecked ->
            Settings.NEED_WRITE_PLACE_OF_BILLING = isChecked
            Settings.writeSettings()
        }
    }

    // With the display rule, a stored 0 shows "0" for REST and "1" for any other service type. It
    // is also called after a list selection to refresh the row.
    private fun setKKMNumberOfCardPayment() {
        if (Settings.SERVICE_TYPE == "REST") {
            dmstSettingsKKMNumberOfCardPayment.subtitle = "${Settings.KKM_NUMBER_OF_CARD_PAY}"
        } else {
            dmstSettingsKKMNumberOfCardPayment.subtitle = "${Settings.KKM_NUMBER_OF_CARD_PAY + 1}"

        }
    }

    private fun setKKMNumberOfPrepayment() {
        if (Settings.SERVICE_TYPE == "REST") {
            dmstSettingsKKMNumberOfPrepayment.subtitle = "${Settings.KKM_NUMBER_OF_PREPAY}"
        } else {
            dmstSettingsKKMNumberOfPrepayment.subtitle = "${Settings.KKM_NUMBER_OF_PREPAY + 1}"
        }
    }

    private fun setKKMNumberOfPostpayment() {
        if (Settings.SERVICE_TYPE == "REST") {
            dmstSettingsKKMNumberOfPostpayment.subtitle = "${Settings.KKM_NUMBER_OF_POSTPAY}"
        } else {
            dmstSettingsKKMNumberOfPostpayment.subtitle = "${Settings.KKM_NUMBER_OF_POSTPAY + 1}"
        }
    }

    private fun setKKMNumberOfOtherFormPayment() {
        if (Settings.SERVICE_TYPE == "REST") {
            dmstSettingsKKMNumberOfOtherFormPayment.subtitle =
                "${Settings.KKM_NUMBER_OF_OTHER_FORM_PAY}"
        } else {
            dmstSettingsKKMNumberOfOtherFormPayment.subtitle =
                "${Settings.KKM_NUMBER_OF_OTHER_FORM_PAY + 1}"
        }
    }

    // The row shows the stored integer, not the text last typed into the dialog.
    private fun setKKMQtySlip() {
        dmstSettingsKKMQtySlip.subtitle = "${Settings.KKM_SLIP_QTY}"
    }

    private fun setKKMSlipInterval() {
        dmstSettingsKKMSlipInterval.subtitle = "${Settings.KKM_SLIP_INTERVAL}"
    }

    private fun setKKMNeedPrintCopyLastCheque() {
        dmstSettingsNeedPrintCopyLastCheque.isChecked = Settings.NEED_PRINT_COPY_CHEQUE
    }

    private fun setKKMNeedWritePlaceOfBilling() {
        dmstSettingsNeedWritePlaceOfBilling.isChecked = Settings.NEED_WRITE_PLACE_OF_BILLING
    }


    // region private dialogs

    private fun showDialogSelectedKKMNumberTypePayment(mTypePay: TypePay) {
        try {
            // Only these ten labels can be chosen, so a selection is 1..10, which becomes 0..9
            // after the non-REST shift.
            val modes = arrayOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "10")
            var selectedMode = 0
            // Any TypePay outside these four leaves selectedMode at 0.
            when (mTypePay) {
                TypePay.CARD -> selectedMode = Settings.KKM_NUMBER_OF_CARD_PAY
                TypePay.PREPAY -> selectedMode = Settings.KKM_NUMBER_OF_PREPAY
                TypePay.POSTPAY -> selectedMode = Settings.KKM_NUMBER_OF_POSTPAY
                TypePay.OTHER_FORM -> selectedMode = Settings.KKM_NUMBER_OF_OTHER_FORM_PAY
                else -> {}
            }
            // The preselected label follows the display rule: the stored value for REST, otherwise
            // the stored value + 1, e.g. a stored 2 highlights "3".
            DMNewListDialog.createInstance(
                context,
                when (mTypePay) {
                    // The dialog title comes from the tapped row, while CARD and any other type
                    // fall through to a string resource instead.
                    TypePay.PREPAY -> dmstSettingsKKMNumberOfPrepayment.title
                    TypePay.POSTPAY -> dmstSettingsKKMNumberOfPostpayment.title
                    TypePay.OTHER_FORM -> dmstSettingsKKMNumberOfOtherFormPayment.title
                    else -> Utils.getResourcesString(R.string.res_settings_number_of_card_pay_in_kkm)
                },
                modes,
                "${if (Settings.SERVICE_TYPE == "REST") selectedMode else selectedMode + 1}",
                object : DMSearchListDialog.OnItemSelect {
                    // The stored number is parsed from the label text and position is not used.
                    // For example, picking "4" on a non-REST service stores 3, and
                    // setKKMNumberOfCardPayment then shows "4" again.
                    override fun onItemSelect(value: String, position: Int) {
                        try {
                            // Non-REST services store the number zero-based
                            var eqPosition: Int = Utils.stringToInt(value)
                            if (Settings.SERVICE_TYPE != "REST") {
                                eqPosition--
                            }
                            // Each branch updates one field and then refreshes only that row.
                            when (mTypePay) {
                                TypePay.CARD -> {
                                    Settings.KKM_NUMBER_OF_CARD_PAY = eqPosition
                                    setKKMNumberOfCardPayment()
                                }
                                TypePay.PREPAY -> {
                                    Settings.KKM_NUMBER_OF_PREPAY = eqPosition
                                    setKKMNumberOfPrepayment()
                                }
                                TypePay.POSTPAY -> {
                                    Settings.KKM_NUMBER_OF_POSTPAY = eqPosition
                                    setKKMNumberOfPostpayment()
                                }
                                TypePay.OTHER_FORM -> {
                                    Settings.KKM_NUMBER_OF_OTHER_FORM_PAY = eqPosition
                                    setKKMNumberOfOtherFormPayment()
                                }
                                else -> {}
                            }
                            // Settings are written once after the branch, and the else branch
                            // writes them unchanged.
                            Settings.writeSettings()
                        } catch (e: Exception) {
                            // A failure inside the selection callback is only logged, unlike a
                            // failure while building the dialog, which also shows an error.
                            e.printStackTrace()
                        }
                    }
                }).show()

        } catch (ex: Exception) {
            ex.printStackTrace()
            // This is reached if building or showing the list dialog throws, and the settings are
            // left untouched.
            Utils.showError(
                Utils.getResourcesString(R.string.res_error_dialog),
                ex.message
            )
        }
    }
    // endregion

}
