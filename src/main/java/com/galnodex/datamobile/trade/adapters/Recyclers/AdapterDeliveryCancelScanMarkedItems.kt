/*
 * Displays delivery barcode records in a RecyclerView, one row per DeliveryDetailsBarcode, showing
 * its full barcode text and a menu button. Callers pass a new list to updateList, which copies it
 * into the adapter's own list and redraws every row. getItemCount and onBindViewHolder then read
 * that list by position. Tapping a row's menu button forwards the tapped view and row position to
 * onListItemShowMenuListener when one is set.
 */
package com.galnodex.datamobile.trade.adapters.Recyclers

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.elements.DMBaseRVAdapter
import com.galnodex.datamobile.trade.common.elements.DMBaseVH
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnListItemShowMenu
import com.galnodex.datamobile.trade.common.objects.DeliveryDetailsBarcode
import com.galnodex.datamobile.trade.forms.delivery.ActivityDeliveryOrder

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class AdapterDeliveryCancelScanMarkedItems(internal var mActivity: ActivityDeliveryOrder) :
    DMBaseRVAdapter<AdapterDeliveryCancelScanMarkedItems.ScanCancelMarkedViewHolder, DeliveryDetailsBarcode>(), CoroutineScope {

    /**
     * Backing list read by position in onBindViewHolder and getItemCount; updateList refills it in
     * place rather than replacing the reference.
     */
    var mItems: MutableList<DeliveryDetailsBarcode> = mutableListOf()

    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    /**
     * Left null, menu-button taps are silently ignored because of the safe call in
     * onBindViewHolder.
     */
    var onListItemShowMenuListener: OnListItemShowMenu? = null

    inner class ScanCancelMarkedViewHolder(itemView: View) : DMBaseVH(itemView, this@AdapterDeliveryCancelScanMarkedItems) {
        internal var tvAdapterMarkedItemName: TextView = itemView.findViewById<View>(R.id.tvAdapterMarkedItemName) as TextView
        internal var ibAdapterOrderItemMenu: ImageButton = itemView.findViewById<View>(R.id.ibAdapterOrderItemMenu) as ImageButton

        init {
            // Whole-row taps go to the holder itself, which the base class receives together with
            // this adapter.
            itemView.setOnClickListener(this)
        }
    }

    override fun updateList(recyclerView: RecyclerView, newList: List<DeliveryDetailsBarcode>) {
        recyclerView.removeAllViews()
        // The list is cleared and refilled so the adapter keeps its own copy, unaffected by later
        // changes to newList.
        mItems.clear()
        mItems.addAll(newList)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScanCancelMarkedViewHolder {
        val inflater = LayoutInflater.from(mActivity)
        val view = inflater.inflate(R.layout.adapter_delivery_scan_marked_items, parent, false)
        return ScanCancelMarkedViewHolder(view)
    }

    override fun onBindViewHolder(holder: ScanCancelMarkedViewHolder, position: Int) {
        val item = mItems[position]
        holder.tvAdapterMarkedItemName.text = "${item.barcodeFull}"
        // The listener gets the position captured at bind time; notifyDataSetChanged in updateList
        // rebinds every row so these stay current.
        holder.ibAdapterOrderItemMenu.setOnClickListener { view -> onListItemShowMenuListener?.onItemShowMenu(view, position) }
    }

    override fun getItemCount(): Int {
        return mItems.size
    }
}
