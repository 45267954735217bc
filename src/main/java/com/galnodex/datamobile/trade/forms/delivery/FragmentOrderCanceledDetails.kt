/*
 * Lists the canceled rows of one delivery item and lets the user reverse a cancellation. open puts
 * the server ID into the arguments, onCreateView reads it back, and onViewCreated sets up the list
 * before calling updateContent. updateContent loads rows on the IO dispatcher inside a main-thread
 * coroutine, stores them on the host activity and shows them through setContent. The popup's
 * recancel item runs recancelRow and reloads the list only when it returns true. onDestroy cancels
 * the job and sets isCoroutineCanceled, and launched blocks check that flag before doing any work.
 */
package com.galnodex.datamobile.trade.forms.delivery

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PopupMenu
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterDeliveryItems
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.elements.DMBaseFragmentActivity
import com.galnodex.datamobile.trade.common.elements.dialogs.DMWaitDialog
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.DocScanMarkedItem
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryDetail
import com.galnodex.datamobile.trade.interactors.delivery.FragmentOrderCancelDetailInteractor
import kotlinx.android.synthetic.main.delivery_fragment_order_item_details.*
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentOrderCanceledDetails : DMBaseFragment(), CoroutineScope {

  companion object {
    fun open(activity: DMBaseFragmentActivity, artCharServerID: Int) {
      val bundle = Bundle()
      // Uses the same key that onCreateView reads, so the two must stay in step.
      bundle.putInt(Core.BUNDLE_ART_CHAR_SERVER_ID, artCharServerID)
      activity.setFragment(FragmentOrderCanceledDetails(), bundle, null, true)
    }
  }

  /**
   * A SupervisorJob keeps a failure in one launched coroutine from cancelling the others;
   * onDestroy cancels it.
   */
  private val job: Job = SupervisorJob()
  /**
   * Launched blocks run on the main thread, so they may touch views directly; database work
   * switches to IO through withContext.
   */
  override val coroutineContext: CoroutineContext
    get() = Dispatchers.Main + job

  private lateinit var deliveryActivity: ActivityDeliveryOrder

  private lateinit var adapterDeliveryItems: AdapterDeliveryItems

  private var artCharServerID = 0
  /**
   * Set only in onDestroy and checked at the start of each launched block.
   */
  var isCoroutineCanceled: Boolean = false

  private val interactor = FragmentOrderCancelDetailInteractor()

  override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
    super.onCreateView(inflater, container, savedInstanceState)
    // Throws ClassCastException if the fragment is hosted by any other activity.
    deliveryActivity = getParentActivity() as ActivityDeliveryOrder
    arguments?.let {
      // If the argument is missing, getInt leaves the ID at 0.
      artCharServerID = it.getInt(Core.BUNDLE_ART_CHAR_SERVER_ID)
    }
    return inflater!!.inflate(R.layout.delivery_fragment_order_item_details, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    getParentActivity().initToolbar(Utils.getResourcesString(R.string.res_delivery_toolbar_show_canceled_items), null, R.menu.toolbar_empty, R.mipmap.ic_back_white)
    setToolbarNavigationOnClickListener { deliveryActivity.onBackPressed() }
    val layoutManager = LinearLayoutManager(getParentActivity(), LinearLayout.VERTICAL, false)
    rvDeliveryOrderItemDetails.layoutManager = layoutManager
    adapterDeliveryItems = AdapterDeliveryItems(deliveryActivity).apply {
      setOnListItemShowMenuListener { view, position -> showListItemMenu(view, position) }
    }
    rvDeliveryOrderItemDetails.adapter = adapterDeliveryItems
    updateContent()
  }

  override fun onDestroy() {
    super.onDestroy()
    isCoroutineCanceled = true
    job.cancel()
  }

  override fun updateContent() {
    // Shows the progress state and hides the list until the load finishes.
    pgDeliveryOrderItemDetailsState.visibility = View.VISIBLE
    tvDeliveryOrderItemDetailsState.visibility = View.VISIBLE
    rvDeliveryOrderItemDetails.visibility = View.GONE
    tvDeliveryOrderItemDetailsState.text = Utils.getResourcesString(R.string.res_state_get_order_items)
    launch {
      if (!isCoroutineCanceled) {
        // Stored on the activity because showListItemMenu indexes this same list by adapter
        // position.
        deliveryActivity.deliveryDetails = loadContent()
        pgDeliveryOrderItemDetailsState.visibility = View.GONE
        setContent()
      }
    }
  }

  override fun setContent() {
    try {
      // Both null and an empty list show the empty-state message instead of the list.
      if (deliveryActivity.deliveryDetails.isNullOrEmpty()) {
        tvDeliveryOrderItemDetailsState.visibility = View.VISIBLE
        rvDeliveryOrderItemDetails.visibility = View.GONE
        tvDeliveryOrderItemDetailsState.text = Utils.getResourcesString(R.string.res_state_order_canceled_items_is_empty)
      } else {
        rvDeliveryOrderItemDetails.visibility = View.VISIBLE
        tvDeliveryOrderItemDetailsState.visibility = View.GONE
        // Rows are converted to DocScanMarkedItem objects before the adapter receives them.
        adapterDeliveryItems.updateList(rvDeliveryOrderItemDetails, DocScanMarkedItem.deliveryDetailsToDoc(deliveryActivity.deliveryDetails!!))
      }
    } catch (e: Exception) {
      e.printStackTrace()
      Utils.showError(Utils.getResourcesString(R.string.res_error_get_order_items), e.message)
    }
  }

  private suspend fun loadContent(): ArrayList<DeliveryDetail> {
    return withContext(Dispatchers.IO) {
      // Throws if the activity has no delivery; the grouping clause and the flag go to the
      // interactor as they stand.
      return@withContext interactor.getDeliveryDetailListForCurrentArt(deliveryActivity.delivery!!, artCharServerID, "GROUP BY ArtChar_ServerID", true)
    }
  }

  override fun showListItemMenu(mView: View, position: Int) {
    val curDetail: DeliveryDetail
    try {
      // An index outside deliveryDetails throws, and the catch below turns that into an error
      // message.
      curDetail = deliveryActivity.deliveryDetails!![position]
      val popupMenu = PopupMenu(getParentActivity(), mView)
      popupMenu.inflate(R.menu.popup_row_delivery_item)
      popupMenu.gravity = Gravity.RIGHT
      // Only the recancel action stays visible here, since every row on this screen is already
      // canceled.
      popupMenu.menu.findItem(R.id.popupitem_delivery_in_list_show_canceled_items).isVisible = false
      popupMenu.menu.findItem(R.id.popupitem_delivery_in_list_recancel).isVisible = true
      popupMenu.menu.findItem(R.id.popupitem_delivery_in_list_cancel).isVisible = false
      popupMenu.setOnMenuItemClickListener { item: MenuItem ->
        if (item.itemId == R.id.popupitem_delivery_in_list_recancel) {
          launch {
            // Returns early if the fragment was destroyed after the menu was shown.
            if (isCoroutineCanceled) {
              return@launch
            }
            // Reloads only on success, so after a failure the old list stays on screen.
            if (recancelRow(curDetail)) {
              updateContent()
            }
          }
          // Returning true marks the click as handled; all other items return false.
          return@setOnMenuItemClickListener true
        }
        return@setOnMenuItemClickListener false
      }
      popupMenu.show()
    } catch (e: Exception) {
      e.printStackTrace()
      Utils.showError(Utils.getResourcesString(R.string.res_error_show_menu), "" + e.message)
    }
  }

  private fun showWaiting(title: String?, message: String, buttonTitle: String, tag: String) {
    showWaitProgressDialog(DMWaitDialog.newInstanceSpinner(title, message, buttonTitle), tag)
  }

  /**
   * Shows the waiting dialog on the caller's thread, then does the database work on IO. It returns
   * true only when every detail row is processed. On any exception it shows an error and returns
   * false, and rows handled before the failure stay recanceled.
   */
  suspend fun recancelRow(curDetail: DeliveryDetail): Boolean {
    showWaiting(null, Utils.getResourcesString(R.string.res_state_recancel_delivery_row), Utils.getResourcesString(R.string.res_cancel), "CANCEL_ROW_DIALOG")
    return withContext(Dispatchers.IO) {
      try {
        val art = interactor.getArtByServerID(curDetail.artChar.artServerID)
        val delivery = deliveryActivity.delivery!!
        // Called without the grouping clause and flag used in loadContent, so the loop handles
        // each row the interactor returns for this item, not only the tapped row.
        val detailsForArt = interactor.getDeliveryDetailListForCurrentArt(delivery, curDetail.artChar.serverID)
        detailsForArt.forEach { detail ->
        
          interactor.getDeliveryDetailByRowID(detail.innerID)
          interactor.recancelDetail(detail)
        
          // With the demo database, only the detail rows change; no barcodes or sync-stack entries
          // are written.
          if (!Settings.USE_DEMO_DB) {
            // A missing article counts as 0, so its barcodes are not touched.
            if ((art?.isMarked() ?: 0) > 0) {
              interactor.recancelDetailBarcodes(detail)
              interactor.insertSyncStack(SQLiteDB.TABLE_DeliveryDetailBarcodes, DMEnums.SyncStackOperations.RECANCEL_DETAIL, "", detail.serverID)
            }
            // Each detail gets its own sync-stack entry keyed by its serverID, and marked items
            // also get a barcode entry.
            interactor.insertSyncStack(SQLiteDB.TABLE_DeliveryDetails, DMEnums.SyncStackOperations.RECANCEL_DETAIL, "", detail.serverID)
          }
        }
        
        return@withContext true
      } catch (e: Exception) {
        // The error is reported here, and the block then falls through to return false.
        Utils.showError(Utils.getResourcesString(R.string.res_error_recancel_item_from_delivery), e.message)
      }
      
      return@withContext false
    }
  }
}
