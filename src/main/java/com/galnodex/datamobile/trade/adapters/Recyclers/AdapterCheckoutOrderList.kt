/*
 * Shows order lines in a RecyclerView, one row per OrderDetail, using the shared checkout-item
 * layout. Each row shows the article name, then the formatted price, " * " and the formatted
 * quantity, with no sale or discount applied. updateList replaces the list contents in place and
 * redraws all rows.
 */
package com.galnodex.datamobile.trade.adapters.Recyclers

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.elements.DMBaseFragmentActivity
import com.galnodex.datamobile.trade.common.elements.DMBaseRVAdapter
import com.galnodex.datamobile.trade.common.elements.DMBaseVH
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.OrderDetail

class AdapterCheckoutOrderList constructor(
    internal var mActivity: DMBaseFragmentActivity,
    internal var mOrderDetails: MutableList<OrderDetail>
) : DMBaseRVAdapter<AdapterCheckoutOrderList.OrderItemsViewHolder, OrderDetail>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderItemsViewHolder {
        val view = LayoutInflater.from(mActivity).inflate(R.layout.adapter_list_checkout_items, parent, false)
        return OrderItemsViewHolder(view)
    }

    override fun onBindViewHolder(holder: OrderItemsViewHolder, position: Int) {

        val orderDetail = mOrderDetails[position]
        // Destructuring is positional. The fourth, fifth and sixth components of OrderDetail are
        // taken as artChar, qty and price, so reordering OrderDetail's properties changes what
        // this row shows.
        val (_, _, _, artChar, qty, price) = orderDetail

        // The !! throws a NullPointerException when the article name is null.
        holder.tvAdapterChecoutListName.text = "${artChar.name!!}"

        holder.tvAdapterChecoutListPriceAndCount.text =
            (Utils.formatDouble(price))
                .plus(" * ")
                .plus(Utils.formatDouble(qty))
    }

    override fun getItemCount(): Int = mOrderDetails.size

    /**
     * The list is cleared and refilled in place rather than swapped for newList.
     * notifyDataSetChanged then rebinds every row.
     */
    override fun updateList(recyclerView: RecyclerView, newList: MutableList<OrderDetail>) {
        recyclerView.removeAllViews()
        mOrderDetails.clear()
        mOrderDetails.addAll(newList)
        notifyDataSetChanged()
    }

    inner class OrderItemsViewHolder(itemView: View) :
        DMBaseVH(itemView, this@AdapterCheckoutOrderList) {

        var tvAdapterChecoutListName: TextView =
            itemView.findViewById(R.id.tvAdapterChecoutListName) as TextView
        var tvAdapterChecoutListPriceAndCount: TextView =
            itemView.findViewById(R.id.tvAdapterChecoutListPriceAndCount) as TextView

        init {
            itemView.setOnClickListener(this)
        }
    }
}
