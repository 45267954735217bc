/*
 * Drives the receipt-printing page of the delivery refund checkout. When the view is created, it
 * does one of three things: it starts printing through FiscalPrintService, it asks about an
 * earlier attempt, or, when the refund is already marked printed, it unlocks navigation and saves
 * payment info through the parent DeliveryFragmentRefundCheckout. While printing, the fragment is
 * registered as the print listener. On success it unregisters, writes the cheque data on the IO
 * dispatcher and moves to the next page. If that save fails, Try again is rebound to repeat only
 * the save. onProgressUpdate posts status text and button visibility to the UI thread, so it can
 * be called from any thread.
 */
package com.galnodex.datamobile.trade.forms.delivery.checkoutRefund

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
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import com.galnodex.datamobile.trade.common.objects.SyncStack
import com.galnodex.datamobile.trade.common.services.FiscalPrintService
import com.galnodex.datamobile.trade.forms.common.BaseCheckoutPrintingFragment
import com.galnodex.datamobile.trade.forms.delivery.ActivityRefund
import com.galnodex.datamobile.trade.interactors.delivery.DeliveryRefundCheckoutInteractor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Фрагмент печати ЧЕКа в рамках обработки возврата по доставке.
 */
class DeliveryFragmentRefundCheckoutPrinting :
        BaseCheckoutPrintingFragment<ActivityRefund, DeliveryFragmentRefundCheckout, DeliveryRefund>() {

    /**
     * Performs the database updates and the sync-stack insert inside saveCheck.
     */
    val interactor: DeliveryRefundCheckoutInteractor = DeliveryRefundCheckoutInteractor()

    /**
     * Создание UI.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Delegates to the base fragment with this page's layout.
        return super.onCreateView(inflater, container, R.layout.delivery_fragment_checkout_page_printing)
    }

    /**
     * После создания UI.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Try again restarts printing until onKKMChequePrintingSuccess rebinds it after a failed
        // save.
        view.findViewById<Button>(R.id.btnDeliveryCheckoutPrintingTryAgain)
                .setOnClickListener { startPrinting() }
        // Lets the user move on without printing; onProgressUpdate shows it only for one exact
        // error text.
        view.findViewById<Button>(R.id.btnDeliveryCheckoutPrintingAlreadyPrinted)
                .setOnClickListener { onCheckoutPageListener.setNextPage() }

        if (!activity.deliveryRefund!!.isCheckPrinted) {
            // An attempt recorded without a confirmed print leads to showDialogIsAttemptToPrint
            // instead of printing at once.
            if (activity.deliveryRefund!!.isAttemptToPrint) {
                showDialogIsAttemptToPrint()
            } else {
                startPrinting()
            }
        } else {
            // Already printed: nothing is sent to the device, navigation is unlocked and payment
            // info is saved again.
            setNavigationUIUnlocked()
            val alreadyPrintedMsg = getString(R.string.res_error_check_was_printed)
            view.findViewById<TextView>(R.id.tvDeliveryCheckoutPrintingState).text = alreadyPrintedMsg
            LogManager.writeLogIfNeed(LogTag.CHECKOUT, alreadyPrintedMsg)
            (parentFragment as DeliveryFragmentRefundCheckout).savePayInfo()
        }

        //Change text if online atol kkm
        if (DM_KKM.getCurrentKKM() is AtolOnline) {
            // For AtolOnline, the title and the retry button text refer to sending instead of
            // printing.
            view.findViewById<TextView>(R.id.tvDeliveryCheckoutPrintingTitle)
                    .text = getString(R.string.res_checkout_printing_atol_send_title)
            view.findViewById<Button>(R.id.btnDeliveryCheckoutPrintingTryAgain)
                    .text = getString(R.string.res_printing_try_send_atol_online_again)
        }
    }

    /**
     * Запускает процесс печати чека.
     */
    override fun startPrinting() {
        // Navigation is locked and Try again is hidden while the device works.
        setNavigationUILocked()
        requireView().findViewById<Button>(R.id.btnDeliveryCheckoutPrintingTryAgain).visibility = View.GONE
        // Registered before printCheque so the device callbacks reach this fragment.
        FiscalPrintService.setOnFiscalPrintListener(this)
        // When the device is not FREE, no new cheque is requested; onKKMChequePrinting reports the
        // in-progress state instead.
        if (FiscalPrintService.currentState == DMEnums.KKMPrintState.FREE) {
            FiscalPrintService.printCheque(
                activity.deliveryRefund!!,
                (activity as ActivityRefund).deliveryRefundDetails!!
            )
        } else {
            //ККМ занята печатью
            onKKMChequePrinting()
        }
    }

    /**
     * Событие, произошедшее после успешной печати ЧЕКа фискальным принтером.
     * @param chequeData Информация о распечатанном ЧЕКе.
     */
    override fun onKKMChequePrintingSuccess(chequeData: ChequeData?) {
        // Cleared first so later device events no longer reach this fragment, including while the
        // save is being retried.
        FiscalPrintService.setOnFiscalPrintListener(null)
        launch {
            // saveCheck moves the database work to Dispatchers.IO; the rest of the block resumes
            // in the launching context.
            val isCheckPrinted = saveCheck(chequeData, activity.deliveryRefund)
            if (isCheckPrinted) {
                (parentFragment as? DeliveryFragmentRefundCheckout)?.savePayInfo()
                // Advances only after the save and the payment-info write.
                onCheckoutPageListener.nextPressed()
            } else {
                // On a failed save, navigation stays locked and Try again repeats the save only.
                setNavigationUILocked()
                requireView().findViewById<Button>(R.id.btnDeliveryCheckoutPrintingTryAgain).apply {
                    setOnClickListener {
                        visibility = View.GONE
                        // Re-entering the success handler reuses the same chequeData, so the
                        // device is not asked to print again.
                        onKKMChequePrintingSuccess(chequeData)
                    }
                    visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Сохранение данных ЧЕКа в БД
     * @param chequeData Информация о распечатанном ЧЕКе.
     * @param deliveryRefund Документ возврата.
     * @return - true - данные ЧЕКа сохранены.
     */
    private suspend fun saveCheck(chequeData: ChequeData?, deliveryRefund: DeliveryRefund?): Boolean {
        // All writes run on IO. Any exception, including one raised for a null refund, becomes a
        // false result plus an error message.
        return withContext(Dispatchers.IO) {
            var result = true
            try {
                if (deliveryRefund == null) {
                    // A null refund is handled as a failure by the catch below.
                    throw Exception(getString(R.string.res_error_is_check_printed))
                }

                //Помечаем ЧЕК как напечатанный
                deliveryRefund.isCheckPrinted = true
                // The printed flag is persisted before the cheque details, so the refund is marked
                // printed even when chequeData is null.
                interactor.updateIsCheckPrinted(deliveryRefund)

                // With null chequeData, the device number, session number, cheque number and print
                // time are left unchanged.
                if (chequeData != null) {
                    deliveryRefund.kkmNumber = chequeData.deviceSN
                    deliveryRefund.kkmSessionNumber = chequeData.sessionNumber
                    deliveryRefund.chequeNumber = chequeData.chequesQtyOnSession
                    deliveryRefund.chequeDatePrint = chequeData.currentDateTime
                    interactor.updateChequeData(deliveryRefund)
                    // A sync-stack UPDATE entry for the cheque-data field is queued only outside
                    // the demo database.
                    if (!Settings.USE_DEMO_DB) {
                        interactor.insertSyncStack(
                                SQLiteDB.TABLE_DeliveryRefunds,
                                DMEnums.SyncStackOperations.UPDATE,
                                SyncStack.FIELD_DELIVERY_REFUND_CHEQUE_DATA,
                                deliveryRefund.innerID
                        )
                    }
                }

            } catch (ex: Exception) {
                ex.printStackTrace()
                // Calling this from IO is allowed because onProgressUpdate posts its work to the
                // UI thread.
                onProgressUpdate(getString(R.string.res_error_kkt, ex.message), true)
                result = false
            }
            result
        }
    }

    /**
     * Обновить состояние печати ЧЕКа.
     * @param result Принятое сообщение о статусе печати ЧЕКа на фискальном принтере.
     * @param isError Признак ошибки печати ЧЕКа.
     */
    override fun onProgressUpdate(result: String, isError: Boolean) {
        // Posted to the UI thread because saveCheck calls this from Dispatchers.IO.
        parentActivity.runOnUiThread {
            requireView().findViewById<TextView>(R.id.tvDeliveryCheckoutPrintingState)
                    .text = result
            // Try again is visible only while an error is shown.
            requireView().findViewById<Button>(R.id.btnDeliveryCheckoutPrintingTryAgain)
                    .visibility = if (isError) View.VISIBLE else View.GONE
            // Already printed is visible only for an error whose text equals that exact literal;
            // every other result hides it.
            requireView().findViewById<Button>(R.id.btnDeliveryCheckoutPrintingAlreadyPrinted)
                    .visibility = if (!isError || result != "Ошибка: Произошла ошибка.") View.GONE else View.VISIBLE
        }
    }
}
