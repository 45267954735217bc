/*
 * Shows the marked barcodes scanned for a seller order as RecyclerView rows built from the
 * OrderDetailsBarcode entries in mItems. Binding asks MarkingLocator for a marking handler by the
 * full barcode string. On a match the parsed code is wrapped in Kiz and the row shows GTIN and SN
 * on two lines, and otherwise the bare barcode. The row's menu button reports its view and
 * position to an OnListItemShowMenu listener, and updateList replaces all items and redraws at
 * once.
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
import com.galnodex.datamobile.trade.common.objects.OrderDetailsBarcode
import com.galnodex.datamobile.trade.forms.seller.ActivitySellerOrder
import com.galnodex.datamobile.trade.interactors.seller.FragmentOrderScanMarkedDetailsInteractor

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class AdapterOrderScanMarkedItems : DMBaseRVAdapter<AdapterOrderScanMarkedItems.ScanMarkedViewHolder, OrderDetailsBarcode>, CoroutineScope {
    /**
     * Coroutine scope on the main dispatcher; its SupervisorJob keeps failures of child coroutines
     * isolated from each other.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    internal var mActivity: ActivitySellerOrder
    val interactor = FragmentOrderScanMarkedDetailsInteractor()

    /**
     * Read by getItemCount and onBindViewHolder; kept as one instance that updateList clears and
     * refills.
     */
    var mItems: MutableList<OrderDetailsBarcode> = arrayListOf()

    private var onListItemShowMenuListener: OnListItemShowMenu? = null
    fun setOnListItemShowMenuListener(listener: OnListItemShowMenu?) { onListItemShowMenuListener = listener }

    inner class ScanMarkedViewHolder
        internal constructor(itemView: View) : DMBaseVH(itemView, this@AdapterOrderScanMarkedItems) {
        internal var tvAdapterMarkedItemName: TextView = itemView.findViewById(R.id.tvAdapterMarkedItemName)
        internal var ibAdapterOrderItemMenu: ImageButton = itemView.findViewById(R.id.ibAdapterOrderItemMenu)

        init {
            // The holder registers itself as the click listener for the whole row.
            itemView.setOnClickListener(this)
        }
    }

    internal constructor(activity: ActivitySellerOrder) : super() {
        this.mActivity = activity
    }

    // Создание
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScanMarkedViewHolder {
        val view = LayoutInflater.from(mActivity).inflate(R.layout.adapter_delivery_scan_marked_items, parent, false)
        return ScanMarkedViewHolder(view)
    }

    // Заполнение
    override fun onBindViewHolder(holder: ScanMarkedViewHolder, position: Int) {
        val orderDetailsBarcode = mItems[position]
        val barcode = MarkingLocator.getMarkingInstanceByBarcode(orderDetailsBarcode.barcodeFull.toString())
        if (barcode != null) {
            val gs1 = Kiz(barcode.parseBarcode())
            // For example, a parsed GTIN g and serial s give the two-line text "GTIN: g" followed
            // by "SN: s".
            holder.tvAdapterMarkedItemName.text = "GTIN: " + gs1.gtin + "\nSN: " + gs1.sn
        } else {
            holder.tvAdapterMarkedItemName.text = orderDetailsBarcode.barcodeFull.toString()
        }
        // Replaced on every bind because recycled holders keep old listeners; a null listener
        // makes taps do nothing.
        holder.ibAdapterOrderItemMenu.setOnClickListener{ view ->
            onListItemShowMenuListener?.onItemShowMenu(view, position)
        }
    }

    override fun getItemCount(): Int {
        return mItems.size
    }

    override fun updateList(recyclerView: RecyclerView, newList: List<OrderDetailsBarcode>) {
        // Clearing comes before copying, so passing mItems as newList would leave the adapter
        // empty.
        recyclerView.removeAllViews()
        mItems.clear()
        mItems.addAll(newList)
        notifyDataSetChanged()
    }
}
