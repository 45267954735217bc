/*
 * Shows the summary page of a seller refund checkout, using the hosting ActivityOrderRefund's
 * orderRefund and orderRefundDetails. onViewCreated lists the refund details in a vertical
 * RecyclerView and fills the date, email, number, pay type, phone and refund sum. It then enables
 * the next button only when checkRefundAvailable finds enough received payments on the linked
 * order to cover sumToRefund.
 */
package com.galnodex.datamobile.trade.forms.seller.checkoutRefund

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterCheckoutOrderRefundList
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.OrderRefund
import com.galnodex.datamobile.trade.common.objects.OrderRefundDetail
import com.galnodex.datamobile.trade.forms.common.BaseCheckoutFragment
import com.galnodex.datamobile.trade.forms.seller.ActivityOrderRefund
import com.galnodex.datamobile.trade.interactors.seller.SellerOrderRefundCheckoutInteractor

class SellerFragmentRefundCheckoutInfo :
    BaseCheckoutFragment<ActivityOrderRefund, OrderRefund>() {

    private val interactor = SellerOrderRefundCheckoutInteractor()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return super.onCreateView(inflater, container, R.layout.seller_fragment_checkout_page_info)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Returns false for every menu item, so this page consumes no toolbar clicks.
        setToolbarOnMenuItemClickListener { menuItem: MenuItem ->
            false
        }
        val layoutManager = LinearLayoutManager(parentActivity, LinearLayoutManager.VERTICAL, false)
        view.findViewById<RecyclerView>(R.id.rvOrderCheckoutItems).layoutManager = layoutManager
        // The adapter gets the copy built by the list getter at this moment, so later changes to
        // orderRefundDetails do not reach it.
        view.findViewById<RecyclerView>(R.id.rvOrderCheckoutItems).adapter = AdapterCheckoutOrderRefundList(
            activity,
            list
        )
        view.findViewById<TextView>(R.id.tvOrderCheckoutDate).text =
            Utils.stringToNewDateFormatString(
            activity.orderRefund?.date
        )
        view.findViewById<TextView>(R.id.tvOrderCheckoutEmail).text = activity.orderRefund?.email
        view.findViewById<TextView>(R.id.tvOrderCheckoutNumber).text =
            getString(R.string.res_toolbar_order_refund_name, activity.orderRefund?.number)
        // Left unset if orderRefund, its order or that order's typePay is null.
        activity.orderRefund?.order?.typePay?.let { typePay ->
            view.findViewById<TextView>(R.id.tvOrderCheckoutTypePay).text =
                DMEnums.TypePay.toTypeSeller(typePay).toTitleString(
                    context
                )
        }

        // From here on orderRefund must be non-null, because the !! throws, although the lines
        // above tolerate null.
        view.findViewById<TextView>(R.id.tvOrderCheckoutPhoneNumber).text = activity.orderRefund!!.phoneToNotification
        setUISumOfOrder(activity.orderRefund!!.sumToRefund)
        // The next button's state is set once, at view creation.
        onCheckoutPageListener.enableNextButton(checkRefundAvailable())
    }

    /**
     * Builds a new ArrayList on every read, copying orderRefundDetails in order, and returns an
     * empty list when they are null.
     */
    val list: ArrayList<OrderRefundDetail>
        get() {
            val list = ArrayList<OrderRefundDetail>()
            if (activity.orderRefundDetails == null) return list
            for (orderProfileDetailsRef in activity.orderRefundDetails!!) {
                list.add(orderProfileDetailsRef)
            }
            return list
        }

    /**
     * Uses view!!, so it is valid only after the view exists; onViewCreated is its only caller
     * here.
     */
    private fun setUISumOfOrder(sumOfOrder: Double) {
        val value = Utils.getParsedCurrency(sumOfOrder)
        view!!.findViewById<TextView>(R.id.tvOrderCheckoutSumOfOrder).text = getString(
            R.string.res_checkout_sum_to_pay_value,
            value[0],
            value[1]
        )
    }

    /**
     * Prepayed payments go to cashSum, and non-prepayed typePay 4 payments go to cardSum. The rest
     * must reach sumToRefund. For example, 1500 received with 300 prepayed and 200 of type 4
     * leaves 1000, which allows a refund of 1000 but not 1001. With no linked order it returns
     * true.
     */
    private fun checkRefundAvailable(): Boolean {
        if (activity.orderRefund?.order != null) {
            var receivedSum = 0.0
            var cashSum = 0.0
            var cardSum = 0.0
            for (payment in interactor.getReceivedPayments(activity.orderRefund?.order!!)) {
                if (payment.isPrepayed) cashSum += payment.value
                if (payment.typePay == 4 && !payment.isPrepayed) cardSum += payment.value
                receivedSum += payment.value
            }
            return receivedSum - cashSum - cardSum >= activity.orderRefund!!.sumToRefund
        }
        return true
    }
}
