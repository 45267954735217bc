package com.galnodex.datamobile.trade.forms.delivery.detail

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.devices.kkm.BaseKKM
import com.galnodex.datamobile.trade.common.devices.kkm.DM_KKM
import com.galnodex.datamobile.trade.common.elements.DMFiscalInteractionFragment
import com.galnodex.datamobile.trade.common.elements.DMSubtitleView
import com.galnodex.datamobile.trade.common.elements.DMSwitchView
import com.galnodex.datamobile.trade.common.elements.dialogs.DMYesNoDialog
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.DMEnums.DeliveryViewMode
import com.galnodex.datamobile.trade.common.helpers.DMEnums.ShiftState
import com.galnodex.datamobile.trade.common.helpers.DMEnums.TypeKKM
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.services.FiscalPrintService
import com.galnodex.datamobile.trade.forms.delivery.ActivityDeliveryOrder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

class FragmentDeliveryDetails : DMFiscalInteractionFragment(), CoroutineScope {

    /**
     * Must be set before any checkout path runs. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var deliveryActivity: ActivityDeliveryOrder

    // Переход к оплате или к оформлению возврата в зависимости от режима просмотра
    private suspend fun toCheckout(){
        // In any mode other than these two, nothing happens.
        if ( deliveryActivity.mode == DeliveryViewMode.USUALL ) {
            // Обычная продажа

            showCheckout()

        } else if ( deliveryActivity.mode == DeliveryViewMode.SHOW_UNLOADED ){
            // Оформление возврата

            createDeliveryRefund()

        }
    }

    /**
     * Проверить статус смены ККМ
     *
     */
    private suspend fun checkKKMStatus(state: DMEnums.ShiftState?) {
        state?.let {
            when (it) {
                ShiftState.CLOSED -> {

                    // На кассе Атол, подключенной к порту "2", смена открывается сразу,
                    // иначе - после подтверждения пользователем
                    if (Settings.KKM == TypeKKM.ATOL_UNIVERSAL && if(Settings.KKM_UNIVERSAL_ATOL_SETTINGS != "") {JSONObject(Settings.KKM_UNIVERSAL_ATOL_SETTINGS).optString("Port") == "2"} else false) {

                        showWaitDialog(getString(R.string.res_state_kkm_opening_session))
                        // Checkout is not started from here. It continues in
                        // onKKMSessionOpenedSuccess.
                        FiscalPrintService.openSession()

                    } else {

                        val mMessage = getString(R.string.res_state_kkm_session_closed_open_it)
                        showErrorDialog(mMessage) { _, _ ->

                            showWaitDialog(getString(R.string.res_state_kkm_opening_session))
                            FiscalPrintService.openSession()
                        }
                    }
                }
                ShiftState.OPENED -> {

                    // The shift is already open, so checkout goes ahead with no device action.
                    toCheckout()

                }
                ShiftState.EXPIRE -> {

                    // Same automatic condition as for a closed shift. An empty settings string
                    // gives false, so the user is asked first.
                    if (Settings.KKM == TypeKKM.ATOL_UNIVERSAL && if(Settings.KKM_UNIVERSAL_ATOL_SETTINGS != "") {JSONObject(Settings.KKM_UNIVERSAL_ATOL_SETTINGS).optString("Port") == "2"} else false) {

                        launch {

                            showWaitDialog(getString(R.string.res_state_kkm_opening_session))
                            // With the automatic setup, the expired shift is closed and a new one
                            // is opened without asking.
                            FiscalPrintService.closeAndOpenKKM()

                        }

                    } else {

                        val mMessage = getString(R.string.res_state_kkm_session_expire_close_it)
                        showErrorDialog(mMessage) { _, _ ->

                            showWaitDialog(getString(R.string.res_state_kkm_closing_session))
                            // The expired shift is only closed here after the user confirms. No
                            // new shift is opened in this branch.
                            FiscalPrintService.printReport(1)
                        }
                    }
                }
                else -> {
                    // Covers UNKNOWN and every other state that is not handled above.
                    Utils.showError(getString(R.string.res_state_kkm_session_get_status_error))
                }
            }
        }
    }

    /**
     * Событие происходит после открытия смены ККМ
     *
     */
    override fun onKKMSessionOpenedSuccess() {
        super.onKKMSessionOpenedSuccess()

        // This callback is not a suspend function, so toCheckout, which suspends, has to run in a
        // launched coroutine.
        launch {
            toCheckout()
        }
    }

