/*
 * Backs a RecyclerView list of delivery refunds shown inside a DMBaseFragment. Each row shows the
 * refund number, the refund date and the number of the delivery it is based on. Each value is
 * inserted into a format string taken from resources. updateList refills the list given to the
 * constructor in place and rebinds every row, while row taps go to the DMBaseVH base class.
 */
package com.galnodex.datamobile.trade.adapters.Recyclers

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.elements.DMBaseRVAdapter
import com.galnodex.datamobile.trade.common.elements.DMBaseVH
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund

/**
 * mDeliveryRefunds is the caller's own list, not a copy, so updateList's clear and addAll also
 * change it for anyone else holding that reference.
 */
class AdapterDeliveryRefunds(internal var mFragment: DMBaseFragment,
                             internal var mDeliveryRefunds: MutableList<DeliveryRefund>)
    : DMBaseRVAdapter<AdapterDeliveryRefunds.DeliveryViewHolder, DeliveryRefund>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeliveryViewHolder {
        // Layout inflation uses the fragment's parentActivity as the context.
        val view = LayoutInflater.from(mFragment.parentActivity).inflate(R.layout.adapter_list_delivery_refunds, parent, false)
        return DeliveryViewHolder(view)
    }

    override fun onBindViewHolder(holder: DeliveryViewHolder, position: Int) {
        val deliveryRefund = mDeliveryRefunds[position]

        // Each value becomes text by concatenation with an empty string. The !! operators throw
        // NullPointerException if number, date, delivery or the delivery's number is null, so
        // every bound refund must have all four set.
        holder.tvAdapterDeliveryRefundsNumber.text =
            String.format(Utils.getResourcesString(R.string.delivery_row_refund_number), "" + deliveryRefund.number!!)
        holder.tvAdapterDeliveryRefundsDate.text =
            String.format(Utils.getResourcesString(R.string.delivery_row_refund_date), "" + deliveryRefund.date!!)
        holder.tvAdapterDeliveryRefundsBasedDelivery.text =
            String.format(Utils.getResourcesString(R.string.delivery_row_refund_based_delivery), "" + deliveryRefund.delivery!!.number!!)
    }

    override fun getItemCount(): Int {
        return mDeliveryRefunds.size
    }

    /**
     * Clears the RecyclerView's child views, then replaces the list contents and signals a full
     * change so all visible rows rebind. An empty newList leaves an empty list.
     */
    override fun updateList(recyclerView: RecyclerView, newList: List<DeliveryRefund>) {
        recyclerView.removeAllViews()
        mDeliveryRefunds.clear()
        mDeliveryRefunds.addAll(newList)
        notifyDataSetChanged()
    }

    inner class DeliveryViewHolder(itemView: View) : DMBaseVH(itemView, this@AdapterDeliveryRefunds) {
        internal var tvAdapterDeliveryRefundsNumber: TextView = itemView.findViewById(R.id.tvAdapterDeliveryRefundsNumber) as TextView
        internal var tvAdapterDeliveryRefundsDate: TextView = itemView.findViewById(R.id.tvAdapterDeliveryRefundsDate) as TextView
        internal var tvAdapterDeliveryRefundsBasedDelivery: TextView = itemView.findViewById(R.id.tvAdapterDeliveryRefundsBasedDelivery) as TextView

        /**
         * Registers the holder itself as the row's click listener, so row taps are handled in
         * DMBaseVH.
         */
        init {
            itemView.setOnClickListener(this)
        }
    }
}
