/*
 * Lists delivery cancel reasons in a RecyclerView and shows each item's value as the row text.
 * Rows are read by position from the list passed in at construction. updateList replaces that
 * list's contents in place and redraws every row.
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
import com.galnodex.datamobile.trade.common.objects.DeliveryReasonCancel

class AdapterDeliveryReasonsCancel(mFragment: DMBaseFragment, mProperties: ArrayList<DeliveryReasonCancel>) : DMBaseRVAdapter<AdapterDeliveryReasonsCancel.DeliveryReasonCancelViewHolder, DeliveryReasonCancel>() {

    private var mProperties = mProperties
    internal var mFragment = mFragment

    /**
     * Drops the old rows, refills the shared list from newList and asks for a full rebind.
     */
    override fun updateList(recyclerView: RecyclerView, newList: List<DeliveryReasonCancel>) {
        recyclerView.removeAllViews()
        this.mProperties.clear()
        this.mProperties.addAll(newList)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeliveryReasonCancelViewHolder {
        val view = LayoutInflater.from(mFragment.getParentActivity()).inflate(R.layout.adapter_list_delivery_reasons_cancel, parent, false)

        return DeliveryReasonCancelViewHolder(view)
    }

    override fun onBindViewHolder(holder: DeliveryReasonCancelViewHolder, position: Int) {
        // The value must not be null here, or the bind throws; concatenating with an empty string
        // turns it into text.
        holder.tvAdapterDeliveryReasonCancelCalue.text = "" + mProperties.get(position).value!!
    }

    override fun getItemCount(): Int {
        return mProperties.size
    }

    inner class DeliveryReasonCancelViewHolder(itemView: View) : DMBaseVH(itemView, this@AdapterDeliveryReasonsCancel) {
        internal var tvAdapterDeliveryReasonCancelCalue: TextView

        init {
            tvAdapterDeliveryReasonCancelCalue = itemView.findViewById(R.id.tvAdapterDeliveryReasonCancelCalue) as TextView
            // Clicks on a row go to the holder, which DMBaseVH sets up as the listener.
            itemView.setOnClickListener(this)
        }
    }
}