    /**
     * Подключиться к кассе и получить статус смены
     *
     */
    private suspend fun connectToKKMCoroutine() = withContext(Dispatchers.IO) {

        // Stays null when the device cannot be obtained or an error escapes. checkKKMStatus then
        // does nothing, because the error has already been shown here.
        var mShiftState: DMEnums.ShiftState? = null

        var currentKKM: BaseKKM?
        try{
            currentKKM = DM_KKM.getCurrentKKM()
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(getString(R.string.res_error), e.message)
            return@withContext mShiftState
        }

        // Without a selected device, the status cannot be read, so the method returns null after
        // the message.
        if(currentKKM == null) {
            Utils.showError(getString(R.string.res_kkm_current_not_selected))
            return@withContext mShiftState
        }

        try {

            var isConnected = false
            // If isConnected throws, it counts as not connected, so a connection attempt follows.
            try {

                isConnected = currentKKM.isConnected()

            } catch (e: Exception) {
            }

            if (!isConnected) {

                if (currentKKM.isCurrentKKTSet()) {

                    showWaitDialog(getString(R.string.res_kkm_connecting))

                    connectToKKM(currentKKM)

                } else {
                    Utils.showError(getString(R.string.res_kkm_current_not_selected))
                }
            }

            try{
                mShiftState = currentKKM.getShiftStatus()
                // A null status becomes UNKNOWN so that checkKKMStatus reaches its else branch and
                // reports a status error. Null is kept for errors already reported.
                if (mShiftState == null) mShiftState = DMEnums.ShiftState.UNKNOWN
            } catch (e: Exception) {
                // A failed status read gets one reconnect and one retry. If the retry throws too,
                // the outer catch reports it and the state stays null.
                connectToKKM(currentKKM)
                mShiftState = currentKKM.getShiftStatus()
                if (mShiftState == null) mShiftState = DMEnums.ShiftState.UNKNOWN
            }

        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(getString(R.string.res_error), e.message)
        }

        return@withContext mShiftState
    }

    /**
     * Подключиться к кассе
     *
     */
    private fun connectToKKM(kkm: BaseKKM) {
        kkm.initialization(Core.context)
        kkm.connect()
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        // The wait dialog is hidden whenever the state is saved.
        hideWaitDialog()
    }

    private fun showErrorDialog (mMessage: String, yesClickListener: DialogInterface.OnClickListener?) {

        // Диалоговое окно ошибки
        val dialog = DMYesNoDialog.newInstance(null, mMessage)
        dialog.setPositiveButtonClick(yesClickListener)
        // The negative button always goes to onErrorDialogNegativeClick, whatever positive action
        // the caller passes.
        dialog.setNegativeButtonClick(::onErrorDialogNegativeClick)
        dialog.show(parentActivity.supportFragmentManager, "DialogChequeCopyError")
    }

    // Закрыть возможность внесения изменении в накладную
    private fun setUILocked() {

        // Делаем Switch "Фиксированная стоимость" недоступным
        view!!.findViewById<DMSwitchView>(R.id.dmsvDeliveryOrderIsFixed).setEnabled(false)

        // Делаем все View для измения типа оплаты недоступными
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderTypePay).setEnabled(false)

        // Делаем все View для измения статуса оплаты недоступными
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderStatusPay).setEnabled(false)

        // Делаем все View для измения статуса документа недоступными
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderStatusDoc).setEnabled(false)

        // Делаем все View для измения номера телефона недоступными
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderPhoneNumber).setEnabled(false)

        // Делаем все View для измения адреса электронной почты недоступными
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderEmail).setEnabled(false)

        // Делаем все View для измения комментариев недоступными
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderComment).setEnabled(false)

        // Делаем все View для измения типа уведомлений клиента недоступными
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryClientNotificationType).setEnabled(false)

        // Делаем все View для измения адреса недоступными
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderAddress).setEnabled(false)

        // Скрываем все View для фото
        view!!.findViewById<ImageButton>(R.id.imgbtnDeliveryOrderTakePhoto).setVisibility(View.GONE)
        // Photo controls are hidden, not just disabled, so they take no space in the locked
        // layout.
        view!!.findViewById<ImageButton>(R.id.imgbtnDeliveryOrderViewPhotos).setVisibility(View.GONE)

        // Скрываем кнопку смены владельца
        view!!.findViewById<Button>(R.id.btnDeliveryOrderChangeOwner).setVisibility(View.GONE)

        // Проверяем, разрешена ли печать копии чека для данной ККМ
        view!!.findViewById<Button>(R.id.btnDeliveryPrintChequeCopy).setVisibility(
            if(deliveryActivity.delivery != null && DM_KKM.getCurrentKKM()?.isCanPrintCheckCopy() == true) View.VISIBLE
            else View.GONE
        )
    }
}
