/*
 * Lists payment statuses in a RecyclerView, with one text line per row showing the status value.
 * Rows are inflated from adapter_list_statuses with the fragment's parent activity as context.
 * They are bound by position from mPayStatuses and counted by that list's size. updateList clears
 * and refills mPayStatuses in place, keeping the same list object, then calls notifyDataSetChanged
 * so every visible row is bound again.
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
import com.galnodex.datamobile.trade.common.objects.PayStatus

/******************************************************************************************************************************
 *  Адаптер для списка статусов оплат
 ******************************************************************************************************************************/
class AdapterPayStatuses(internal var mFragment: DMBaseFragment, private var mPayStatuses: MutableList<PayStatus>) :
        DMBaseRVAdapter<AdapterPayStatuses.PayStatusViewHolder, PayStatus>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PayStatusViewHolder {
        val view = LayoutInflater.from(mFragment.parentActivity).inflate(R.layout.adapter_list_statuses, parent, false)
        return PayStatusViewHolder(view)
    }

    override fun onBindViewHolder(holder: PayStatusViewHolder, position: Int) {
        // Concatenating with "" gives the value's string form. The !! makes a null value throw
        // during binding, so every status passed in must carry a value.
        holder.tvAdapterPayStatussName.text = "" + mPayStatuses[position].value!!
    }

    override fun getItemCount(): Int {
        return mPayStatuses.size
    }

    /**
     * The child views are removed before the data swap, and notifyDataSetChanged runs only after
     * the refill, so rebinding reads the new list.
     */
    override fun updateList(recyclerView: RecyclerView, newList: List<PayStatus>) {
        recyclerView.removeAllViews()
        mPayStatuses.clear()
        mPayStatuses.addAll(newList)
        notifyDataSetChanged()
    }

// region PayStatusViewHolder
    inner class PayStatusViewHolder(itemView: View) : DMBaseVH(itemView, this@AdapterPayStatuses) {
        /**
         * The id looked up is tvAdapterStatusesName, so adapter_list_statuses must contain it.
         * Otherwise findViewById returns null and the cast to TextView throws when the holder is
         * created.
         */
        var tvAdapterPayStatussName: TextView = itemView.findViewById<View>(R.id.tvAdapterStatusesName) as TextView

        init {
            // Row clicks go to this holder, whose click handling comes from DMBaseVH along with
            // the adapter reference.
            itemView.setOnClickListener(this)
        }
    }
// endregion

}
