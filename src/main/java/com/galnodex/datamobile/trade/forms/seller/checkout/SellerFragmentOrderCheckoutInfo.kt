/*
 * Shows a read-only summary page for the seller's order inside the checkout flow: the ordered
 * items in a vertical list, then the order's date, email, number, payment type, notification phone
 * and sum to pay. Every value is read from the hosting ActivitySellerOrder. Its order and
 * orderDetails must already be set before the view is created, because several reads use !! and
 * throw when they are null. Nothing on the page needs input, so Next is enabled as soon as the
 * page is filled.
 */
package com.galnodex.datamobile.trade.forms.seller.checkout

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterCheckoutOrderList
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.Order
import com.galnodex.datamobile.trade.forms.common.BaseCheckoutFragment
import com.galnodex.datamobile.trade.forms.seller.ActivitySellerOrder

class SellerFragmentOrderCheckoutInfo :
        BaseCheckoutFragment<ActivitySellerOrder, Order>() {

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The base fragment inflates the layout whose id is passed here.
        return super.onCreateView(inflater, container,
                R.layout.seller_fragment_checkout_page_info)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setToolbarOnMenuItemClickListener { menuItem: MenuItem -> onToolbarMenuItemClick(menuItem) }

        val linearLayoutManager = LinearLayoutManager(parentActivity, LinearLayoutManager.VERTICAL, false)
        // The list scrolls vertically and is not reversed.
        requireView().findViewById<RecyclerView>(R.id.rvOrderCheckoutItems).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.rvOrderCheckoutItems).adapter =
                AdapterCheckoutOrderList(activity,
                        activity.orderDetails!!)

        requireView().findViewById<TextView>(R.id.tvOrderCheckoutDate).text = Utils.stringToNewDateFormatString(activity.order?.date)
        requireView().findViewById<TextView>(R.id.tvOrderCheckoutEmail).text = activity.order?.email
        requireView().findViewById<TextView>(R.id.tvOrderCheckoutNumber).text = getString(R.string.res_toolbar_order_name, activity.order?.number)
        // typePay is first mapped to its seller variant and then turned into a display title for
        // the current context.
        requireView().findViewById<TextView>(R.id.tvOrderCheckoutTypePay).text = DMEnums.TypePay
                .toTypeSeller(activity.order!!.typePay!!).toTitleString(context)
        requireView().findViewById<TextView>(R.id.tvOrderCheckoutPhoneNumber).text = activity.order!!.phoneToNotification

        setUISumOfOrder((activity.order)!!.sumToPay)

        onCheckoutPageListener.enableNextButton(true)
    }

    private fun setUISumOfOrder(sum: Double) {
        // The amount is split into two parts, which fill the two placeholders of the sum-to-pay
        // string in order.
        val rgx = Utils.getParsedCurrency(sum)
        requireView().findViewById<TextView>(R.id.tvOrderCheckoutSumOfOrder)
                .text = getString(R.string.res_checkout_sum_to_pay_value, rgx[0], rgx[1])
    }

    /**
     * Returning false leaves every toolbar item click unhandled by this page.
     */
    private fun onToolbarMenuItemClick(item: MenuItem): Boolean {
        return false
    }
}
