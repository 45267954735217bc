/*
 * Runs the receipt-printing step of a seller order checkout through FiscalPrintService, with this
 * fragment registered as its listener. When the view is created it does one of three things. It
 * skips printing if the order is missing or already has a printed check, asks first if an earlier
 * attempt was made, and otherwise starts printing with navigation locked. On success the cheque
 * data is saved to the order on the IO dispatcher, the parent checkout saves pay info, and the
 * flow moves on. A failed save shows a retry button that repeats only the save, and all status
 * text goes through onProgressUpdate on the UI thread.
 */
package com.galnodex.datamobile.trade.forms.seller.checkout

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
import com.galnodex.datamobile.trade.common.objects.Order
import com.galnodex.datamobile.trade.common.objects.SyncStack
import com.galnodex.datamobile.trade.common.services.FiscalPrintService
import com.galnodex.datamobile.trade.forms.common.BaseCheckoutPrintingFragment
import com.galnodex.datamobile.trade.forms.seller.ActivitySellerOrder
import com.galnodex.datamobile.trade.interactors.seller.SellerOrderCheckoutInteractor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SellerFragmentOrderCheckoutPrinting :
    BaseCheckoutPrintingFragment<ActivitySellerOrder, SellerFragmentOrderCheckout, Order>() {
    /**
     * Persists the printed flag and cheque data, and queues sync entries.
     */
    internal val interactor = SellerOrderCheckoutInteractor()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return onCreateView(inflater, container, R.layout.seller_fragment_checkout_page_printing)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // At first this retries the whole print. After a failed save it is rewired to retry only
        // the save.
        view!!.findViewById<Button>(R.id.btnOrderCheckoutPrintingTryAgain)
            .setOnClickListener { startPrinting() }

        // Moves on without printing. onProgressUpdate shows this button only for one exact error
        // text.
        view!!.findViewById<Button>(R.id.btnOrderCheckoutPrintingAlreadyPrinted)
            .setOnClickListener { getOnCheckoutPageListener().setNextPage() }

        // A missing order is handled like one already printed: navigation is unlocked, a message
        // is shown and logged, and pay info is saved with no printing.
        if (activity.order == null ||  activity.order!!.isCheckPrinted) {
            this.setNavigationUIUnlocked()
            val message = getString(R.string.res_error_check_was_printed)
            view!!.findViewById<TextView>(R.id.tvOrderCheckoutPrintingState).text = message
            LogManager.writeLogIfNeed(LogTag.CHECKOUT, message)
            (parentFragment as SellerFragmentOrderCheckout).savePayInfo()
        } else if (activity.order != null && activity.order!!.isAttemptToPrint) {
            // a previous print attempt may have gone through, ask before printing again
            showDialogIsAttemptToPrint()
        } else {
            startPrinting()
        }

        // For this KKM type, the title and retry label use the sending wording instead of the
        // printing wording.
        if (DM_KKM.getCurrentKKM() is AtolOnline) {
            view!!.findViewById<TextView>(R.id.tvOrderCheckoutPrintingTitle).text =
                getString(R.string.res_checkout_printing_atol_send_title)
            view!!.findViewById<Button>(R.id.btnOrderCheckoutPrintingTryAgain).text =
                getString(R.string.res_printing_try_send_atol_online_again)
        }
    }

    /**
     * Navigation stays locked until a callback or a later step releases it. The retry button is
     * hidden so that a second tap cannot start another print.
     */
    override fun startPrinting() {
        setNavigationUILocked()
        view!!.findViewById<Button>(R.id.btnOrderCheckoutPrintingTryAgain)
            .visibility = View.GONE
        FiscalPrintService.setOnFiscalPrintListener(this)
        // A new print starts only when the service is FREE. Otherwise this page goes straight into
        // the printing state, without a second job.
        if (FiscalPrintService.currentState == DMEnums.KKMPrintState.FREE) {
            FiscalPrintService.printCheque(
                activity.order!!,
                activity.orderDetails!!
            )
        } else {
            onKKMChequePrinting()
        }
    }

    override fun onKKMChequePrintingSuccess(chequeData: ChequeData?) {
        // Unregistered first, so further service callbacks no longer reach this page, including
        // when the method is run again from the retry button.
        FiscalPrintService.setOnFiscalPrintListener(null)

        launch {
            // Runs on the IO dispatcher and gets back whether every database write succeeded.
            val isSuccess = saveCheck(chequeData, activity.order)
            if (isSuccess) {
                (parentFragment as? SellerFragmentOrderCheckout)?.savePayInfo()
                getOnCheckoutPageListener().nextPressed()
            } else {
                // Navigation stays locked after a failed save, so the user cannot leave a printed
                // order with its cheque data unsaved.
                setNavigationUILocked()
                // The retry button repeats the save only, not the printing.
                val btnTryAgain = view!!.findViewById<Button>(R.id.btnOrderCheckoutPrintingTryAgain)
                // Reuses the same chequeData, so the fiscal receipt is not printed again.
                btnTryAgain.setOnClickListener { onKKMChequePrintingSuccess(chequeData) }
                btnTryAgain.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The order of steps is: set the printed flag, store it, copy the cheque fields, store them,
     * then queue a sync entry unless in demo mode. Each failed write throws, which shows the error
     * text and returns false. A null chequeData saves only the flag and still returns true.
     */
    private suspend fun saveCheck(chequeData: ChequeData?, order: Order?): Boolean =
        withContext(Dispatchers.IO) {
            try {
                if (order == null) {
                    throw Exception(getString(R.string.res_error_is_check_printed))
                }

                // Set in memory before the update call, so the database write carries the new
                // value.
                order.isCheckPrinted = true
                if (!interactor.updateOrderIsCheckPrinted(order)) {
                    throw Exception(getString(R.string.res_error_is_check_printed))
                }

                chequeData?.apply {
                    order.kkmNumber = deviceSN
                    order.kkmSessionNumber = sessionNumber
                    order.chequeNumber = chequesQtyOnSession
                    order.chequeDatePrint = currentDateTime
                    if (!interactor.updateChequeData(order)) {
                        throw Exception(getString(R.string.res_error_update_cheque_data_order))
                    }
                    if (!Settings.USE_DEMO_DB) {
                        interactor.insertSyncStack(
                            SQLiteDB.TABLE_Orders, DMEnums.SyncStackOperations.UPDATE,
                            SyncStack.FIELD_ORDER_CHEQUE_DATA, order.innerID
                        )
                    }
                }
                return@withContext true

            } catch (e: Exception) {
                e.printStackTrace()
                // Safe to call from the IO thread because onProgressUpdate posts its work to the
                // UI thread.
                onProgressUpdate(
                    getString(R.string.res_error_kkt, e.message),
                    true
                )
                return@withContext false
            }
        }

    override fun onProgressUpdate(result: String, isError: Boolean) {
        // Posted to the UI thread because saveCheck calls this from the IO dispatcher.
        getParentActivity()!!.runOnUiThread {
            view!!.findViewById<TextView>(R.id.tvOrderCheckoutPrintingState).text = result
            view!!.findViewById<Button>(R.id.btnOrderCheckoutPrintingTryAgain)
                .visibility = if (isError) View.VISIBLE else View.GONE
            // The already-printed button appears only when the error result exactly equals this
            // fixed string. Any other error text leaves only the retry button.
            view!!.findViewById<Button>(R.id.btnOrderCheckoutPrintingAlreadyPrinted)
                .visibility = if (isError && result == "\u041e\u0448\u0438\u0431\u043a\u0430: \u041f\u0440\u043e\u0438\u0437\u043e\u0448\u043b\u0430 \u043e\u0448\u0438\u0431\u043a\u0430.")
                    View.VISIBLE else View.GONE
        }
    }
}
