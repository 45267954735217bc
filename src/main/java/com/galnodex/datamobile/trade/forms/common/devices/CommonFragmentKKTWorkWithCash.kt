/*
 * Lets the user put cash into or take cash out of the register behind FiscalPrintService, and
 * shows the balance it reports. Button clicks check the typed amount and call cashIncome or
 * cashOutcome, and the service answers through the OnFiscalPrintListener callbacks below. A
 * successful cash operation calls updateContent, which requests status again, and the status
 * callback stores the balance in cashInBox, which the outcome button checks against. One wait
 * dialog, connectDialog, is shared by the connecting and status callbacks.
 */
package com.galnodex.datamobile.trade.forms.common.devices

import android.app.Activity
import android.os.Bundle
import android.text.InputFilter
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.elements.DMEditText
import com.galnodex.datamobile.trade.common.elements.dialogs.DMWaitDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMYesNoDialog
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnFiscalPrintListener
import com.galnodex.datamobile.trade.common.objects.ChequeData
import com.galnodex.datamobile.trade.common.objects.KKMData
import com.galnodex.datamobile.trade.common.objects.SlipData
import com.galnodex.datamobile.trade.common.services.FiscalPrintService
import java.util.regex.Matcher
import java.util.regex.Pattern

class CommonFragmentKKTWorkWithCash : DMBaseFragment(), OnFiscalPrintListener {

    private lateinit var tvKKTWorkWithCashBalance: TextView
    private lateinit var dmetKKTWorkWithCashBalanceValue: DMEditText
    private lateinit var btnKKTWorkWithCashIncome: Button
    private lateinit var btnKKTWorkWithCashOutcome: Button

    /**
     * Set only by a successful status callback and starts at 0, so every positive outcome amount
     * is refused until a status arrives; a status error changes the label but not this value.
     */
    private var cashInBox : Float = 0.0f
    /**
     * Shared by showConnectDialog and showGetStatusDialog, so a second progress phase reuses the
     * visible dialog instead of stacking another.
     */
    private var connectDialog: DMWaitDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val rootView = inflater!!.inflate(R.layout.common_fragment_kkt_work_with_cash, container, false)

        // Toolbar initialization...
        getParentActivity().initToolbar(
            Utils.getResourcesString(R.string.res_kkm_income_outcome), null, R.menu.toolbar_empty, R.mipmap.ic_menu_white
        )

        // Registering FiscalPrintServiceListener...
        FiscalPrintService.setOnFiscalPrintListener(this)

        tvKKTWorkWithCashBalance = rootView.findViewById(R.id.tvKKTWorkWithCashBalance)
        dmetKKTWorkWithCashBalanceValue = rootView.findViewById(R.id.dmetKKTWorkWithCashBalanceValue)
        btnKKTWorkWithCashIncome = rootView.findViewById(R.id.btnKKTWorkWithCashIncome)
        btnKKTWorkWithCashOutcome = rootView.findViewById(R.id.btnKKTWorkWithCashOutcome)

        dmetKKTWorkWithCashBalanceValue.isClickable = true
        // Tapping refocuses the field and selects its whole value.
        dmetKKTWorkWithCashBalanceValue.setOnClickListener {
            dmetKKTWorkWithCashBalanceValue.clearFocus()
            dmetKKTWorkWithCashBalanceValue.requestFocus()
            dmetKKTWorkWithCashBalanceValue.selectAll()
        }

        // + Click...
        btnKKTWorkWithCashIncome.setOnClickListener {
            val outSum = dmetKKTWorkWithCashBalanceValue.text.toString()
            when {
                // Blank text and amounts of zero or less are refused before anything is sent, so
                // the "0" that updateContent puts back shows the empty-field error.
                Utils.nullOrEmpty(outSum) || (Utils.stringToDouble(outSum) <= 0.0) -> {
                    Utils.showError(Utils.getResourcesString(R.string.res_cash_field_is_empty))
                }
                else -> {
                    FiscalPrintService.cashIncome(Utils.stringToDouble(outSum))
                    Utils.hideKeyboard(parentActivity as Activity)
                }
            }
        }

