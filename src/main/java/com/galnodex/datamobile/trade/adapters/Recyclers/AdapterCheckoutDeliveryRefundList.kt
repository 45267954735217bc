/*
 * Shows delivery refund lines in a RecyclerView, one row per DeliveryRefundDetail, using the
 * shared checkout-item layout. onCreateViewHolder inflates a row. onBindViewHolder fills in the
 * article name and a price-times-quantity text, and the price it shows depends on the global sale
 * type. updateList refills the list and redraws every row.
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
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryRefundDetail

/**
 * The item list is held by reference, not copied, so updateList empties and refills the same list
 * object the caller passed in.
 */
class AdapterCheckoutDeliveryRefundList constructor(
    internal var mActivity: DMBaseFragmentActivity,
    private var mDeliveryRefundItems: MutableList<DeliveryRefundDetail>
) : DMBaseRVAdapter<AdapterCheckoutDeliveryRefundList.DeliveryItemsViewHolder, DeliveryRefundDetail>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeliveryItemsViewHolder {
        // attachToRoot is false because the RecyclerView adds the row view to itself.
        val view = LayoutInflater.from(mActivity).inflate(R.layout.adapter_list_checkout_items, parent, false)
        return DeliveryItemsViewHolder(view)
    }

    override fun onBindViewHolder(holder: DeliveryItemsViewHolder, position: Int) {

        val delivRefDetail = mDeliveryRefundItems[position]
        // With AMOUNT, the sale sum is taken off the price. For example, price 50, sumOfSale 5 and
        // qty 2 give formatDouble(45.0) + " * " + formatDouble(2.0). With PERCENT,
        // priceWithDiscount is shown unchanged. Any other sale type leaves the text empty.
        val finalPrice =
            if (Settings.TYPE_OF_SALE == Enums.TypeOfSale.AMOUNT)
                Utils.formatDouble(delivRefDetail.price - delivRefDetail.sumOfSale)
                    .plus(" * ")
                    .plus(Utils.formatDouble(delivRefDetail.qty))
            else if (Settings.TYPE_OF_SALE == Enums.TypeOfSale.PERCENT)
                Utils.formatDouble(delivRefDetail.priceWithDiscount)
                    .plus(" * ")
                    .plus(Utils.formatDouble(delivRefDetail.qty))
            else ""

        // The !! throws a NullPointerException when the article name is null.
        holder.tvAdapterChecoutListName.text = "${delivRefDetail.artChar.name!!}"
        holder.tvAdapterChecoutListPriceAndCount.text = finalPrice
    }

    override fun getItemCount(): Int = mDeliveryRefundItems.size

    override fun updateList(recyclerView: RecyclerView, newList: MutableList<DeliveryRefundDetail>) {
        // Clearing comes before adding so the list ends up holding only newList's items.
        // notifyDataSetChanged then rebinds every row.
        recyclerView.removeAllViews()
        mDeliveryRefundItems.clear()
        mDeliveryRefundItems.addAll(newList)
        notifyDataSetChanged()
    }

    inner class DeliveryItemsViewHolder(itemView: View) :
        DMBaseVH(itemView, this@AdapterCheckoutDeliveryRefundList) {

        var tvAdapterChecoutListName: TextView =
            itemView.findViewById(R.id.tvAdapterChecoutListName) as TextView
        var tvAdapterChecoutListPriceAndCount: TextView =
            itemView.findViewById(R.id.tvAdapterChecoutListPriceAndCount) as TextView

        init {
            itemView.setOnClickListener(this)
        }
    }
}
