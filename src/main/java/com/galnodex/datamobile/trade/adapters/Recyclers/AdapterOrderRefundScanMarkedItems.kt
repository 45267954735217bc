/*
 * Lists the scanned marking barcodes of a refund in a RecyclerView, one row per
 * OrderRefundDetailsBarcode in mItems. When a row is bound, its full barcode goes to
 * MarkingLocator. A recognized code is parsed into a Kiz and shown as GTIN and serial number, and
 * any other code is shown as raw text. Taps on a row's menu button go, with the row position, to
 * the listener set through setOnListItemShowMenuListener, while the holder itself takes whole-row
 * clicks. updateList swaps the whole contents and redraws every row.
 */
package com.galnodex.datamobile.trade.adapters.Recyclers

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.elements.DMBaseFragmentActivity
import com.galnodex.datamobile.trade.common.elements.DMBaseRVAdapter
import com.galnodex.datamobile.trade.common.elements.DMBaseVH
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnListItemShowMenu
import com.galnodex.datamobile.trade.common.marking.Kiz
import com.galnodex.datamobile.trade.common.marking.MarkingLocator
import com.galnodex.datamobile.trade.common.objects.OrderRefundDetailsBarcode

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class AdapterOrderRefundScanMarkedItems : DMBaseRVAdapter<AdapterOrderRefundScanMarkedItems.ScanRefundMarkedViewHolder, OrderRefundDetailsBarcode>, CoroutineScope {

    /**
     * Main-thread scope whose SupervisorJob keeps one failed child coroutine from cancelling the
     * others.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    internal var mActivity: DMBaseFragmentActivity
    /**
     * Backing list for getItemCount and binding; updateList refills this same instance instead of
     * replacing it.
     */
    var mItems: MutableList<OrderRefundDetailsBarcode> = arrayListOf()

    /**
     * While this is null, menu-button taps do nothing because of the safe call made at bind time.
     */
    private var onListItemShowMenuListener: OnListItemShowMenu? = null
    fun setOnListItemShowMenuListener(listener: OnListItemShowMenu?) { onListItemShowMenuListener = listener }

    inner class ScanRefundMarkedViewHolder
        internal constructor(itemView: View) : DMBaseVH(itemView, this@AdapterOrderRefundScanMarkedItems) {
        internal var tvAdapterMarkedItemName: TextView = itemView.findViewById(R.id.tvAdapterMarkedItemName)
        internal var ibAdapterOrderItemMenu: ImageButton = itemView.findViewById(R.id.ibAdapterOrderItemMenu)

        init {
            itemView.setOnClickListener(this)
        }
    }

    internal constructor(activity: DMBaseFragmentActivity) : super() {
        this.mActivity = activity
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScanRefundMarkedViewHolder {
        val view = LayoutInflater.from(mActivity).inflate(R.layout.adapter_delivery_scan_marked_items, parent, false)
        return ScanRefundMarkedViewHolder(view)
    }

    override fun onBindViewHolder(holder: ScanRefundMarkedViewHolder, position: Int) {
        val item = mItems[position]
        val barcode = MarkingLocator.getMarkingInstanceByBarcode(item.barcodeFull.toString())
        // Null means no marking type matched the barcode, so the raw barcode text is shown
        // instead.
        if (barcode != null) {
            val gs1 = Kiz(barcode.parseBarcode())
            holder.tvAdapterMarkedItemName.text = "GTIN: " + gs1.gtin + "\nSN: " + gs1.sn
        } else {
            holder.tvAdapterMarkedItemName.text = item.barcodeFull.toString()
        }
        // Set again on every bind because holders are reused; the position captured here is the
        // one at bind time.
        holder.ibAdapterOrderItemMenu.setOnClickListener{ view ->
            onListItemShowMenuListener?.onItemShowMenu(view, position)
        }
    }

    override fun getItemCount(): Int {
        return mItems.size
    }

    override fun updateList(recyclerView: RecyclerView, newList: List<OrderRefundDetailsBarcode>) {
        recyclerView.removeAllViews()
        // The list is cleared before copying, so newList must not be mItems itself or the adapter
        // ends up empty.
        mItems.clear()
        mItems.addAll(newList)
        notifyDataSetChanged()
    }
}
