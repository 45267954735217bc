/*
 * A fragment shown after a seller order's checkout succeeds, built on BaseCheckoutSuccessFragment.
 * Once the view exists it calls the base class's showQrCodeOrInitFinishTimer. It supplies the
 * seller-specific layout, QR image handling, error text and finish intent to the base class's
 * overloads. finishDoc closes the order on the IO dispatcher: it stamps the finish date, applies
 * configured document and payment statuses, and asks the interactor to finish it. Only after a
 * successful finish outside the demo database does it queue a sync record and, if possible, a GPS
 * record.
 */
package com.galnodex.datamobile.trade.forms.seller.checkout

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
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.DocStatus
import com.galnodex.datamobile.trade.common.objects.GPSStack
import com.galnodex.datamobile.trade.common.objects.Order
import com.galnodex.datamobile.trade.forms.common.BaseCheckoutSuccessFragment
import com.galnodex.datamobile.trade.forms.seller.ActivitySellerOrder
import com.galnodex.datamobile.trade.interactors.seller.SellerOrderCheckoutInteractor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SellerFragmentOrderCheckoutSuccess :
    BaseCheckoutSuccessFragment<ActivitySellerOrder,Order>() {

    /**
     * One interactor per fragment instance, used only by finishDoc.
     */
    private val interactor = SellerOrderCheckoutInteractor()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Delegates to the base overload, passing the seller layout to inflate.
        return onCreateView(inflater, container, R.layout.seller_fragment_checkout_page_success)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Called after super so the base class's view setup is complete before it runs.
        showQrCodeOrInitFinishTimer()
    }

    /**
     * The printer-state icon becomes a 60 dp square, truncated to whole pixels: density 2.625
     * gives 157.5, so 157 px.
     */
    override fun setQrcodeView(bitmap: Bitmap) {
        requireView().findViewById<ImageView>(R.id.ivOrderQrCode)
            .setImageBitmap(bitmap)
        requireView().findViewById<ImageView>(R.id.ivOrderQrCode)
            .visibility = View.VISIBLE
        val densityMultiplier = (resources.displayMetrics.density * 60).toInt()
        requireView().findViewById<ImageView>(R.id.ivOrderCheckoutPrinterState)
            .layoutParams.height = densityMultiplier
        requireView().findViewById<ImageView>(R.id.ivOrderCheckoutPrinterState)
            .layoutParams.width = densityMultiplier
    }

    override fun startFinishDoc() {
        // Passes the seller error message to the base overload.
        startFinishDoc(getString(R.string.seller_state_order_was_finishing_error))
    }

    override fun finishActivityAfterFinishDoc() {
        // Passes the seller "order finished" intent constant to the base overload.
        finishActivityAfterFinishDoc(Core.INTENT_ORDER_WAS_FINISHED)
    }

    override suspend fun finishDoc(): Boolean {
        // Shown on the calling thread before the switch to IO.
        showWaiting(null, getString(R.string.seller_state_order_finishing),
            getString(R.string.res_cancel), "FINISH_ORDER_DIALOG")
        // The result is true only when finishOrder returns true and nothing throws; any exception
        // yields false.
        return withContext(Dispatchers.IO) {
            return@withContext try {
                // A null order throws here, and the catch below turns that into a false result.
                activity.order!!.dateFinish = Utils.getCurrentDateTime()
                // A value of 0 leaves the document status unchanged.
                if (Settings.SELLER_DOC_STATUS_AFTER_FINISH_SERVER_ID != 0) {
                    activity.updateDocStatus(DocStatus(Settings.SELLER_DOC_STATUS_AFTER_FINISH_SERVER_ID))
                }
                // A fully paid order gets the first matching "paid" status
                if (activity.order!!.receivedSum >= activity.order!!.sumToPay
                    && Settings.SELLER_PAY_STATUS_AFTER_SUCCESS_PAY_SERVER_ID != -1
                    && activity.listPayStatuses != null) {
                    // Takes the first list entry whose serverID matches; -1 in settings skips the
                    // lookup. Overpayment also counts as fully paid.
                    for (status in activity.listPayStatuses!!) {
                        if (status.serverID == Settings.SELLER_PAY_STATUS_AFTER_SUCCESS_PAY_SERVER_ID) {
                            activity.updatePayStatus(status)
                            break
                        }
                    }
                }
                val finished = interactor.finishOrder(activity.order!!)
                // The demo database skips both the sync record and the GPS record.
                if (finished && !Settings.USE_DEMO_DB) {
                    interactor.insertSyncStack(
                        SQLiteDB.TABLE_Orders,
                        DMEnums.SyncStackOperations.FINISH,
                        "",
                        activity.order!!.innerID
                    )
                    if (Settings.DELAY_LOCATION_CHECK > 0) {
                        // No GPS record is written when the last location is null; a missing
                        // current user is stored as -1.
                        App.trackService.lastLocation?.let {
                            interactor.insertGPSSellerOrder(
                                GPSStack.newInstanseOrder(
                                    date = Utils.getCurrentDateTime(),
                                    latitude = it.latitude,
                                    longitude = it.longitude,
                                    userServerID = Core.currentUser?.serverID ?: -1,
                                    order_ID = activity.orderInnerID
                                )
                            )
                        }
                    }
                }
                finished
            } catch (e: Exception) {
                e.printStackTrace()
                // The message is shown with the exception text, and the order is reported as not
                // finished.
                Utils.showError(
                    getString(R.string.res_error_finish_order),
                    e.message
                )
                false
            }
        }
    }
}
