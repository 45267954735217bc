/*
 * Shows partners in a RecyclerView, one row per partner with its name and, when present, a second
 * line of information. onCreateViewHolder inflates adapter_list_partners using the fragment's
 * parent activity as context. onBindViewHolder fills a row from mPartners at the given position,
 * and getItemCount reports that list's size. updateList refills the same mPartners object instead
 * of replacing it, then asks for a full rebind, so all three callbacks read the new contents at
 * once.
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
import com.galnodex.datamobile.trade.common.objects.Partner

class AdapterPartners(internal var mFragment: DMBaseFragment, internal var mPartners: MutableList<Partner>) :

        DMBaseRVAdapter<AdapterPartners.PartnersViewHolder, Partner>() {

    /**
     * Each holder sets itself as its row's click listener; the click handling comes from DMBaseVH,
     * which also receives this adapter.
     */
    inner class PartnersViewHolder(itemView: View) : DMBaseVH(itemView, this@AdapterPartners) {
        var tvAdapterPartnersName: TextView = itemView.findViewById(R.id.tvAdapterPartnersName)
        var tvAdapterPartnersInformation: TextView = itemView.findViewById(R.id.tvAdapterPartnersInformation)

        init {
            itemView.setOnClickListener(this)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PartnersViewHolder {
        val view = LayoutInflater.from(mFragment.parentActivity).inflate(R.layout.adapter_list_partners, parent, false)
        return PartnersViewHolder(view)
    }

    override fun onBindViewHolder(holder: PartnersViewHolder, position: Int) {
        holder.tvAdapterPartnersName.text = mPartners[position].name

        // The else branch is needed because holders are reused: a row that showed information for
        // an earlier partner would keep it VISIBLE. GONE rather than INVISIBLE means the empty
        // line takes no space.
        if (!Utils.nullOrEmpty(mPartners[position].information)){
            holder.tvAdapterPartnersInformation.text = mPartners[position].information
            holder.tvAdapterPartnersInformation.visibility = View.VISIBLE
        }else{
            holder.tvAdapterPartnersInformation.visibility = View.GONE

        }
    }
    override fun getItemCount(): Int {
        return mPartners.size
    }

    /**
     * Removes the RecyclerView's current child views, swaps the list contents, then rebinds every
     * row; an empty newList leaves zero rows.
     */
    override fun updateList(recyclerView: RecyclerView, newList: List<Partner>) {
        recyclerView.removeAllViews()
        mPartners.clear()
        mPartners.addAll(newList)
        notifyDataSetChanged()
    }
}
