/*
 * Lists orders in a RecyclerView, showing each order's number through a string resource template
 * and its date as text. The list given to the constructor is used directly, so updateList clears
 * and refills that caller-owned list before notifying the adapter. Each row's menu button is
 * hidden for unloaded orders. Otherwise the button forwards its view and position to the
 * fragment's showListItemMenu.
 */
package com.galnodex.datamobile.trade.adapters.Recyclers

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.elements.DMBaseRVAdapter
import com.galnodex.datamobile.trade.common.elements.DMBaseVH
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.Order

class AdapterOrders(internal var mFragment: DMBaseFragment, private val mOrders: MutableList<Order>) : DMBaseRVAdapter<AdapterOrders.OrderViewHolder, Order>() {
    inner class OrderViewHolder
        internal constructor(itemView: View) : DMBaseVH(itemView, this@AdapterOrders) {
        internal var tvAdapterOrdersName: TextView
        internal var tvAdapterOrdersDate: TextView
        internal var imgbtnAdapterOrdersShowMenu : ImageView

        init {
            tvAdapterOrdersName = itemView.findViewById(R.id.tvAdapterOrdersName)
            tvAdapterOrdersDate = itemView.findViewById(R.id.tvAdapterOrdersDate)
            imgbtnAdapterOrdersShowMenu = itemView.findViewById(R.id.imgbtnAdapterOrdersShowMenu)

            itemView.setOnClickListener(this)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderViewHolder {
        // Inflated with the fragment's parent activity as context and not attached, since
        // RecyclerView adds the row itself.
        val view = LayoutInflater.from(mFragment.getParentActivity()).inflate(R.layout.adapter_list_orders, parent, false)
        return OrderViewHolder(view)
    }

    override fun onBindViewHolder(holder: OrderViewHolder, position: Int) {
        val order = mOrders[position]

        // order.number and order.date must be non-null here, or binding throws
        // NullPointerException; the number is turned into a string for the template's placeholder.
        holder.tvAdapterOrdersName.text = String.format(Utils.getResourcesString(R.string.res_toolbar_order_name), "" + order.number!!)
        holder.tvAdapterOrdersDate.text = "" + order.date!!
        // Unloaded orders get no menu button, so no menu can be opened for them.
        if (order.isUnloaded) {
            holder.imgbtnAdapterOrdersShowMenu.visibility = View.GONE
        } else {
            // Recycled holders may have the menu button hidden from an earlier item
            holder.imgbtnAdapterOrdersShowMenu.visibility = View.VISIBLE
        }
        holder.imgbtnAdapterOrdersShowMenu.setOnClickListener { view -> mFragment.showListItemMenu(view, position) }
    }

    override fun getItemCount(): Int {
        return mOrders.size
    }

    override fun updateList(recyclerView: RecyclerView, newList: List<Order>) {
        recyclerView.removeAllViews()
        // mOrders is the constructor's list, so this also changes the list the caller passed in.
        mOrders.clear()
        mOrders.addAll(newList)
        notifyDataSetChanged()
    }
}
