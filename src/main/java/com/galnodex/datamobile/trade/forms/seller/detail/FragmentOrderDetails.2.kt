package com.galnodex.datamobile.trade.forms.seller.detail

import android.content.DialogInterface
import android.widget.Button
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.devices.kkm.BaseKKM
import com.galnodex.datamobile.trade.common.devices.kkm.DM_KKM
import com.galnodex.datamobile.trade.common.elements.DMFiscalInteractionFragment
import com.galnodex.datamobile.trade.common.elements.dialogs.DMWaitDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMYesNoDialog
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.DMEnums.SellerOrderViewMode.SHOW_UNLOADED
import com.galnodex.datamobile.trade.common.helpers.DMEnums.SellerOrderViewMode.USUALL
import com.galnodex.datamobile.trade.common.helpers.DMEnums.ShiftState
import com.galnodex.datamobile.trade.common.helpers.KKMException
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnDocDataChanged
import com.galnodex.datamobile.trade.common.objects.Order
import com.galnodex.datamobile.trade.common.services.FiscalPrintService
import com.galnodex.datamobile.trade.interactors.seller.SellerOrderDetailsInteractor
import com.galnodex.datamobile.trade.ui.fragment.AtolOnlineProfilesFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class FragmentOrderDetails : DMFiscalInteractionFragment(), OnDocDataChanged, CoroutineScope {

    /**
     * Кнопка оплатить
     */
    private lateinit var btnSellerOrderItemsCheckout: Button

    /**
     * Интерактор
     */
    val interactor : SellerOrderDetailsInteractor = SellerOrderDetailsInteractor()

    // region Activity life circle

    override fun onDestroy() {
        super.onDestroy()
        // Set before cancelling so code still running can see the fragment is gone.
        isCoroutineCanceled = true
        coroutineContext.cancel()
    }
    // endregion Activity life circle

    // region Service Operations



    private fun checkout() {
        val kkm = DM_KKM.getCurrentKKM()
        // Stops only when a KKM exists but has no current KKT; a null KKM continues and is
        // reported by getKKMShiftStatus.
        if(kkm != null && !kkm.isCurrentKKTSet()) {
            Utils.showError(getString(R.string.res_kkm_current_not_selected))
            return
        }

        // Blocks a second tap while the status is read asynchronously; every early return after
        // this point must re-enable the button.
        btnSellerOrderItemsCheckout.isEnabled = false // Блокируем кнопку
        if (getOrderActivity().mode == USUALL && Settings.ORDER_REQUEST_COMMENT_ON_CHECKOUT) { // Если в настройках установлена обязательность комментария
            val order = getOrderActivity().order
            if (Utils.nullOrEmpty(order?.comment)) {
                btnSellerOrderItemsCheckout.isEnabled = true
                Utils.showError(getString(R.string.res_error_enter_comment))
                return
            }
        }

        if (getOrderActivity().mode == USUALL || getOrderActivity().mode == SHOW_UNLOADED){
            launch{
                val shiftStatus = getKKMShiftStatus()

                // The wait dialog may have been shown while connecting, so it is hidden before any
                // status dialog appears.
                hideWaitDialog()
                checkKKMStatus(shiftStatus)

                // Re-enabled whatever the state was; opening or closing the shift continues
                // through dialogs and callbacks, not this coroutine.
                btnSellerOrderItemsCheckout.isEnabled = true
            }

        } else {
            // Other modes do not check out, so the button is simply restored.
            btnSellerOrderItemsCheckout.isEnabled = true
        }
    }

    /**
     * Флаг остановки корутины
     */
    var isCoroutineCanceled = false

    /**
     * Runs on the IO dispatcher. Returns null when there is no current KKM or any step fails; the
     * error is already shown, so checkKKMStatus then does nothing.
     */
    private suspend fun getKKMShiftStatus() : DMEnums.ShiftState? {

        val shiftState = withContext(Dispatchers.IO) {

            try {
                val kkm = DM_KKM.getCurrentKKM()
                if(kkm != null) {
                    var isConnected = false
                    try {
                        // An exception from isConnected counts as not connected and leads to a
                        // reconnect.
                        isConnected = kkm.isConnected
                    } catch (ignored: Exception) {
                    }
                    if (!isConnected){
                        showWaitDialog(getString(R.string.res_kkm_connecting))
                        connectToKKM(kkm)
                    }
                    try {
                        return@withContext kkm.shiftStatus
                    }catch (e: Exception){
                        // A failed status read gets one reconnect and one retry; a second failure
                        // goes to the outer catch.
                        connectToKKM(kkm)
                        return@withContext kkm.shiftStatus
                    }

                } else {
                    Utils.showError(getString(R.string.res_kkm_current_not_selected))
                }

            } catch (e: Exception) {
                e.printStackTrace()
                Utils.showError(getString(R.string.res_error), e.message)
            }
            null
        }
        return shiftState
    }

    // endregion Service Operations



    private fun toCheckout(){
        // Modes other than USUALL and SHOW_UNLOADED do nothing here.
        if (getOrderActivity().mode== USUALL) {
            showCheckout()
        }else if(getOrderActivity().mode== SHOW_UNLOADED){
            createOrderRefund()
        }
    }

    // Возврат доступен, если сумма всех поступлений не меньше суммы предоплат и непредоплаченных оплат картой
    private fun checkRefundAvailable(order: Order?) : Boolean{
        order?.let {
            var summAll = 0.0
            var summPrepayed = 0.0
            var summOfCard = 0.0

            for (payment in interactor.getOrderReceivedPayments(order)) {
                if (payment.isPrepayed)
                    summPrepayed += payment.value
                if (payment.typePay == 4 && !payment.isPrepayed)
                    summOfCard += payment.value

                summAll += payment.value
            }
            return (summAll >= summPrepayed+summOfCard)
        }
        return true
    }

    private fun checkKKMStatus(state: DMEnums.ShiftState?) {
        state?.let { shiftState ->
            when (shiftState) {
                // Смена закрыта, запускаем открытие
                ShiftState.CLOSED -> {
                    // Для Атол универсального открываем, иначе просим открыть
                    if (Settings.KKM == DMEnums.TypeKKM.ATOL_UNIVERSAL &&
                            if (Settings.KKM_UNIVERSAL_ATOL_SETTINGS != "")
                                JSONObject(Settings.KKM_UNIVERSAL_ATOL_SETTINGS).optString("Port") == "2" else false) {
                        // Reached only for ATOL_UNIVERSAL with a non-empty settings string whose
                        // Port is "2"; the empty check keeps JSONObject from parsing an empty
                        // string, which it rejects.
                        showWaitDialog(getString(R.string.res_state_kkm_opening_session)) // Ожидание
                        // On success onKKMSessionOpenedSuccess resumes the checkout.
                        FiscalPrintService.openSession() // Открытие смены

                    } else {
                        // Смена закрыта, предлагаем открыть
                        showErrorDialog(getString(R.string.res_state_kkm_session_closed_open_it)) { _, _ ->
                            // При нажатии на "открыть" смену
                            showWaitDialog(getString(R.string.res_state_kkm_opening_session)) // Ожидание

                            FiscalPrintService.openSession()
                        }
                    }
                }
                // Продолжаем проведение, есть доступ к ККМ
                ShiftState.OPENED -> {
                    toCheckout()
                }
                // Время работы смены истекло. Закрываем и открываем.
                ShiftState.EXPIRE -> {
                    // Для Атол универсального переоткрываем смену, иначе просим закрыть
                    if(Settings.KKM == DMEnums.TypeKKM.ATOL_UNIVERSAL &&
                            if (Settings.KKM_UNIVERSAL_ATOL_SETTINGS != "")
                                JSONObject(Settings.KKM_UNIVERSAL_ATOL_SETTINGS).optString("Port") == "2" else false) {

                        // The shift is closed and reopened without asking, under the same settings
                        // condition as for a closed shift.
                        launch {
                            showWaitDialog(getString(R.string.res_state_kkm_opening_session))
                            FiscalPrintService.closeAndOpenKKM()
                        }

                    } else {
                        // Время работы смены истекло
                        showErrorDialog(getString(R.string.res_state_kkm_session_expire_close_it)) { _, _ ->
                            // При нажатии на "закрыть" смену
                            showWaitDialog(getString(R.string.res_state_kkm_closing_session)) // Ожидание
                            // Only closes the shift; checkout must be started again afterwards.
                            FiscalPrintService.printReport(1)
                        }
                    }
                }
                // Ошибка смены
                else -> {
                    // Covers every state other than CLOSED, OPENED and EXPIRE.
                    Utils.showError(getString(R.string.res_state_kkm_session_get_status_error))}
            }
        }
    }

    /**
     * Picks up where checkKKMStatus left off once the shift is open.
     */
    override fun onKKMSessionOpenedSuccess() {
        super.onKKMSessionOpenedSuccess()
        toCheckout()
    }

    private fun showWaiting(title: String, message: String, buttonText: String, tag: String) {
        showWaitProgressDialog(DMWaitDialog.newInstanceSpinner(title, message, buttonText), tag)
    }

    @Throws(KKMException::class)
    private fun connectToKKM(kkm: BaseKKM){
        // Initialization is repeated before every connect; a failed connect throws KKMException to
        // the caller.
        kkm.initialization(Core.context) // Повторная инициализация и подключение
        kkm.connect() // Подключение. Исключение вылетит если не удалось подключиться
    }

    private fun showErrorDialog(message: String, listener: DialogInterface.OnClickListener) {
        val dialog = DMYesNoDialog.newInstance(null, message)
        dialog.setPositiveButtonClick(listener)
        dialog.setNegativeButtonClick { _: DialogInterface?, _: Int -> }
        // Every confirmation from showErrorDialog uses this one tag.
        dialog.show(parentActivity.supportFragmentManager, "DialogChequeCopyError")
    }

    private fun showConfigureKKMDialog() {
        val dialog = DMYesNoDialog.newInstance(null, getString(R.string.res_kkm__not_configured))
        dialog.setPositiveButtonClick { _, _ ->
            AtolOnlineProfilesFragment.open(parentActivity)
        }
        dialog.setNegativeButtonClick { dialog1: DialogInterface?, which: Int -> }
        dialog.show(parentActivity.supportFragmentManager, "DialogConfigureKKM")
    }

}
