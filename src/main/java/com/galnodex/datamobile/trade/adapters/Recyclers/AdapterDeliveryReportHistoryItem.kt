/*
 * Shows a list of Report records as delivery history rows in a RecyclerView, each with a date,
 * counts of taken and finished documents, and prepayment, cash and card sums. updateList swaps the
 * contents of the shared mItems list and tells the RecyclerView to rebind. onCreateViewHolder
 * inflates a row layout, and onBindViewHolder fills it from the Report at that position. Each
 * holder looks up its TextViews once and sets itself as the row's click listener.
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
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnListItemShowMenu
import com.galnodex.datamobile.trade.common.objects.Report

/**
 * mItems is the caller's own list, not a copy, so updateList also changes the list the caller
 * passed in.
 */
class AdapterDeliveryReportHistoryItem(internal var mFragment: DMBaseFragment, internal var mItems: MutableList<Report>)
    : DMBaseRVAdapter<AdapterDeliveryReportHistoryItem.ItemsViewHolder, Report>() {

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var onListItemShowMenuListener: OnListItemShowMenu

    override fun updateList(recyclerView: RecyclerView, newList: List<Report>) {
        // Child views are cleared and the list is refilled before notifyDataSetChanged, so every
        // row is rebuilt from the new contents; an empty newList leaves zero rows.
        recyclerView.removeAllViews()
        mItems.clear()
        mItems.addAll(newList)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterDeliveryReportHistoryItem.ItemsViewHolder {
        val itemView = LayoutInflater.from(mFragment.parentActivity).inflate(R.layout.adapter_list_delivery_report_history_item, parent, false)

        return ItemsViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: AdapterDeliveryReportHistoryItem.ItemsViewHolder, position: Int) {
        try {
            // Destructuring works by component position, not by name: component2 goes to
            // qtyTakenDocs and component17 goes to date, so reordering Report's properties would
            // silently bind the wrong values.
            val (_, qtyTakenDocs, _, qtyFinishedDocs, sumOnCard, sumOnCash,
                _, _, prepaymentSum, _, _, _, _,
                _, _, _, date) = mItems[position]

            holder.tvDeliveryReportDate.text = date
            holder.tvDeliveryReportItemQtyTakenDocs.text = Utils.formatDouble(qtyTakenDocs)
            holder.tvDeliveryReportItemQtyFinishedDocs.text = Utils.formatDouble(qtyFinishedDocs)
            // The three money fields add a space and the res_rub string after the formatted
            // number.
            holder.tvDeliveryReportItemGettingPrepayment.text = Utils.formatDouble(prepaymentSum) + " " + Utils.getResourcesString(R.string.res_rub)
            holder.tvDeliveryReportItemGettingCash.text = Utils.formatDouble(sumOnCash) + " " + Utils.getResourcesString(R.string.res_rub)
            holder.tvDeliveryReportItemGettingCard.text = Utils.formatDouble(sumOnCard) + " " + Utils.getResourcesString(R.string.res_rub)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return mItems.size
    }

    inner class ItemsViewHolder(itemView: View) : DMBaseVH(itemView, this@AdapterDeliveryReportHistoryItem) {
        internal var tvDeliveryReportItemQtyTakenDocs: TextView
        internal var tvDeliveryReportItemQtyFinishedDocs: TextView
        internal var tvDeliveryReportItemGettingPrepayment: TextView
        internal var tvDeliveryReportItemGettingCash: TextView
        internal var tvDeliveryReportItemGettingCard: TextView
        internal var tvDeliveryReportDate: TextView

        init {
            tvDeliveryReportItemQtyTakenDocs = itemView.findViewById(R.id.tvDeliveryReportItemQtyTakenDocs) as TextView
            tvDeliveryReportItemQtyFinishedDocs = itemView.findViewById(R.id.tvDeliveryReportItemQtyFinishedDocs) as TextView
            tvDeliveryReportItemGettingPrepayment = itemView.findViewById(R.id.tvDeliveryReportItemGettingPrepayment) as TextView
            tvDeliveryReportItemGettingCash = itemView.findViewById(R.id.tvDeliveryReportItemGettingCash) as TextView
            tvDeliveryReportItemGettingCard = itemView.findViewById(R.id.tvDeliveryReportItemGettingCard) as TextView
            tvDeliveryReportDate = itemView.findViewById(R.id.tvDeliveryReportDate) as TextView


            // The holder itself is passed as the listener, so it must be a View.OnClickListener
            // through DMBaseVH.
            itemView.setOnClickListener(this)
        }
    }
}
