package com.galnodex.datamobile.trade.forms.seller.detail

import android.content.Intent
import android.content.DialogInterface
import android.view.MenuItem
import android.view.View
import android.widget.Button
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.devices.kkm.BaseKKM
import com.galnodex.datamobile.trade.common.devices.kkm.DM_KKM
import com.galnodex.datamobile.trade.common.elements.DMFiscalInteractionFragment
import com.galnodex.datamobile.trade.common.elements.DMSubtitleView
import com.galnodex.datamobile.trade.common.elements.dialogs.DMWaitDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMYesNoDialog
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.KKMException
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.services.FiscalPrintService
import com.galnodex.datamobile.trade.forms.common.ActivityChoicePartner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Screen for creating and processing a buyer order refund. It is its own coroutine scope, and
 * every job launched here is cancelled in onDestroy.
 */
class FragmentOrderRefundDetails : DMFiscalInteractionFragment(), CoroutineScope {
    // Фрагмент управления создания и обработки возвратом заказа покупателя

    private lateinit var dmsbvOrderClientNotificationType: DMSubtitleView
    private lateinit var dmsbvOrderRefundAddress: DMSubtitleView
    private lateinit var dmsbvOrderRefundComment: DMSubtitleView
    private lateinit var dmsbvOrderRefundEmail: DMSubtitleView
    private lateinit var dmsbvOrderRefundPartnerName: DMSubtitleView
    private lateinit var dmsbvOrderRefundPhoneNumber: DMSubtitleView
    private lateinit var dmsbvOrderRefundStatusDoc: DMSubtitleView

    internal lateinit var btnOrderRefundItemsCheckout: Button
    private fun onCheckoutClick(fragmentOrderRefundDetails: FragmentOrderRefundDetails, v: View) {
        // This check only runs when a current KKM exists. With no KKM at all, checkout still
        // proceeds, and getKKMShiftState reports the missing device instead.
        DM_KKM.getCurrentKKM()?.apply {
            if (!isCurrentKKTSet()) {
                com.galnodex.datamobile.trade.common.helpers.Utils.showError(
                    com.galnodex.datamobile.trade.common.helpers.Utils.getResourcesString(
                        com.galnodex.datamobile.trade.R.string.res_kkm_current_not_selected
                    )
                )
                // Returning here leaves the checkout button enabled, so the user can retry after
                // choosing a KKT.
                return
            }
        }
        // The button stays disabled while checkout runs, so a second tap cannot start a parallel
        // shift check. It is re-enabled in usualCheckoutBlock, or straight away in other modes.
        fragmentOrderRefundDetails.btnOrderRefundItemsCheckout.isEnabled = false
        if (fragmentOrderRefundDetails.orderActivity.mode == DMEnums.SellerOrderViewMode.USUALL) {
            fragmentOrderRefundDetails.launch { usualCheckoutBlock(fragmentOrderRefundDetails) }
        } else {
            fragmentOrderRefundDetails.btnOrderRefundItemsCheckout.isEnabled = true
        }
    }

    private fun onBackClick(fragmentOrderRefundDetails: FragmentOrderRefundDetails, v: View) {
        fragmentOrderRefundDetails.parentActivity.finish()
    }

