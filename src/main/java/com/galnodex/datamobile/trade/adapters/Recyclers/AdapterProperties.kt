/*
 * Shows property names in a RecyclerView, one text line per row from adapter_list_properties,
 * inflated with the fragment's parent activity. The three RecyclerView callbacks read mProperties
 * by position. updateList replaces that list's contents in place and triggers a full rebind.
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
import com.galnodex.datamobile.trade.common.objects.Property

class AdapterProperties(
        internal var mFragment: DMBaseFragment,
        private var mProperties: MutableList<Property>):

        DMBaseRVAdapter<AdapterProperties.PropertiesViewHolder, Property>() {

    inner class PropertiesViewHolder(itemView: View) : DMBaseVH(itemView, this@AdapterProperties) {
        internal  var tvAdapterPropertiesName: TextView = itemView.findViewById<View>(R.id.tvAdapterPropertiesName) as TextView

        init {
            // Passing the holder as listener sends each row tap to DMBaseVH's click handling, with
            // this adapter given at construction.
            itemView.setOnClickListener(this)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PropertiesViewHolder {
        val view = LayoutInflater.from(mFragment.parentActivity).inflate(R.layout.adapter_list_properties, parent, false)
        return PropertiesViewHolder(view)
    }

    override fun onBindViewHolder(holder: PropertiesViewHolder, position: Int) {
        // A property with a null name makes the !! throw while binding; any other name is shown as
        // its string form.
        holder.tvAdapterPropertiesName.text = "" + mProperties[position].name!!
    }

    override fun getItemCount(): Int {
        return mProperties.size
    }

    /**
     * Clearing and refilling keeps mProperties as the same object, so getItemCount reports
     * newList's size as soon as the rebind is requested.
     */
    override fun updateList(recyclerView: RecyclerView, newList: List<Property>) {
        recyclerView.removeAllViews()
        mProperties.clear()
        mProperties.addAll(newList)
        notifyDataSetChanged()
    }
}
