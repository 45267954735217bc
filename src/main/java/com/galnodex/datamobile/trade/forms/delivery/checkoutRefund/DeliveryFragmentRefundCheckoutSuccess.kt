/*
 * Shows the success page for a delivery refund checkout and finishes the refund document when the
 * base class asks for it. The hint text is set and the base class then either shows a QR code or
 * starts a finish timer. To finish, finishDoc refreshes settings from the server, stamps the
 * finish date and may switch the pay status. It then asks the interactor to finish the refund, and
 * on success queues sync and GPS records. Any exception is shown to the user and turns the result
 * into false.
 */
package com.galnodex.datamobile.trade.forms.delivery.checkoutRefund

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.exception.ExceptionModel
import com.galnodex.datamobile.trade.common.exception.FailureHandler
import com.galnodex.datamobile.trade.common.functional.Either
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import com.galnodex.datamobile.trade.common.objects.GPSStack
import com.galnodex.datamobile.trade.forms.common.BaseCheckoutSuccessFragment
import com.galnodex.datamobile.trade.forms.delivery.ActivityRefund
import com.galnodex.datamobile.trade.interactors.GetSettingsFromServerUseCase
import com.galnodex.datamobile.trade.interactors.delivery.DeliveryRefundCheckoutInteractor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DeliveryFragmentRefundCheckoutSuccess : BaseCheckoutSuccessFragment<ActivityRefund, DeliveryRefund>() {

    // INTERACTORS
    private val interactor: DeliveryRefundCheckoutInteractor = DeliveryRefundCheckoutInteractor()
    private val getDeviceSettingsFromServerUseCase = GetSettingsFromServerUseCase()

    // SYSTEM FUNCTIONS
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Only the layout is chosen here; inflation is left to the base class overload.
        return super.onCreateView(inflater, container, R.layout.delivery_fragment_checkout_page_success)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tvDeliveryCheckoutSuccessState).text = getString(R.string.res_checkout_refund_success_hint)

        // Runs after the hint text is set, so the text is in place whether a QR code or a finish
        // timer follows.
        showQrCodeOrInitFinishTimer()
    }

    // BASE FUNCTIONS
    override fun setQrcodeView(bitmap: Bitmap) {
        view?.findViewById<ImageView>(R.id.ivDeliveryQrCode)?.setImageBitmap(bitmap)
        // Both lookups are null-safe, so a call that arrives after the view is gone changes
        // nothing.
        view?.findViewById<ImageView>(R.id.ivDeliveryQrCode)?.visibility = View.VISIBLE
    }

    override fun startFinishDoc() {
        val errorTextRes = getString(R.string.state_refund_was_finishing_error)
        // Delegates to the base overload, supplying the refund-specific error text.
        startFinishDoc(errorTextRes)
    }

    override fun finishActivityAfterFinishDoc() {
        // The refund-finished intent constant is what tells the receiver which document type was
        // completed.
        finishActivityAfterFinishDoc(Core.INTENT_DELIVERY_REFUND_WAS_FINISHED)
    }

    override suspend fun finishDoc(): Boolean {
        // The waiting dialog is shown on the calling thread before the work moves to the IO
        // dispatcher.
        showWaiting(null, getString(R.string.state_refund_finishing), getString(R.string.res_cancel), "FINISH_DELIVERY_DIALOG")
        return withContext(Dispatchers.IO) {
            try {
                // Runs first so the Settings values read below come from the server; a failed
                // refresh is only reported and does not stop finishing.
                updateSettingsFromServer()
                refundActivity.deliveryRefund?.dateFinish = Utils.getCurrentDateTime()
                
                // Проверяем полное погашение и меняем статус оплаты
                if (refundActivity.deliveryRefund!!.refundedSum >= refundActivity.deliveryRefund!!.sumToRefund
                    && Settings.DELIVERY_PAY_STATUS_AFTER_SUCCESS_PAY_SERVER_ID != 0
                    && refundActivity.listPayStatuses != null
                ) {
                    // Reached only when the refund is fully covered, e.g. refundedSum 500 against
                    // sumToRefund 500, and the setting is non-zero; if no status has that serverID
                    // the pay status is left as it was.
                    val payStatus = refundActivity.listPayStatuses!!
                        .firstOrNull { it.serverID == Settings.DELIVERY_PAY_STATUS_AFTER_SUCCESS_PAY_SERVER_ID }
                    if (payStatus != null) {
                        refundActivity.updatePayStatus(payStatus)
                    }
                }

                // This result alone decides the method's return value; the sync and GPS records
                // below are written only when it is true.
                val finished = interactor.finish(refundActivity.deliveryRefund!!)
                if (finished) {
                    if (!Settings.USE_DEMO_DB) {
                        // The FINISH sync entry is queued only outside the demo database and is
                        // keyed by the refund's innerID.
                        interactor.insertSyncStack(SQLiteDB.TABLE_DeliveryRefunds, DMEnums.SyncStackOperations.FINISH, "", refundActivity.deliveryRefund!!.innerID)
                        if (Settings.DELAY_LOCATION_CHECK > 0) {
                            // A GPS record is written only when location checks are enabled and a
                            // last location exists; a missing current user is stored as -1.
                            App.getTrackService().getLastLocation()?.run {
                                val gpsStack = GPSStack.newInstanseDeliveryRefund(
                                        Utils.getCurrentDateTime(),
                                        latitude,
                                        longitude,
                                        Core.currentUser?.serverID ?: -1,
                                        refundActivity.deliveryServerId
                                )
                                interactor.insertGPSDeliveryRefund(gpsStack)
                            }
                        }
                    }
                }
                finished
            } catch (e: Exception) {
                // This also catches the exception thrown when deliveryRefund is null, because of
                // the !! operators above.
                e.printStackTrace()
                Utils.showError(getString(R.string.res_error_finish_refund), e.message)
                false
            }
        }
    }

    /**
     * Получение настроек с сервера */
    private suspend fun updateSettingsFromServer() {
        // The use case is called with a null argument, and its Either result is handled for both
        // sides.
        getDeviceSettingsFromServerUseCase.run(null).let { result ->
            when (result) {
                is Either.Left -> {
                    // Получаем текст ошибки
                    val errorMessage = FailureHandler.toMessage(context, result.a)
                    ExceptionModel.logException(DMEnums.ExceptionSource.WEBSERVICE, errorMessage)
                    // Launched as a separate coroutine, so this method returns without waiting for
                    // the error to be shown.
                    launch { Utils.showError(errorMessage) }
                }
                is Either.Right -> {
                    // Параметры загружены
                }
            }
        }
    }
}
