package com.galnodex.datamobile.trade.forms.delivery.detail

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterDeliveryRefundItems
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.elements.DMFiscalInteractionFragment
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Enums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.DocScanMarkedItem
import com.galnodex.datamobile.trade.forms.delivery.ActivityRefund
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentDeliveryRefundDetails : DMFiscalInteractionFragment(),
    CoroutineScope {
    lateinit var deliveryRefundActivity: ActivityRefund
    lateinit var viewModel: DeliveryRefundDetailsViewModel
    private var kmQtyRequired = 0
    private lateinit var adapterDeliveryRefundItems: AdapterDeliveryRefundItems

    override fun updateContent() {
      view!!.findViewById<ProgressBar>(R.id.pgDeliveryRefundItemsState).visibility = View.VISIBLE
      view!!.findViewById<TextView>(R.id.tvDeliveryRefundItemsState).visibility = View.VISIBLE
      view!!.findViewById<RecyclerView>(R.id.rvDeliveryRefundItems).visibility = View.GONE
        view!!.findViewById<TextView>(R.id.tvDeliveryRefundItemsState).text =
            getString(R.string.res_state_get_refund_items)
        launch {
            loadContent()

            // Outside USUALL mode the scanned-item list is rebuilt off the main thread on every
            // refresh, replacing the activity's previous list.
            if (deliveryRefundActivity.mode != DMEnums.DeliveryRefundViewMode.USUALL) {
                deliveryRefundActivity.docScanMarkedItems =
                    withContext(Dispatchers.IO) { buildDocScanMarkedItems() }
            }
            // Пустой список заполняю из позиций возврата.
            if (deliveryRefundActivity.docScanMarkedItems?.isEmpty() == true) {
                // Only an existing empty list is seeded from the refund lines; a null list stays
                // null.
                deliveryRefundActivity.docScanMarkedItems?.addAll(
                    DocScanMarkedItem.deliveryRefundDetailsToDoc(deliveryRefundActivity.refundDetailList)
                )
            }
            view!!.findViewById<ProgressBar>(R.id.pgDeliveryRefundItemsState).visibility = View.GONE
            setContent()
        }
    }

    override fun setContent() {
        try {
            // The empty state is shown only when both detail lists are empty.
            if (deliveryRefundActivity.deliveryRefundDetails.isNullOrEmpty()
                && deliveryRefundActivity.refundDetailList.isEmpty()
            ) {
              view!!.findViewById<TextView>(R.id.tvDeliveryRefundItemsState).visibility = View.VISIBLE
              view!!.findViewById<RecyclerView>(R.id.rvDeliveryRefundItems).visibility = View.GONE
              view!!.findViewById<LinearLayout>(R.id.llDeliveryRefundItemsBottomBar).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.tvDeliveryRefundItemsState).text =
                    getString(R.string.res_state_refund_items_is_empty)
            } else {
              view!!.findViewById<RecyclerView>(R.id.rvDeliveryRefundItems).visibility = View.VISIBLE
              view!!.findViewById<TextView>(R.id.tvDeliveryRefundItemsState).visibility = View.GONE
                // TO_TAKEN mode never makes the bottom bar visible here.
                if (deliveryRefundActivity.mode != DMEnums.DeliveryRefundViewMode.TO_TAKEN) {
                  view!!.findViewById<LinearLayout>(R.id.llDeliveryRefundItemsBottomBar).visibility = View.VISIBLE
                }
                adapterDeliveryRefundItems.updateList(
                  view!!.findViewById<RecyclerView>(R.id.rvDeliveryRefundItems),
                    deliveryRefundActivity.docScanMarkedItems ?: return
                )
            }

            // The counter appears only when codes are required, the mode is DEFAULT and no receipt
            // has been printed yet.
            if (kmQtyRequired > 0) {
                if (deliveryRefundActivity.mode == DMEnums.DeliveryRefundViewMode.DEFAULT && !viewModel.currentDeliveryRefund.isCheckPrinted) {
                  view!!.findViewById<TextView>(R.id.tvScannedRefundBarcodesCount)?.visibility = View.VISIBLE
                    // Example: two items holding 3 and 2 codes with 6 required pass 5 and 6 to the
                    // format string.
                    var count = 0
                    deliveryRefundActivity.docScanMarkedItems?.forEach {
                        count += it.dataMatrixList.size
                    }
                    view!!.findViewById<TextView>(R.id.tvScannedRefundBarcodesCount)?.text =
                        getString(R.string.res_marked_barcode_refund_scanned_count).format(
                            count,
                            kmQtyRequired
                        )
                }
            }

            updateUISumOfRefund()
        } catch (ex: Exception) {
            // Any failure while filling the screen is reported to the user and not rethrown.
            ex.printStackTrace()
            Utils.showError(getString(R.string.res_error_get_refund_items), ex.message)
        }
    }

    private suspend fun loadContent() {
        withContext(Dispatchers.IO) {
            if (viewModel.currentDeliveryRefund != null) {
                val refundDetailList =
                    viewModel.getDeliveryRefundDetailList(deliveryRefundActivity.mode)
                // Reset before counting, because loadContent runs on every updateContent and the
                // total would otherwise keep growing.
                kmQtyRequired = 0

                // Codes to scan are counted only for a refund with no delivery attached.
                if (viewModel.currentDeliveryRefund.delivery == null) {
                    refundDetailList.forEach {
                        val art = viewModel.getArtByServerId(it.artChar.artServerID)
                        // A missing article or a null isMarked counts as not marked.
                        if ((art?.isMarked ?: 0) > 0) {
                            kmQtyRequired += it.getKmRequiredToScan(true)
                        }
                    }
                }

                // An empty result from the view model falls back to the activity's own refund
                // lines, copied into a new list.
                if (refundDetailList.size > 0)
                    deliveryRefundActivity.deliveryRefundDetails =
                        ArrayList(refundDetailList)
                else
                    deliveryRefundActivity.deliveryRefundDetails =
                        ArrayList(deliveryRefundActivity.refundDetailList)
            } else {
                deliveryRefundActivity.deliveryRefundDetails =
                    ArrayList(deliveryRefundActivity.refundDetailList)
            }

            // With any sale type other than AMOUNT or PERCENT, sumToRefund keeps its previous
            // value.
            if (Settings.TYPE_OF_SALE == Enums.TypeOfSale.AMOUNT) {
                viewModel.currentDeliveryRefund.sumToRefund =
                    deliveryRefundActivity.calculateTotalSumOfDeliveryRefund()
            } else if (Settings.TYPE_OF_SALE == Enums.TypeOfSale.PERCENT) {
                viewModel.currentDeliveryRefund.sumToRefund =
                    viewModel.currentDeliveryRefund.calculateDeliveryRefundSum(
                        deliveryRefundActivity.refundDetailList
                    )
            }
        }
    }
}
