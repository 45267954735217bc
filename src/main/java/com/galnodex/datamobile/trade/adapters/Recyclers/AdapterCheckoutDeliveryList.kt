/*
 * Shows the items of a checkout delivery, one row per item, with the item name and a "price *
 * quantity" line. Which price appears depends on the global Settings.TYPE_OF_SALE, read again on
 * every bind. In AMOUNT mode the row shows the price minus the sale amount. In PERCENT mode it
 * shows priceWithDiscount. In any other mode the line is left empty. updateList replaces the
 * contents of the list given to the constructor.
 */
package com.galnodex.datamobile.trade.adapters.Recyclers

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.elements.DMBaseFragmentActivity
import com.galnodex.datamobile.trade.common.elements.DMBaseRVAdapter
import com.galnodex.datamobile.trade.common.elements.DMBaseVH
import com.galnodex.datamobile.trade.common.helpers.Enums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryDetail

class AdapterCheckoutDeliveryList(
        internal var mActivity: DMBaseFragmentActivity,
        private var mDeliveryItems: MutableList<DeliveryDetail>
) : DMBaseRVAdapter<AdapterCheckoutDeliveryList.DeliveryItemsViewHolder, DeliveryDetail>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeliveryItemsViewHolder {

        val rootView = LayoutInflater
                .from(mActivity)
                .inflate(R.layout.adapter_list_checkout_items, parent, false)

        return DeliveryItemsViewHolder(rootView)
    }

    override fun onBindViewHolder(holder: DeliveryItemsViewHolder, position: Int) {
        val deliveryItem = mDeliveryItems[position]

        // Used only in AMOUNT mode. For example, price 120 and sumOfSale 20 give 100, so with qty
        // 3 the row shows the formatted 100 and 3 joined by " * ".
        val pointPrice = deliveryItem.price - deliveryItem.sumOfSale

        // The !! throws a NullPointerException when the name is null, so every item must carry a
        // named artChar.
        holder.tvAdapterCheckoutListName.text = "" + deliveryItem.artChar.name!!

        // Starts empty so that a mode other than AMOUNT or PERCENT writes a blank line. This also
        // clears any text left from a recycled row.
        var priceAndCount = ""
        if (Settings.TYPE_OF_SALE == Enums.TypeOfSale.AMOUNT)
            priceAndCount = Utils.formatDouble(pointPrice) + " * " + Utils.formatDouble(deliveryItem.qty)
        else if (Settings.TYPE_OF_SALE == Enums.TypeOfSale.PERCENT)
            priceAndCount = "${Utils.formatDouble(deliveryItem.priceWithDiscount)} * ${Utils.formatDouble(deliveryItem.qty)}"

        holder.tvAdapterCheckoutListPriceAndCount.text = priceAndCount
    }

    override fun getItemCount(): Int {
        return mDeliveryItems.size
    }

    override fun updateList(recyclerView: RecyclerView, newList: List<DeliveryDetail>) {
        // The shared list is cleared and refilled, and then every row is redrawn with
        // notifyDataSetChanged.
        recyclerView.removeAllViews()
        mDeliveryItems.clear()
        mDeliveryItems.addAll(newList)
        notifyDataSetChanged()
    }

    inner class DeliveryItemsViewHolder(itemView: View) : DMBaseVH(itemView, this@AdapterCheckoutDeliveryList) {

        var tvAdapterCheckoutListName: TextView = itemView.findViewById(R.id.tvAdapterChecoutListName) as TextView
        var tvAdapterCheckoutListPriceAndCount: TextView = itemView.findViewById(R.id.tvAdapterChecoutListPriceAndCount) as TextView

        init {
            // Whole-row taps go to DMBaseVH's click handling. The holder passes itself as the
            // listener.
            itemView.setOnClickListener(this)
        }
    }

}
