/*
 * Shows shop names in a RecyclerView, one line per row, from adapter_list_shops inflated with the
 * fragment's parent activity. Binding and item count read mShops by position. updateList refills
 * that same list in place and then requests a full rebind.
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
import com.galnodex.datamobile.trade.common.objects.Shop

class AdapterShops(internal var mFragment: DMBaseFragment, private var mShops: MutableList<Shop>) : DMBaseRVAdapter<AdapterShops.ShopsViewHolder, Shop>() {

  inner class ShopsViewHolder(itemView: View) : DMBaseVH(itemView, this@AdapterShops) {
    internal var tvAdapterShopsName: TextView = itemView.findViewById<View>(R.id.tvAdapterShopsName) as TextView
    init {
      // The holder becomes the row's click listener, so taps reach DMBaseVH's click handling
      // together with this adapter.
      itemView.setOnClickListener(this)
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShopsViewHolder {
    val view = LayoutInflater.from(mFragment.parentActivity).inflate(R.layout.adapter_list_shops, parent, false)
    return ShopsViewHolder(view)
  }

  override fun onBindViewHolder(holder: ShopsViewHolder, position: Int) {
    // A shop whose name is null makes the !! throw during binding, so every shop passed in needs a
    // name.
    holder.tvAdapterShopsName.text = "" + mShops[position].name!!
  }

  override fun getItemCount(): Int {
    return mShops.size
  }

  /**
   * Drops the RecyclerView's child views, swaps mShops's contents for those of newList, and
   * rebinds all rows; an empty newList shows nothing.
   */
  override fun updateList(recyclerView: RecyclerView, newList: List<Shop>) {
    recyclerView.removeAllViews()
    mShops.clear()
    mShops.addAll(newList)
    notifyDataSetChanged()
  }
}
