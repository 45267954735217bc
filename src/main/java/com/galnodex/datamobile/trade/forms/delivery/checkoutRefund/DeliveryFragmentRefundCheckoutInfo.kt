/*
 * Shows the read-only summary page of a refund checkout: the refund's date, email, number, payment
 * type, notification phone and sum to refund, with a vertical list of its detail lines below.
 * Every value is read from the owning activity's deliveryRefund and deliveryRefundDetails, so
 * these must be set before the view is created. Once the view is filled, the page enables the next
 * button straight away, since nothing on it takes input.
 */
package com.galnodex.datamobile.trade.forms.delivery.checkoutRefund

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterCheckoutDeliveryRefundList
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryRefundDetail
import com.galnodex.datamobile.trade.forms.common.BaseCheckoutFragment
import com.galnodex.datamobile.trade.forms.delivery.ActivityRefund

class DeliveryFragmentRefundCheckoutInfo: BaseCheckoutFragment<ActivityRefund, DeliveryRefund>() {

    /**
     * Delegates to the base-class overload that takes the layout id for this page.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return onCreateView(inflater, container, R.layout.delivery_fragment_checkout_page_info)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbarOnMenuItemClickListener(::onToolbarMenuItemClick)

        // The list shows a copy of the activity's detail lines built by getList, so a missing
        // detail list appears as an empty list.
        val layoutManager = LinearLayoutManager(parentActivity, LinearLayoutManager.VERTICAL, false)
        view.findViewById<RecyclerView>(R.id.rvDeliveryCheckoutItems).layoutManager = layoutManager
        view.findViewById<RecyclerView>(R.id.rvDeliveryCheckoutItems).adapter = AdapterCheckoutDeliveryRefundList(activityOwner, getList())

        view.findViewById<TextView>(R.id.tvDeliveryCheckoutDate).text =
            Utils.stringToNewDateFormatString(activityOwner.deliveryRefund?.date)
        view.findViewById<TextView>(R.id.tvDeliveryCheckoutEmail).text = activityOwner.deliveryRefund?.email

        view.findViewById<TextView>(R.id.tvDeliveryCheckoutNumber).text =
            getString(R.string.res_toolbar_order_refund_name, activityOwner.deliveryRefund?.number)
        // Both deliveryRefund and its typePay are asserted non-null here, so a refund with no
        // payment type stops the page from opening.
        view.findViewById<TextView>(R.id.tvDeliveryCheckoutTypePay).text =
            activityOwner.deliveryRefund!!.typePay!!.toTitleString(context)
        view.findViewById<TextView>(R.id.tvDeliveryCheckoutPhoneNumber).text = activityOwner.deliveryRefund!!.phoneToNotification

        setUISumOfDelivery(activityOwner.deliveryRefund!!.sumToRefund)
        onCheckoutPageListener.enableNextButton(true)
    }

    /**
     * Returns a new list rather than the activity's own one; when deliveryRefundDetails is null
     * the result is empty.
     */
    fun getList(): ArrayList<DeliveryRefundDetail> {
        val list = ArrayList<DeliveryRefundDetail>()

        if (activityOwner.deliveryRefundDetails == null) {
            return list
        }

        for (obj in activityOwner.deliveryRefundDetails!!){
            list.add(obj)
        }

        return list
    }

    /**
     * Splits the sum into two parts with Utils.getParsedCurrency and passes both to the sum string
     * resource; view must already exist, so call this only after onCreateView has returned.
     */
    fun setUISumOfDelivery(sum: Double){
        val parsedValue = Utils.getParsedCurrency(sum)
        view!!.findViewById<TextView>(R.id.tvDeliveryCheckoutSumOfOrder).text =
            getString(R.string.res_checkout_sum_to_pay_value, parsedValue[0], parsedValue[1])
    }

    /**
     * Registered as the toolbar listener; returning false for every item leaves menu clicks
     * unhandled by this page.
     */
    private fun onToolbarMenuItemClick(item: MenuItem): Boolean {

        return false
    }
}