        // - Click...
        btnKKTWorkWithCashOutcome.setOnClickListener {
            val outSum = dmetKKTWorkWithCashBalanceValue.text.toString()
            when {
                Utils.nullOrEmpty(outSum) || (Utils.stringToDouble(outSum) <= 0.0) -> {
                    Utils.showError(Utils.getResourcesString(R.string.res_cash_field_is_empty))
                }
                (cashInBox < Utils.stringToFloat(outSum)) -> {
                    Utils.showError(Utils.getResourcesString(R.string.res_kkt_sum_in_cashbox_less_than_outcome))
                }
                else -> {
                    FiscalPrintService.cashOutcome(Utils.stringToDouble(outSum))
                    Utils.hideKeyboard(parentActivity as Activity)
                }
            }
        }

        // With 9999999 and 2, the pattern allows up to 9999998 digits before the point and one
        // after it in the text being checked.
        dmetKKTWorkWithCashBalanceValue.filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(9999999, 2))

        return rootView
    }

    /**
     * Passes null on stop, and onStart passes this fragment again, pairing with the registration
     * in onCreateView.
     */
    override fun onStop() {
        FiscalPrintService.setOnFiscalPrintListener(null)
        super.onStop()
    }

    override fun onStart() {
        super.onStart()
        // Registers again when the fragment becomes visible after onStop.
        FiscalPrintService.setOnFiscalPrintListener(this)
    }

    override fun onKKMConnecting() {
        showConnectDialog()
    }

    override fun onKKMConnected() {
        hideConnectDialog()
    }

    /**
     * Hides any wait dialog first; a null exception then ends here with no message.
     */
    override fun onKKMError(e: Exception?) {
        hideConnectDialog()
        if (e == null) return

        Utils.showDialog(this.parentActivity, String.format(Utils.getResourcesString(R.string.res_kkm_error), e.message))
    }

    /**
     * Start-of-operation callbacks need no UI here; only the success callbacks react, with a
     * snackbar and a refresh through updateContent.
     */
    override fun onKKMCashIncoming() {
    }

    override fun onKKMCashIncomingSuccess() {
        Utils.showSnackbar(Utils.getResourcesString(R.string.res_kkm_cash_incoming_success))
        updateContent()
    }

    override fun onKKMCashOutcoming() {
    }

    override fun onKKMCashOutcomingSuccess() {
        Utils.showSnackbar(Utils.getResourcesString(R.string.res_kkm_cash_outcoming_success))
        updateContent()
    }

    // FiscalPrintService(KKM) listener
    override fun onKKMSessionOpenedSuccess() {
    }

    override fun onKKMChequePrinting() {
    }

    override fun onKKMChequePrintingSuccess(mChequeData: ChequeData?) {
    }

    override fun onKKMChequeCopyPrinting() {
    }

    override fun onKKMChequeCopyError(e: Exception?, mChequeData: ChequeData?) {
    }

    override fun onKKMSlipPrinting() {
    }

    override fun onKKMSlipPrintingCancel(isSuccess: Boolean, mSlipData: SlipData?) {
    }

    override fun onKKMReportPrinteredSuccess() {
    }

    override fun onKKMGettingStatus() {
        showGetStatusDialog()
    }

    /**
     * A null payload still closes the dialog but keeps cashInBox and the label as they were.
     */
    override fun onKKMStatusWasGetSuccess(mData: KKMData?) {
        hideConnectDialog()
        mData?.let {
            cashInBox = it.cashInCashbox.toFloat()
            setUICashInBox(cashInBox)
        }
    }

    override fun onKKMStatusWasGetError(e: Exception?) {
        // A negative value selects the error text in setUICashInBox, then onKKMError handles the
        // dialog and message.
        setUICashInBox( -1.0f )
        onKKMError(e)
    }

    override fun onKKMDisconnected() {
    }

    /**
     * A non-negative value is split by Utils.getParsedCurrency and its first two parts fill the
     * balance format; a negative value stands for the error text. Exceptions, such as a result
     * with fewer than two parts, are shown as an error rather than thrown.
     */
    private fun setUICashInBox(value: Float) {
        try {
            if( value >= 0.0f ) {
                val splitted = Utils.getParsedCurrency(value)
                tvKKTWorkWithCashBalance.text = String.format(Utils.getResourcesString(
                    R.string.res_kkt_sum_in_cashbox), splitted[0], splitted[1]
                )
            } else {
                tvKKTWorkWithCashBalance.text = Utils.getResourcesString( R.string.res_kkt_sum_in_cashbox_error )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error), e.message)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        updateContent()
        // -1 puts the error text in the label; only onKKMStatusWasGetSuccess writes a balance
        // there.
        setUICashInBox( -1.0f )
    }

    /**
     * Resets the amount to "0", then refreshes the balance at once when connected, or after the
     * user agrees in a yes/no dialog; declining leaves the label unchanged.
     */
    override fun updateContent() {
        dmetKKTWorkWithCashBalanceValue.setText("0")

        if (FiscalPrintService.isConnected()) {
            FiscalPrintService.getStatus()
        } else {
            val dialog =
                DMYesNoDialog.newInstance(null, Utils.getResourcesString(R.string.res_dialog_question_connect_to_kkm));
            dialog.setPositiveButtonClick { _, _ ->
                FiscalPrintService.getStatus()
            }
            dialog.setNegativeButtonClick { _, _ -> } // Cancel..
            dialog.show(parentActivity.supportFragmentManager, "DialogCommitConnect");
        }
      }

    // Showing DMWaitDialog(Connecting)...
    private fun showConnectDialog() {
        try {
            // A new dialog is built only when none is showing; otherwise just its text changes.
            // Any failure dismisses the one held.
            if (connectDialog?.dialog == null || (connectDialog?.dialog?.isShowing != true)) {
                connectDialog = DMWaitDialog.newInstanceSpinner(
                    null,
                    Utils.getResourcesString(R.string.res_kkm_connecting),
                    null
                )
                connectDialog?.show(fragmentManager, "ConnectDialog")
            } else {
                connectDialog?.updateDialogMessage(Utils.getResourcesString(R.string.res_kkm_connecting))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            connectDialog?.dismiss()
        }
    }

    // Hiding DMWaitDialog(Connecting)...
    private fun hideConnectDialog() {
        try {
            // Dismisses the shared dialog whatever message it shows; errors are only logged.
            connectDialog?.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same flow as showConnectDialog with the status message and the same tag.
     */
    private fun showGetStatusDialog() {
        try {
            if (connectDialog?.dialog == null || (connectDialog?.dialog?.isShowing != true)) {
                connectDialog = DMWaitDialog.newInstanceSpinner(
                    null,
                    Utils.getResourcesString(R.string.res_kkm_get_status),
                    null
                )
                connectDialog?.show(fragmentManager, "ConnectDialog")
            } else {
                connectDialog?.updateDialogMessage(Utils.getResourcesString(R.string.res_kkm_get_status))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            connectDialog?.dismiss()
        }
    }


    /**
     * The pattern is matched against dest, the text before the edit, not the result. With 2
     * decimals allowed, "12.5" still matches, so one more digit is accepted, giving "12.53"; that
     * text no longer matches, so later insertions are refused. Deletions still go through, because
     * their source is already empty.
     */
    inner class DecimalDigitsInputFilter(digitsBeforeZero: Int, digitsAfterZero: Int) : InputFilter {
        /**
         * Three alternatives: digits with an optional point and up to digitsAfterZero - 1
         * decimals, the empty string, or a lone point.
         */
        private val mPattern: Pattern =
            Pattern.compile("[0-9]{0," + (digitsBeforeZero - 1) + "}+((\\.[0-9]{0," + (digitsAfterZero - 1) + "})?)||(\\.)?")

        // Rejects the input while the current text doesn't match the pattern
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            val matcher: Matcher = mPattern.matcher(dest)
            // Returning null keeps the typed source unchanged, while "" replaces it with nothing.
            return if (!matcher.matches()) "" else null
        }
    }

}
