/*
 * Sends the refund's fiscal cheque to the cash register and records the outcome on the
 * OrderRefund. onViewCreated picks a path from two flags: not printed and not attempted starts
 * printing, not printed but attempted shows a dialog, and already printed unlocks navigation and
 * saves payment info at once. startPrinting registers this fragment with FiscalPrintService, so
 * the result returns through onKKMChequePrintingSuccess. That method saves the cheque data on an
 * IO dispatcher, then saves payments and moves on. Errors reach the screen through
 * onProgressUpdate.
 */
package com.galnodex.datamobile.trade.forms.seller.checkoutRefund

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.devices.kkm.AtolOnline
import com.galnodex.datamobile.trade.common.devices.kkm.DM_KKM
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.LogManager
import com.galnodex.datamobile.trade.common.helpers.LogTag
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.objects.ChequeData
import com.galnodex.datamobile.trade.common.objects.OrderRefund
import com.galnodex.datamobile.trade.common.objects.SyncStack
import com.galnodex.datamobile.trade.common.services.FiscalPrintService
import com.galnodex.datamobile.trade.forms.common.BaseCheckoutPrintingFragment
import com.galnodex.datamobile.trade.forms.seller.ActivityOrderRefund
import com.galnodex.datamobile.trade.interactors.seller.SellerOrderRefundCheckoutInteractor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SellerFragmentRefundCheckoutPrinting :
    BaseCheckoutPrintingFragment<ActivityOrderRefund, SellerFragmentRefundCheckout, OrderRefund>() {

    val interactor = SellerOrderRefundCheckoutInteractor()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return onCreateView(inflater, container, R.layout.seller_fragment_checkout_page_printing)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //Настраиваем обработчик нажатия кнопки "Повторить печать"
        requireView().findViewById<Button>(R.id.btnOrderCheckoutPrintingTryAgain)
            .setOnClickListener {
                // After a failed save, this listener is replaced so that the button reruns the
                // save instead.
                startPrinting()
            }

        //Обработчик по кнопке, если чек напечатан на ККТ, а здесь почему-то зависла ошибка.
        requireView().findViewById<Button>(R.id.btnOrderCheckoutPrintingAlreadyPrinted)
            .setOnClickListener {
                // Moves straight to the next page through setNextPage; neither saveCheck nor
                // savePayInfo runs on this path.
                onCheckoutPageListener.setNextPage()
            }

        if (!activity.orderRefund!!.isCheckPrinted) {
            if (activity.orderRefund!!.isAttemptToPrint) {
                // When isAttemptToPrint is set but the cheque is not marked printed, a dialog is
                // shown instead of sending automatically.
                showDialogIsAttemptToPrint()
            } else {
                startPrinting()
            }
        } else {
            setNavigationUIUnlocked()
            val message = getString(R.string.res_error_check_was_printed)
            requireView().findViewById<TextView>(R.id.tvOrderCheckoutPrintingState).text = message
            LogManager.writeLogIfNeed(LogTag.CHECKOUT, message)
            //Вызываем метод сохранения платежей вручную
            (parentFragment as SellerFragmentRefundCheckout).savePayInfo()

            //Если запущено в режиме ATOLonline, то код ниже покажет соответствующий текст
        }
        // This check runs after either branch, so the AtolOnline title applies whether or not the
        // cheque was already printed.
        if (DM_KKM.getCurrentKKM() is AtolOnline) {
            requireView().findViewById<TextView>(R.id.tvOrderCheckoutPrintingTitle).text =
                getString(R.string.res_checkout_printing_atol_send_title)
        }
    }

    //Отослать чек на ККТ
    override fun startPrinting() {
        // Navigation is locked while the cheque is being sent, and the try-again button stays
        // hidden until onProgressUpdate reports an error.
        setNavigationUILocked()
        requireView().findViewById<Button>(R.id.btnOrderCheckoutPrintingTryAgain)
            .visibility = View.GONE
        FiscalPrintService.setOnFiscalPrintListener(this)
        // Only a FREE service gets a new cheque; any other state goes to onKKMChequePrinting
        // without calling printCheque.
        if (FiscalPrintService.getCurrentState() == DMEnums.KKMPrintState.FREE) {
            FiscalPrintService.printCheque(
                activity.orderRefund!!,
                activity.orderRefundDetails!!
            )
        } else {
            onKKMChequePrinting()
        }
    }

    //Событие, вызываемое когда все прошло успешно
    override fun onKKMChequePrintingSuccess(chequeData: ChequeData?) {
        // Unregistering first stops further print callbacks from reaching this fragment while the
        // save runs or is retried.
        FiscalPrintService.setOnFiscalPrintListener(null)

        launch {
            val result = saveCheck(chequeData, activity.orderRefund)
            // This call uses as?, unlike the already-printed branch, so with another kind of
            // parent the save is skipped and the page still advances.
            if (result) {
                (parentFragment as? SellerFragmentRefundCheckout)?.savePayInfo()
                onCheckoutPageListener.nextPressed()
            } else {
                // On failure navigation stays locked, and the try-again button is the way forward.
                // It now repeats saving the cheque data instead of sending the cheque again.
                setNavigationUILocked()
                val btnTryAgain =
                    requireView().findViewById<Button>(R.id.btnOrderCheckoutPrintingTryAgain)
                btnTryAgain.setOnClickListener { onKKMChequePrintingSuccess(chequeData) }
                btnTryAgain.visibility = View.VISIBLE
            }
        }
    }

    //Сохранить информацию о чеке в документ
    private suspend fun saveCheck(chequeData: ChequeData?, orderRefund: OrderRefund?): Boolean {
        // All database writes run on Dispatchers.IO, and the caller suspends until the Boolean
        // comes back.
        return withContext(Dispatchers.IO) {
            try {
                if (orderRefund != null) {
                    // The printed flag is stored before the cheque details, so with a null
                    // chequeData the refund is still marked printed, just without device, session
                    // and number.
                    orderRefund.isCheckPrinted = true
                    interactor.updateIsCheckPrinted(orderRefund)

                    if (chequeData != null) {
                        orderRefund.kkmNumber = chequeData.deviceSN
                        orderRefund.kkmSessionNumber = chequeData.sessionNumber
                        // chequesQtyOnSession becomes the refund's cheque number.
                        orderRefund.chequeNumber = chequeData.chequesQtyOnSession
                        orderRefund.chequeDatePrint = chequeData.currentDateTime

                        interactor.updateChequeData(orderRefund)

                        // With the demo database, no sync-stack entry is queued for the cheque
                        // data.
                        if (!Settings.USE_DEMO_DB) {
                            interactor.insertSyncStack(
                                SQLiteDB.TABLE_OrderRefunds,
                                DMEnums.SyncStackOperations.UPDATE,
                                SyncStack.FIELD_ORDER_REFUND_CHEQUE_DATA,
                                orderRefund.innerID
                            )
                        }
                    }
                } else {
                    // This is thrown inside the try, so a null refund ends with the same error
                    // message and false result as a failed write.
                    throw Exception(getString(R.string.res_error_is_check_printed))
                }
                return@withContext true
            } catch (e: Exception) {
                e.printStackTrace()
                val message = String.format(getString(R.string.res_error_kkt), e.message)
                onProgressUpdate(message, true)
                return@withContext false
            }
        }
    }

    //Обработчик прогресса, отображаем сообщение об ошибке и кнопку либо, поле состояния ожидания
    override fun onProgressUpdate(result: String, isError: Boolean) {
        // The UI changes are posted with runOnUiThread because saveCheck calls this from the IO
        // dispatcher.
        parentActivity.runOnUiThread {
            requireView().findViewById<TextView>(R.id.tvOrderCheckoutPrintingState).text = result
            requireView().findViewById<Button>(R.id.btnOrderCheckoutPrintingTryAgain).visibility =
                if (isError) View.VISIBLE else View.GONE
            // The already-printed button appears only for an error whose text equals that exact
            // literal; other errors show only the try-again button.
            requireView().findViewById<Button>(R.id.btnOrderCheckoutPrintingAlreadyPrinted).visibility =
                if (isError && result == "Ошибка: Произошла ошибка.") View.VISIBLE else View.GONE
        }
    }
}
