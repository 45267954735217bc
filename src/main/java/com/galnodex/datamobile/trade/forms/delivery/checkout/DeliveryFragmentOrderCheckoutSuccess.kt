/*
 * Shows the success page that follows a delivery checkout and finishes the delivery document. Once
 * the view is created, a base-class helper shows either a QR code or a finish timer. Finishing
 * runs on the IO dispatcher in a fixed order: it refreshes settings from the server, applies the
 * configured document and payment statuses, stamps the finish time and saves the delivery. Only
 * after a successful save does it queue a sync record and an optional GPS record. Every status
 * change goes through the hosting ActivityDeliveryOrder, whose delivery and status list this
 * fragment reads.
 */
package com.galnodex.datamobile.trade.forms.delivery.checkout

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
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
import com.galnodex.datamobile.trade.common.objects.Delivery
import com.galnodex.datamobile.trade.common.objects.DocStatus
import com.galnodex.datamobile.trade.common.objects.GPSStack
import com.galnodex.datamobile.trade.forms.common.BaseCheckoutSuccessFragment
import com.galnodex.datamobile.trade.forms.delivery.ActivityDeliveryOrder
import com.galnodex.datamobile.trade.interactors.GetSettingsFromServerUseCase
import com.galnodex.datamobile.trade.interactors.delivery.DeliveryCheckoutInteractor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DeliveryFragmentOrderCheckoutSuccess : BaseCheckoutSuccessFragment<ActivityDeliveryOrder, Delivery>() {

    /**
     * Saves the finished delivery and writes the sync-stack and GPS rows that follow a successful
     * save.
     */
    private val interactor: DeliveryCheckoutInteractor = DeliveryCheckoutInteractor()
    private val getDeviceSettingsFromServerUseCase: GetSettingsFromServerUseCase = GetSettingsFromServerUseCase()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Hands the delivery-specific layout to the base class, which inflates it.
        return onCreateView(inflater, container, R.layout.delivery_fragment_checkout_page_success)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super so the base setup is in place before the QR code or timer is chosen.
        showQrCodeOrInitFinishTimer()
    }

    override fun setQrcodeView(bitmap: Bitmap) {
        // Needs a live view, because view!! throws when the fragment has no view.
        view!!.findViewById<ImageView>(R.id.ivDeliveryQrCode).setImageBitmap(bitmap)
        view!!.findViewById<ImageView>(R.id.ivDeliveryQrCode).visibility = View.VISIBLE
    }

    override fun finishActivityAfterFinishDoc() {
        // Passes the delivery-finished intent key to the base overload.
        finishActivityAfterFinishDoc(Core.INTENT_DELIVERY_WAS_FINISHED)
    }

    override fun startFinishDoc() {
        // Supplies the message the base class shows if finishing fails.
        startFinishDoc(getString(R.string.delivery_state_delivery_was_finishing_error))
    }

    override suspend fun finishDoc(): Boolean {
        val delivery = activity.delivery
        // With no delivery loaded, it returns false before any waiting dialog is shown.
        delivery ?: return false

        showWaiting(
            frameTitle = null,
            mainMessage = getString(R.string.delivery_state_delivery_finishing),
            negativeBtnTitle = getString(R.string.res_cancel),
            dialogTag = "FINISH_DELIVERY_DIALOG"
        )

        // The value of this block, the saved flag or false on an exception, becomes the method's
        // result.
        return withContext(Dispatchers.IO) {
            try {
                // Refresh settings from server
                updateSettingsFromServer()

                // Status after finishing
                if (Settings.DELIVERY_DOC_STATUS_AFTER_FINISH_SERVER_ID != 0) {
                    // A setting of 0 means no status is configured; the settings were refreshed
                    // just above, so the server's current value is used.
                    val newStatus = DocStatus()
                    newStatus.serverID = Settings.DELIVERY_DOC_STATUS_AFTER_FINISH_SERVER_ID
                    activity.updateDocStatus(newStatus)
                }

                // Status after full successful payment
                if (delivery.receivedSum >= delivery.sumToPay) {
                    // The full-payment check is inclusive: received 100 against 100 to pay
                    // qualifies, while 99.99 does not. If the activity's status list is null or
                    // holds no matching serverID, the pay status stays as it is.
                    if (Settings.DELIVERY_PAY_STATUS_AFTER_SUCCESS_PAY_SERVER_ID != 0) {
                        activity.listPayStatuses
                            ?.firstOrNull { payStatus ->
                                payStatus.serverID == Settings.DELIVERY_PAY_STATUS_AFTER_SUCCESS_PAY_SERVER_ID
                            }
                            ?.let { payStatus -> activity.updatePayStatus(payStatus) }
                    }
                }

                // The finish time is set before saving so that the stored record carries it.
                delivery.dateFinish = Utils.getCurrentDateTime()

                // Save the finished delivery
                val finished = interactor.finishDelivery(delivery).also {
                    // The `also` block leaves `finished` unchanged. Sync and GPS rows are written
                    // only when the save returned true and the demo database is off.
                    if (it && !Settings.USE_DEMO_DB) {
                        // Insert to sync stack delivery
                        interactor.insertSyncStack(
                            SQLiteDB.TABLE_Deliveries,
                            DMEnums.SyncStackOperations.FINISH,
                            delRowUID = "",
                            docServerID = activity.deliveryServerID
                        )

                        // Add to GPS stack
                        if (Settings.DELAY_LOCATION_CHECK > 0) {
                            // No GPS row is written when no last location is known; a missing
                            // current user is recorded as -1.
                            App.trackService.lastLocation?.let { location ->
                                val gps = GPSStack.newInstanseDelivery(
                                    gpsDate = Utils.getCurrentDateTime(),
                                    lat = location.latitude,
                                    lon = location.longitude,
                                    empServerID = Core.currentUser?.serverID ?: -1,
                                    docParentServerID = activity.deliveryServerID
                                )
                                interactor.insertGPSDelivery(gps)
                            }
                        }
                    }
                }

                finished
            } catch (e: Exception) {
                // Any failure inside the block is printed and shown to the user, and the method
                // reports false.
                e.printStackTrace()
                Utils.showError(getString(R.string.res_error_finish_delivery), e.message)
                false
            }
        }
    }

    // region Private methods
    private suspend fun updateSettingsFromServer() {
        // Update parameters from server
        val result = getDeviceSettingsFromServerUseCase.run(null)
        // A failed settings fetch is logged and shown but does not stop finishing, so the settings
        // already held are used.
        if (result is Either.Left) {
            val errorMsg = FailureHandler.toMessage(context, result.a)
            ExceptionModel.logException(DMEnums.ExceptionSource.WEBSERVICE, errorMsg)
            // The error is shown from a separately launched coroutine instead of being awaited
            // here.
            launch { Utils.showError(errorMsg) }
        }
    }
    // endregion
}
