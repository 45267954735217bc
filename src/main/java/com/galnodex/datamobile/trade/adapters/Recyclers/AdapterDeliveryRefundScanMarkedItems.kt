/*
 * Backs a RecyclerView list of scanned refund barcodes for DocActivityChoiceArtForRefund.
 * updateList replaces the held items and triggers a full rebind. onBindViewHolder then turns each
 * barcode into row text, showing marked codes as GTIN and serial number. It also wires the row's
 * menu button to an optional listener that receives the tapped view and position. Row taps
 * themselves go to the DMBaseVH base class.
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
import com.galnodex.datamobile.trade.common.marking.Kiz
import com.galnodex.datamobile.trade.common.marking.MarkingLocator
import com.galnodex.datamobile.trade.common.marking.types.Marking
import com.galnodex.datamobile.trade.common.objects.DeliveryRefundDetailsBarcode
import com.galnodex.datamobile.trade.forms.common.DocActivityChoiceArtForRefund

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The adapter also acts as a CoroutineScope, with the context defined below.
 */
class AdapterDeliveryRefundScanMarkedItems(internal var mActivity: DocActivityChoiceArtForRefund) : DMBaseRVAdapter<AdapterDeliveryRefundScanMarkedItems.ScanRefundMarkedViewHolder, DeliveryRefundDetailsBarcode>(),
    CoroutineScope {

    private var onListItemShowMenuListener: OnListItemShowMenu? = null
    fun setOnListItemShowMenuListener(listener: OnListItemShowMenu?) { onListItemShowMenuListener = listener }
    /**
     * Coroutines started in this scope run on the Android main thread, and the SupervisorJob keeps
     * one failing child from cancelling the others.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()
    /**
     * Backing list read by onBindViewHolder and getItemCount. updateList refills it in place
     * rather than replacing the reference.
     */
    var mItems: MutableList<DeliveryRefundDetailsBarcode> = ArrayList()


    /**
     * Removes the RecyclerView's current child views, copies newList into mItems, then signals a
     * full data change so every visible row is rebound. An empty newList leaves the list empty.
     */
    override fun updateList(recyclerView: RecyclerView, newList: List<DeliveryRefundDetailsBarcode>) {
        recyclerView.removeAllViews()
        mItems.clear()
        mItems.addAll(newList)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScanRefundMarkedViewHolder {
        val view = LayoutInflater.from(mActivity)
            .inflate(R.layout.adapter_delivery_scan_marked_items, parent, false)
        return ScanRefundMarkedViewHolder(view)
    }

    override fun onBindViewHolder(holder: ScanRefundMarkedViewHolder, position: Int) {
        val item = mItems[position]

        // Marked barcodes are shown as GTIN and serial number, others as the raw barcode
        val marking: Marking? = MarkingLocator.getMarkingInstanceByBarcode(item.barcodeFull.toString())
        if (marking != null) {
            // Kiz is built from the parsed parts of the barcode, and its gtin and sn fill the two
            // lines of the row text.
            val kiz = Kiz(marking.parseBarcode())
            holder.tvAdapterMarkedItemName.text =
                "GTIN: ${kiz.gtin}\nSN: ${kiz.sn}"
        } else {
            holder.tvAdapterMarkedItemName.text = item.barcodeFull.toString()
        }

        // The position is the one captured at this bind. updateList's notifyDataSetChanged rebinds
        // rows, so the captured value follows list replacement. With no listener set, taps on the
        // menu button do nothing.
        holder.ibAdapterOrderItemMenu.setOnClickListener { view ->
            if (onListItemShowMenuListener != null){
                onListItemShowMenuListener!!.onItemShowMenu(view, position)
            }
        }
    }

    override fun getItemCount(): Int {
        return mItems.size
    }

    /**
     * Holds the row's name text and menu button. Passing this adapter to DMBaseVH and registering
     * the holder as the row's click listener hands row taps to the base class.
     */
    inner class ScanRefundMarkedViewHolder(itemView: View) : DMBaseVH(itemView, this@AdapterDeliveryRefundScanMarkedItems) {
        internal var tvAdapterMarkedItemName: TextView = itemView.findViewById(R.id.tvAdapterMarkedItemName) as TextView
        internal var ibAdapterOrderItemMenu: ImageButton = itemView.findViewById(R.id.ibAdapterOrderItemMenu) as ImageButton

        init {
            itemView.setOnClickListener(this)
        }
    }

}
