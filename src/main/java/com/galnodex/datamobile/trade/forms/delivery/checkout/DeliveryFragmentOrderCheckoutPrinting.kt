/*
 * Runs the fiscal receipt step of a delivery checkout: it sends the delivery and its details to
 * FiscalPrintService, waits for the service's callbacks, then stores the cheque data and closes
 * the delivery before moving the checkout to the next page. onViewCreated chooses between
 * printing, asking the user about an earlier attempt, or skipping ahead when a cheque is already
 * marked printed. On success, saveCheck runs on the IO dispatcher and then finishDelivery runs, in
 * that order. Progress and errors reach the screen through onProgressUpdate, which switches to the
 * UI thread.
 */
package com.galnodex.datamobile.trade.forms.delivery.checkout

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.devices.kkm.AtolOnline
import com.galnodex.datamobile.trade.common.devices.kkm.DM_KKM
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.LogManager
import com.galnodex.datamobile.trade.common.helpers.LogTag
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.ChequeData
import com.galnodex.datamobile.trade.common.objects.Delivery
import com.galnodex.datamobile.trade.common.objects.DocStatus
import com.galnodex.datamobile.trade.common.objects.GPSStack
import com.galnodex.datamobile.trade.common.objects.SyncStack
import com.galnodex.datamobile.trade.common.services.FiscalPrintService
import com.galnodex.datamobile.trade.forms.common.BaseCheckoutPrintingFragment
import com.galnodex.datamobile.trade.forms.delivery.ActivityDeliveryOrder
import com.galnodex.datamobile.trade.interactors.delivery.DeliveryCheckoutInteractor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DeliveryFragmentOrderCheckoutPrinting :
    BaseCheckoutPrintingFragment<ActivityDeliveryOrder, DeliveryFragmentOrderCheckout, Delivery>() {
    /**
     * One interactor per fragment handles every database and sync-queue write made here.
     */
    private val interactor = DeliveryCheckoutInteractor()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return onCreateView(inflater, container, R.layout.delivery_fragment_checkout_page_printing)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.btnDeliveryCheckoutPrintingTryAgain)
            .setOnClickListener { v: View? -> startPrinting() }
        // Lets the user skip printing, for example when the device did print but reported an
        // error.
        requireView().findViewById<Button>(R.id.btnDeliveryCheckoutPrintingAlreadyPrinted).setOnClickListener { v: View? ->
            onCheckoutPageListener.setNextPage()
        }

        // A delivery already flagged as printed is never printed again; the else branch records
        // the payment and advances instead.
        if (activity.delivery != null && !activity.delivery!!.isCheckPrinted) {
            // A recorded earlier attempt means a cheque may already exist on the device, so the
            // user is asked before anything is printed.
            if (activity.delivery != null && activity.delivery!!.isAttemptToPrint)
                showDialogIsAttemptToPrint()
            else
                startPrinting()
        } else {
            // Navigation is unlocked before advancing because this page never locked it on this
            // path.
            setNavigationUIUnlocked()
            val anError = getString(R.string.res_error_check_was_printed)
            requireView().findViewById<TextView>(R.id.tvDeliveryCheckoutPrintingState).text = anError
            LogManager.writeLogIfNeed(LogTag.CHECKOUT, anError)
            // The hard cast assumes this page is always hosted inside
            // DeliveryFragmentOrderCheckout; any other parent throws here.
            val parentFragment = parentFragment as DeliveryFragmentOrderCheckout
            parentFragment.savePayInfo()
            onCheckoutPageListener.nextPressed()
        }
        // For AtolOnline the cheque is sent rather than printed, so only the title text changes;
        // the flow stays the same.
        if (DM_KKM.getCurrentKKM() is AtolOnline) {
            requireView().findViewById<TextView>(R.id.tvDeliveryCheckoutPrintingTitle)
                .setText(R.string.res_checkout_printing_atol_send_title)
        }
    }

    override fun startPrinting() {
        // Navigation stays locked until a success or error callback arrives, so the user cannot
        // leave mid-print.
        setNavigationUILocked()
        requireView().findViewById<View>(R.id.btnDeliveryCheckoutPrintingTryAgain).visibility =
            View.GONE
        // This fragment is registered as the listener before printing starts, so no callback from
        // this print is missed.
        FiscalPrintService.setOnFiscalPrintListener(this)
        // If the service is not FREE, a cheque is already in progress; no second print is started,
        // and the page just shows the in-progress state and waits for that job's callbacks.
        if (FiscalPrintService.currentState == DMEnums.KKMPrintState.FREE)
            FiscalPrintService.printCheque(
                activity.delivery!!,
                activity.deliveryDetails!!
            )
        else
            onKKMChequePrinting()
    }

    override fun onKKMChequePrintingSuccess(chequeData: ChequeData?) {
        // The listener is cleared first, so later service events do not reach this page after a
        // success.
        FiscalPrintService.setOnFiscalPrintListener(null)
        launch {
            // finishDelivery runs only after the cheque is stored, so a delivery is never closed
            // without its printed flag and cheque data.
            if (saveCheck(chequeData, activity.delivery)) {
                finishDelivery(activity.delivery)
                (parentFragment as? DeliveryFragmentOrderCheckout)?.savePayInfo()
                onCheckoutPageListener.nextPressed()
            } else {
                // On a failed save, navigation stays locked and only "try again" is offered; it
                // repeats the save only.
                setNavigationUILocked()
                requireView().findViewById<View>(R.id.btnDeliveryCheckoutPrintingTryAgain).apply {
                    setOnClickListener { onKKMChequePrintingSuccess(chequeData) }
                    visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Returns true only when every write in the try block finished without throwing; any exception
     * shows the error text with the retry button and returns false.
     */
    private suspend fun saveCheck(chequeData: ChequeData?, delivery: Delivery?): Boolean {
        return withContext(Dispatchers.IO) {
            var isSaved = true
            try {
                // A null delivery throws IllegalArgumentException here; the catch below shows its
                // message as a device error.
                requireNotNull(delivery) {
                    getString(R.string.res_error_is_check_printed)
                }
                // The printed flag is stored before the cheque fields. If a later write throws,
                // the delivery is already marked printed, and a retry repeats both writes.
                delivery!!.isCheckPrinted = true
                interactor.updateIsCheckIsPrinted(delivery)
                // A null chequeData still counts as a successful save: only the printed flag is
                // written.
                if (chequeData != null) {
                    delivery!!.kkmNumber = chequeData.deviceSN
                    delivery!!.kkmSessionNumber = chequeData.sessionNumber
                    delivery!!.chequeNumber = chequeData.chequesQtyOnSession
                    delivery!!.chequeDatePrint = chequeData.currentDateTime
                    interactor.updateChequeData(delivery)
                    // In demo mode nothing is queued for sync; the change stays in the local
                    // database only.
                    if (!Settings.USE_DEMO_DB) {
                        interactor.insertSyncStack(
                            SQLiteDB.TABLE_Deliveries,
                            DMEnums.SyncStackOperations.UPDATE,
                            SyncStack.FIELD_DELIVERY_CHEQUE_DATA,
                            delivery!!.serverID
                        )
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                // This call comes from the IO thread, which is why onProgressUpdate posts its view
                // changes to the UI thread.
                onProgressUpdate(getString(R.string.res_error_kkt, ex.message), true)
                isSaved = false
            }

            isSaved
        }
    }

    /**
     * Returns false on a null delivery, a failed database finish or any exception; the success
     * path does not check this result.
     */
    private fun finishDelivery(delivery: Delivery?): Boolean {
        if (delivery == null) return false
        try {
            // Задаем статус документа
            if (Settings.DELIVERY_DOC_STATUS_AFTER_FINISH_SERVER_ID != 0) {
                val docStatus = DocStatus()
                docStatus.serverID = Settings.DELIVERY_DOC_STATUS_AFTER_FINISH_SERVER_ID
                activity.updateDocStatus(docStatus)
            }
            // Если оплачено то задаем статус оплаты
            if (delivery.receivedSum >= delivery.sumToPay) {
                if (Settings.DELIVERY_PAY_STATUS_AFTER_SUCCESS_PAY_SERVER_ID != 0 && activity.listPayStatuses != null)
                    for (status in activity.listPayStatuses!!)
                        // Only the first status whose serverID matches the setting is applied.
                        if (status.serverID == Settings.DELIVERY_PAY_STATUS_AFTER_SUCCESS_PAY_SERVER_ID) {
                            activity.updatePayStatus(status)
                            break
                        }
            }
            // Выставляем дату окончания
            delivery.dateFinish = Utils.getCurrentDateTime()
            // Сохраняем в базе и помечаем на отправку
            if (!interactor.finishDelivery(delivery))
                return false

            // A FINISH entry with an empty field name is queued for the delivery's server ID.
            if (!Settings.USE_DEMO_DB) {
                interactor.insertSyncStack(
                    SQLiteDB.TABLE_Deliveries, DMEnums.SyncStackOperations.FINISH, "",
                    activity.deliveryServerID
                )
                // Записываем текущие координаты устройства
                if (Settings.DELAY_LOCATION_CHECK > 0) {
                    val point = App.getTrackService().lastLocation
                    if (point != null) {
                        val gpsStack = GPSStack.newInstanseDelivery(
                            Utils.getCurrentDateTime(), point.latitude, point.longitude,
                            Core.getCurrentUser()?.serverID ?: -1,
                            activity.deliveryServerID
                        )
                        interactor.insertGPSDelivery(gpsStack)
                    }
                }
            }
            return true
        } catch (ex: Exception) {
            ex.printStackTrace()
            return false
        }
    }

    override fun onProgressUpdate(result: String, isError: Boolean) {
        // Runs on the UI thread because callers such as saveCheck may call it from a background
        // dispatcher.
        parentActivity.runOnUiThread {
            requireView().findViewById<TextView>(R.id.tvDeliveryCheckoutPrintingState).text = result
            requireView().findViewById<View>(R.id.btnDeliveryCheckoutPrintingTryAgain).visibility =
                if (isError) View.VISIBLE else View.GONE
            // The "already printed" button appears only for this one exact error text; any other
            // error shows just the retry button.
            requireView().findViewById<View>(R.id.btnDeliveryCheckoutPrintingAlreadyPrinted).visibility =
                if (isError && result == "Ошибка: Произошла ошибка.")
                    View.VISIBLE else View.GONE
        }
    }
}
