/*
 * Lists document statuses in a RecyclerView, with one text row per status showing its value. Rows
 * are inflated with the fragment's parent activity as the context. updateList swaps in a whole new
 * list and redraws every row.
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
import com.galnodex.datamobile.trade.common.objects.DocStatus

/**
 * mDocStatuses is kept by reference, so updateList clears and refills the caller's list object as
 * well.
 */
class AdapterDocStatuses(internal var mFragment: DMBaseFragment, private val mDocStatuses: MutableList<DocStatus>) : DMBaseRVAdapter<AdapterDocStatuses.DocStatusesViewHolder, DocStatus>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocStatusesViewHolder {
        val view = LayoutInflater.from(mFragment.getParentActivity()).inflate(R.layout.adapter_list_statuses, parent, false)
        return DocStatusesViewHolder(view)
    }

    override fun onBindViewHolder(holder: DocStatusesViewHolder, position: Int) {
        // A status whose value is null throws here because of the !! assertion.
        holder.tvAdapterDocStatusesName.text = "" + mDocStatuses[position].value!!
    }

    override fun getItemCount(): Int {
        return mDocStatuses.size
    }

    override fun updateList(recyclerView: RecyclerView, newList: List<DocStatus>) {
        recyclerView.removeAllViews()
        mDocStatuses.clear()
        mDocStatuses.addAll(newList)
        notifyDataSetChanged()
    }

    inner class DocStatusesViewHolder(itemView: View) : DMBaseVH(itemView, this@AdapterDocStatuses) {
        var tvAdapterDocStatusesName: TextView

        init {
            tvAdapterDocStatusesName = itemView.findViewById<View>(R.id.tvAdapterStatusesName) as TextView
            // The row click goes to the holder itself, which DMBaseVH must make a
            // View.OnClickListener for this call to compile.
            itemView.setOnClickListener(this)
        }
    }
}
