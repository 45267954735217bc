/*
 * Lists delivery prepayments in a RecyclerView, one row per item, showing its value followed by
 * the currency string. The adapter keeps the list it was given and reads rows from it by position.
 * updateList clears that list in place, refills it from the new items and redraws every row.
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
import com.galnodex.datamobile.trade.common.objects.DeliveryPrepayment

class AdapterDeliveryPrepayment(mFragment: DMBaseFragment, mDeliveryPrepayments: ArrayList<DeliveryPrepayment>) : DMBaseRVAdapter<AdapterDeliveryPrepayment.DeliveryPrepaymentsViewHolder, DeliveryPrepayment>() {

    private var mDeliveryPrepayments = mDeliveryPrepayments
    internal var mFragment = mFragment

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeliveryPrepaymentsViewHolder {
        val view = LayoutInflater.from(mFragment.getParentActivity()).inflate(R.layout.adapter_list_delivery_prepayment, parent, false)
        return DeliveryPrepaymentsViewHolder(view)
    }

    override fun onBindViewHolder(holder: DeliveryPrepaymentsViewHolder, position: Int) {
        // Builds the row text from the number formatted by Utils.formatDouble, then a space, then
        // the currency string resource.
        holder.tvAdapterDeliveryPrepaymentSum.text = Utils.formatDouble(mDeliveryPrepayments[position].value) + " " + Utils.getResourcesString(R.string.res_rub)
    }

    override fun getItemCount(): Int {
        return mDeliveryPrepayments.size
    }

    /**
     * Removing the child views and calling notifyDataSetChanged makes every row be built again
     * from the refilled list.
     */
    override fun updateList(recyclerView: RecyclerView, newList: List<DeliveryPrepayment>) {
        recyclerView.removeAllViews()
        // Clearing changes the caller's own list too, because it is the same instance that was
        // passed to the constructor.
        this.mDeliveryPrepayments.clear()
        this.mDeliveryPrepayments.addAll(newList)
        notifyDataSetChanged()
    }

    inner class DeliveryPrepaymentsViewHolder(itemView: View) : DMBaseVH(itemView, this@AdapterDeliveryPrepayment) {
        var tvAdapterDeliveryPrepaymentSum: TextView

        init {
            tvAdapterDeliveryPrepaymentSum = itemView.findViewById(R.id.tvAdapterDeliveryPrepaymentSum) as TextView
            // Row clicks are handled by the holder itself through DMBaseVH.
            itemView.setOnClickListener(this)
        }
    }
}
