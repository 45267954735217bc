/*
 * Shows the success page of a refund checkout and finishes the refund document. It inflates the
 * refund success layout, replaces the state hint text, and reveals the QR image once a bitmap is
 * handed to setQrcodeView. finishDoc stamps the finish date and may change the document and pay
 * statuses through refundActivity. It then saves the refund with the interactor, and on success
 * outside the demo database it queues a sync entry and may store a GPS point. The other overrides
 * pass refund-specific strings and intent constants to the base class overloads.
 */
package com.galnodex.datamobile.trade.forms.seller.checkoutRefund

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
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.DocStatus
import com.galnodex.datamobile.trade.common.objects.GPSStack
import com.galnodex.datamobile.trade.common.objects.OrderRefund
import com.galnodex.datamobile.trade.forms.common.BaseCheckoutSuccessFragment
import com.galnodex.datamobile.trade.forms.seller.ActivityOrderRefund
import com.galnodex.datamobile.trade.interactors.seller.SellerOrderRefundCheckoutInteractor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SellerFragmentRefundCheckoutSuccess : BaseCheckoutSuccessFragment<ActivityOrderRefund, OrderRefund>() {

    /**
     * One interactor per fragment instance; finishDoc uses it for every database write.
     */
    private val interactor =
        SellerOrderRefundCheckoutInteractor()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout must contain tvOrderCheckoutSuccessState and ivOrderQrCode, because both are
        // looked up later through requireView.
        return onCreateView(
            inflater,
            container,
            R.layout.seller_fragment_checkout_page_success
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs after super.onViewCreated, so this refund hint replaces whatever text the layout
        // put there.
        requireView().findViewById<TextView>(R.id.tvOrderCheckoutSuccessState)
            .text = getString(R.string.res_checkout_refund_success_hint)

        // QrCode
        showQrCodeOrInitFinishTimer()
    }

    override fun setQrcodeView(bitmap: Bitmap) {
        // QrCode
        requireView().findViewById<ImageView>(R.id.ivOrderQrCode).setImageBitmap(bitmap)
        // The image is made visible only after the bitmap is set.
        requireView().findViewById<ImageView>(R.id.ivOrderQrCode).visibility = View.VISIBLE
    }

    override fun startFinishDoc() {
        startFinishDoc(getString(R.string.state_refund_was_finishing_error))
    }

    override fun finishActivityAfterFinishDoc() {
        finishActivityAfterFinishDoc(Core.INTENT_ORDER_REFUND_WAS_FINISHED)
    }

    /**
     * Shows the waiting dialog on the calling thread, then does the work on the IO dispatcher. The
     * result is false when an exception is thrown or the refund row is not updated.
     */
    override suspend fun finishDoc(): Boolean {
        showWaiting(null, getString(R.string.state_refund_finishing), getString(R.string.res_cancel), "FINISH_DELIVERY_DIALOG")
        return withContext(Dispatchers.IO) {
            try {
                // If orderRefund is null, the !! throws inside the try, so the catch below makes
                // finishDoc return false.
                refundActivity.orderRefund!!.dateFinish = Utils.getCurrentDateTime()

                // We change DocStatus.
                if (Settings.SELLER_DOC_STATUS_AFTER_FINISH_SERVER_ID != 0) {
                    refundActivity.updateDocStatus(DocStatus(Settings.SELLER_DOC_STATUS_AFTER_FINISH_SERVER_ID))
                }

                // We change PayStatus when the refund is fully paid.
                if ((refundActivity.orderRefund!!.refundedSum >= refundActivity.orderRefund!!.sumToRefund)
                    && Settings.SELLER_PAY_STATUS_AFTER_SUCCESS_PAY_SERVER_ID != -1
                    && refundActivity.listPayStatuses != null
                )
                    for (status in refundActivity.listPayStatuses!!) {
                        if (status.serverID == Settings.SELLER_PAY_STATUS_AFTER_SUCCESS_PAY_SERVER_ID) {
                            refundActivity.updatePayStatus(status)
                            break
                        }
                    }

                // update OrderRefund row
                if (interactor.finishOrderRefund(refundActivity.orderRefund!!)) {
                    // With the demo database, only the refund row is updated; no sync entry or GPS
                    // point is written.
                    if (!Settings.USE_DEMO_DB) {
                        // Queues a FINISH operation for the refunds table, keyed by this refund's
                        // innerID.
                        interactor.insertSyncStack(SQLiteDB.TABLE_OrderRefunds, DMEnums.SyncStackOperations.FINISH, "", refundActivity.orderRefund!!.innerID)

                        // write the GPS point to the DB
                        if (Settings.DELAY_LOCATION_CHECK > 0) {
                            val loc = App.trackService.lastLocation
                            if (loc != null) {
                                // A missing current user is stored as -1. The point is linked by
                                // orderRefundRowID, not innerID.
                                val gpsStack: GPSStack = GPSStack.newInstanseOrderRefund(
                                    Utils.getCurrentDateTime(),
                                    loc.latitude, loc.longitude, Core.currentUser?.serverID ?: -1, refundActivity.orderRefundRowID
                                )
                                interactor.insertGPSSellerOrderRefund(gpsStack)
                            }
                        }
                    }
                    // Returns true once the refund row is updated, even when the GPS point was
                    // skipped.
                    return@withContext true
                } else
                    return@withContext false

            } catch (e: Exception) {
                e.printStackTrace()
                // The error is reported from inside the IO context, and then the result is false.
                Utils.showError(getString(R.string.res_error_finish_refund), e.message)
                return@withContext false
            }
        }
    }

}