    private fun onToolbarItemSelected(fragmentOrderRefundDetails: FragmentOrderRefundDetails, item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.order_toolbar_refund_menu -> {
                fragmentOrderRefundDetails.checkDrawerAction()
            }
            R.id.order_toolbar_refund_add -> {
                fragmentOrderRefundDetails.chooseArtsForOrderRefund()
            }
        }
        // Returning false does not mark the menu event as consumed.
        return false
    }


    private fun onEmailClick(fragmentOrderRefundDetails: FragmentOrderRefundDetails, v: View) {
        fragmentOrderRefundDetails.showDialogEnterEmail()
    }

    private fun onDocStatusClick(fragmentOrderRefundDetails: FragmentOrderRefundDetails, v: View) {
        fragmentOrderRefundDetails.showDialogSelectDocStatus()
    }

    private fun onTypePayClick(fragmentOrderRefundDetails: FragmentOrderRefundDetails, v: View) {
        fragmentOrderRefundDetails.showDialogSelectTypePay()
    }

    private fun onPayStatusClick(fragmentOrderRefundDetails: FragmentOrderRefundDetails, v: View) {
        fragmentOrderRefundDetails.showDialogSelectPayStatus()
    }

    private fun onPartnerClick(fragmentOrderRefundDetails: FragmentOrderRefundDetails, v: View) {
        fragmentOrderRefundDetails.parentActivity.startActivityForResult(
            Intent(fragmentOrderRefundDetails.activity, ActivityChoicePartner::class.java),
            Core.ACTIVITY_FOR_RESULT_CHOICE_PARTNER
        )
    }

    private fun onPhoneClick(fragmentOrderRefundDetails: FragmentOrderRefundDetails, v: View) {
        fragmentOrderRefundDetails.showDialogEnterPhoneNumber()
    }

    private fun onNotificationTypeClick(fragmentOrderRefundDetails: FragmentOrderRefundDetails, v: View) {
        fragmentOrderRefundDetails.showDialogSelectNotificationType()
    }

    private fun onCommentClick(fragmentOrderRefundDetails: FragmentOrderRefundDetails, v: View) {
        fragmentOrderRefundDetails.showDialogEnterComment()
    }

    private fun onAddressClick(fragmentOrderRefundDetails: FragmentOrderRefundDetails, v: View) {
        fragmentOrderRefundDetails.showDialogEnterAddress()
    }

    internal lateinit var btnSellerRefundPrintChequeCopy: Button
    private fun onPrintChequeCopyClick(fragmentOrderRefundDetails: FragmentOrderRefundDetails, v: View) {
        try {
            if (fragmentOrderRefundDetails.orderActivity.orderRefund != null) {
                // launch does not rethrow errors from its block to this caller. Print errors are
                // handled inside printChequeCopyBlock.
                fragmentOrderRefundDetails.launch {
                    printChequeCopyBlock(fragmentOrderRefundDetails)
                }
            }
        } catch (e: KKMException) {
            Utils.showError(e)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // The flag is set before cancelling, so code that resumes afterwards skips dialogs and
        // button updates on a destroyed fragment.
        isCoroutineCanceled = true
        coroutineContext.cancel()
    }


    /**
     * Driver calls block, so this runs on IO. It returns null if no KKM is selected or any step
     * fails, and checkKKMStatus ignores null.
     */
    suspend fun getKKMShiftState(): DMEnums.ShiftState? = withContext(Dispatchers.IO){
        var result: DMEnums.ShiftState? = null
        try {
            val currentKKM = DM_KKM.getCurrentKKM()
            if (currentKKM == null){
                Utils.showError(Utils.getResourcesString(R.string.res_kkm_current_not_selected))
            } else {
                // If isConnected itself throws, the device is treated as disconnected and a full
                // connect is attempted.
                var isConnected = true
                try {
                    isConnected = currentKKM.isConnected()
                } catch (e: Exception){
                    isConnected = false
                }

                if (!isConnected) {
                    showWaitDialog(Utils.getResourcesString(R.string.res_kkm_connecting))
                    connectToKKM(currentKKM)
                }

                // A failed status read gets exactly one reconnect and one retry. A second failure
                // falls through to the outer catch and yields null.
                try {
                    result = currentKKM.getShiftStatus()
                } catch (e: java.lang.Exception){
                    connectToKKM(currentKKM)
                    result = currentKKM.getShiftStatus()
                }
            }

        } catch (e: Exception){
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error), e.message)
        }

        result
    }

    private fun toCheckout(){
        // Payment is only opened in USUALL mode. Other modes stop after the shift check.
        if (orderActivity.mode == DMEnums.SellerOrderViewMode.USUALL) {
            showCheckout()
        }
    }

    /**
     * Decides the next step from the shift state. Only OPENED goes straight to checkout. CLOSED
     * and EXPIRE continue through FiscalPrintService, and checkout resumes in
     * onKKMSessionOpenedSuccess.
     */
    fun checkKKMStatus(result: DMEnums.ShiftState?){
        if (result != null) {
            when (result){
                DMEnums.ShiftState.CLOSED -> {
                    // Спросить и Открыть смену
                    // Для универсального драйвера АТОЛ с портом "2" смена открывается сразу, без вопроса
                    var needAutoOpenSession = false
                    if (Settings.KKM == DMEnums.TypeKKM.ATOL_UNIVERSAL){
                        // An empty settings string means no auto-open. optString returns an empty
                        // string when "Port" is missing, so a missing key also means no auto-open.
                        needAutoOpenSession = if (Settings.KKM_UNIVERSAL_ATOL_SETTINGS != "") {
                            val settings = JSONObject(Settings.KKM_UNIVERSAL_ATOL_SETTINGS)
                            val port = settings.optString("Port")
                            port == "2"
                        } else false
                    }
                    if (needAutoOpenSession){
                        showWaitDialog(Utils.getResourcesString(R.string.res_state_kkm_opening_session))
                        FiscalPrintService.openSession()
                    } else {
                        // Choosing "No" only dismisses the dialog, and the shift stays closed.
                        showErrorDialog(Utils.getResourcesString(R.string.res_state_kkm_session_closed_open_it), DialogInterface.OnClickListener { dialogInterface, i ->
                            showWaitDialog(Utils.getResourcesString(R.string.res_state_kkm_opening_session))
                            FiscalPrintService.openSession()
                        })
                    }
                }
                DMEnums.ShiftState.OPENED -> {
                    toCheckout()
                }
                DMEnums.ShiftState.EXPIRE -> {
                    // если смена больше 24 часов, тогда надо выполнить z-отчет и сделать выход из функции
                    var needAutoOpenSession = false
                    if (Settings.KKM == DMEnums.TypeKKM.ATOL_UNIVERSAL){
                        needAutoOpenSession = if (Settings.KKM_UNIVERSAL_ATOL_SETTINGS != "") {
                            val settings = JSONObject(Settings.KKM_UNIVERSAL_ATOL_SETTINGS)
                            val port = settings.optString("Port")
                            port == "2"
                        } else false
                    }

                    if (needAutoOpenSession) {

                        // Unlike the CLOSED branch, the close-and-reopen call runs in a coroutine
                        // of this fragment, so it is cancelled if the fragment is destroyed.
                        launch {
                            showWaitDialog(Utils.getResourcesString(R.string.res_state_kkm_opening_session))
                            FiscalPrintService.closeAndOpenKKM()
                        }

                    } else {
                        showErrorDialog(Utils.getResourcesString(R.string.res_state_kkm_session_expire_close_it),  DialogInterface.OnClickListener{ dialogInterface, i ->
                            showWaitDialog(Utils.getResourcesString(R.string.res_state_kkm_closing_session))
                            // The user must confirm before the report is printed. Checkout does
                            // not continue from this branch.
                            FiscalPrintService.printReport(1)
                        })
                    }
                }
                else -> {
                    Utils.showError(Utils.getResourcesString(R.string.res_state_kkm_session_get_status_error))
                }
            }
        }
    }

    /**
     * This is where a session opened from checkKKMStatus leads back into checkout.
     */
    override fun onKKMSessionOpenedSuccess() {
        super.onKKMSessionOpenedSuccess()
        // открыта смена или получен статус что смена уже открыта
        toCheckout()
    }

    var isCoroutineCanceled = false
    /**
     * The spinner is shown under TAG_WAIT_CHEQUE. killPreviousWaitDialog closes it in finally on
     * both success and error, unless the fragment was destroyed.
     */
    private suspend fun printChequeCopyBlock(fragmentOrderRefundDetails: FragmentOrderRefundDetails){
        try {
            fragmentOrderRefundDetails.showWaitProgressDialog(
                DMWaitDialog.newInstanceSpinner(
                    Utils.getResourcesString(R.string.res_state_kkm_printing_check),
                ),
                TAG_WAIT_CHEQUE
            )

            withContext(Dispatchers.IO) {
                FiscalPrintService.printChequeCopy()
            }

        } catch (e: Exception){
            if (!isCoroutineCanceled) {
                Utils.showError(Utils.getResourcesString(R.string.res_error), e.message)
            }
        } finally {
            if (!isCoroutineCanceled) {
                killPreviousWaitDialog()
            }
        }
    }

    private suspend fun usualCheckoutBlock(fragmentOrderRefundDetails: FragmentOrderRefundDetails){
        // Получаем состояние смены и по нему решаем, можно ли переходить к оплате
        val shiftState = fragmentOrderRefundDetails.getKKMShiftState()
        // The shift check may finish after onDestroy. In that case nothing is shown and the button
        // is left alone.
        if (!isCoroutineCanceled) {
            fragmentOrderRefundDetails.checkKKMStatus(shiftState)
            fragmentOrderRefundDetails.btnOrderRefundItemsCheckout.isEnabled = true
        }
    }

    private fun showWaiting(title:String, subtitle: String, text: String, tag:String){
        val waitDialog = DMWaitDialog.newInstanceSpinner(title, subtitle, text)
        showWaitProgressDialog(waitDialog, tag)
    }

    /**
     * The driver must be initialized before connect.
     */
    @Throws(KKMException::class)
    private fun connectToKKM(kkm: BaseKKM){
        // Первым делом выполним инициализацию драйвера
        kkm.initialization(Core.context)
        // А потом подключение
        kkm.connect()
    }

    private fun showErrorDialog(message: String, yesClickListener: DialogInterface.OnClickListener){
        val errorDialog = DMYesNoDialog.newInstance(null, message)
        errorDialog.positiveButtonClick = yesClickListener
        errorDialog.negativeButtonClick = DialogInterface.OnClickListener { dialogInterface, _ -> dialogInterface.dismiss() }
        errorDialog.show(parentActivity.supportFragmentManager, "DialogChequeCopyError")
    }

    /**
     * Locks every editable field. The cheque copy button is shown only when a refund exists and
     * the current KKM supports copies. With no KKM it is hidden.
     */
    private fun setUILocked(){
        dmsbvOrderRefundStatusDoc.isEnabled = false
        dmsbvOrderRefundPhoneNumber.isEnabled = false
        dmsbvOrderRefundEmail.isEnabled = false
        dmsbvOrderRefundComment.isEnabled = false
        dmsbvOrderClientNotificationType.isEnabled = false
        dmsbvOrderRefundAddress.isEnabled = false
        dmsbvOrderRefundPartnerName.isEnabled = false

        if (orderActivity.orderRefund != null) {
            btnSellerRefundPrintChequeCopy.visibility = if (DM_KKM.getCurrentKKM()?.isCanPrintCheckCopy() == true) View.VISIBLE else View.GONE
        } else {
            btnSellerRefundPrintChequeCopy.visibility = View.GONE
        }

    }
}
