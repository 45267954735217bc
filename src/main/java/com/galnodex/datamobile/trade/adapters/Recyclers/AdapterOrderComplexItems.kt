/*
 * Lists the complex detail lines of one order detail in a RecyclerView, where each row shows an
 * item name, a quantity and a menu button. Binding reads the OrderComplexDetail at the row's
 * position. A menu click is forwarded to the optional onListItemShowMenuListener together with the
 * button, the shared OrderDetail and the position. updateList clears the backing list, which is
 * the caller's own list object, then refills it and redraws everything.
 */
package com.galnodex.datamobile.trade.adapters.Recyclers

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.elements.DMBaseRVAdapter
import com.galnodex.datamobile.trade.common.elements.DMBaseVH
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnListComplexItemShowMenu
import com.galnodex.datamobile.trade.common.objects.OrderComplexDetail
import com.galnodex.datamobile.trade.common.objects.OrderDetail

class AdapterOrderComplexItems(
    var context: Context,
    var orderDetail: OrderDetail,
    private val details: MutableList<OrderComplexDetail>
) : DMBaseRVAdapter<AdapterOrderComplexItems.DocItemsViewHolder, OrderComplexDetail>() {
    /**
     * Null by default, in which case menu clicks do nothing.
     */
    var onListItemShowMenuListener: OnListComplexItemShowMenu? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocItemsViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_order_complex_items, parent, false)
        return DocItemsViewHolder(view)
    }


    override fun onBindViewHolder(holder: DocItemsViewHolder, position: Int) {
        try {
            val currentItem = details[position]
            // Falls back to an empty name when complexArtChar, its artChar or the name is null.
            holder.tvAdapterOrderComplexItemName.text = "${currentItem.complexArtChar?.artChar?.name ?: ""}"
            // The quantity is formatted by Utils.formatFloat and shown after an asterisk and a
            // space.
            holder.tvAdapterOrderComplexItemQty.text = "* ${Utils.formatFloat(currentItem.qty)}"
            holder.ibAdapterOrderComplexItemMenu.setOnClickListener {
                // Every row passes the same orderDetail, so only the position tells the listener
                // which complex detail was tapped.
                onListItemShowMenuListener?.onItemShowMenu(
                    holder.ibAdapterOrderComplexItemMenu,
                    orderDetail,
                    position
                )
            }
        } catch (e: java.lang.Exception) {
            // Errors while binding are only printed, so any text set before the failure stays on
            // the row.
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return details.size
    }

    override fun updateList(recyclerView: RecyclerView, newList: List<OrderComplexDetail>?) {
        recyclerView.removeAllViews()
        details.clear()
        // A null list leaves the adapter empty.
        newList?.let { details.addAll(it) }
        notifyDataSetChanged()
    }

    inner class DocItemsViewHolder(itemView: View) : DMBaseVH(itemView, this@AdapterOrderComplexItems) {
        var tvAdapterOrderComplexItemName: TextView
        var tvAdapterOrderComplexItemQty: TextView
        var ibAdapterOrderComplexItemMenu: ImageButton

        /**
         * No click listener is registered on the row itself; only the menu button set in
         * onBindViewHolder reacts to taps.
         */
        init {
            tvAdapterOrderComplexItemName =
                view.findViewById(R.id.tvAdapterOrderComplexItemName)
            tvAdapterOrderComplexItemQty =
                view.findViewById(R.id.tvAdapterOrderComplexItemQty)
            ibAdapterOrderComplexItemMenu =
                view.findViewById(R.id.ibAdapterOrderComplexItemMenu)
        }
    }
}
