/*
 * Shows order refund lines in a RecyclerView, one row per OrderRefundDetail, using the same
 * checkout-item layout as the other checkout lists. onBindViewHolder takes the sale sum off the
 * price before formatting it with the quantity, and it checks no sale-type setting. updateList
 * swaps the list contents in place and redraws.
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
import com.galnodex.datamobile.trade.common.objects.OrderRefundDetail

class AdapterCheckoutOrderRefundList constructor(
    internal var mActivity: DMBaseFragmentActivity,
    internal var mOrderRefundItems: MutableList<OrderRefundDetail>
) : DMBaseRVAdapter<AdapterCheckoutOrderRefundList.OrderItemsViewHolder, OrderRefundDetail>() {

    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): OrderItemsViewHolder {
        val view = LayoutInflater.from(mActivity).inflate(R.layout.adapter_list_checkout_items, parent, false)
        return OrderItemsViewHolder(view)
    }

    override fun onBindViewHolder(holder: OrderItemsViewHolder, position: Int) {

        val orderDetailRef = mOrderRefundItems[position]
        // Destructuring is positional. Components five to eight of OrderRefundDetail must be
        // artChar, qty, price and sumOfSale, in that order.
        val (_, _, _, _, artChar, qty, price, sumOfSale) = orderDetailRef
        // The sale sum is taken off the price. For example, 120 - 20 gives 100, shown before " * "
        // and the quantity.
        val finalPrice = price - sumOfSale

        // The !! throws a NullPointerException when the article name is null.
        holder.tvAdapterChecoutListName.text = "${artChar.name!!}"
        holder.tvAdapterChecoutListPriceAndCount.text =
            (Utils.formatDouble(finalPrice)).plus(" * ")
                .plus(Utils.formatDouble(qty))
    }

    override fun getItemCount(): Int = mOrderRefundItems.size

    /**
     * Clearing before addAll leaves only newList's items in the list. notifyDataSetChanged then
     * tells the RecyclerView that every row may have changed.
     */
    override fun updateList(recyclerView: RecyclerView, newList: MutableList<OrderRefundDetail>) {
        recyclerView.removeAllViews()
        mOrderRefundItems.clear()
        mOrderRefundItems.addAll(newList)
        notifyDataSetChanged()
    }

    inner class OrderItemsViewHolder(itemView: View) :
        DMBaseVH(itemView, this@AdapterCheckoutOrderRefundList) {

        var tvAdapterChecoutListName: TextView =
            itemView.findViewById(R.id.tvAdapterChecoutListName) as TextView
        var tvAdapterChecoutListPriceAndCount: TextView =
            itemView.findViewById(R.id.tvAdapterChecoutListPriceAndCount) as TextView

        init {
            // The holder registers itself as the row's click listener. It defines no onClick of
            // its own, so clicks are handled by what it inherits from DMBaseVH.
            itemView.setOnClickListener(this)
        }
    }
}
