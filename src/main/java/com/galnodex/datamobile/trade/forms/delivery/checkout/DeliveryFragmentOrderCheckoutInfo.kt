/*
 * Fills the delivery checkout summary page once its view exists. It reads the delivery and its
 * detail lines from the host order activity and lists the lines that are not canceled in a
 * vertical list. It then fills the date, email, number, payment type, notification phone and the
 * formatted sum to pay. Last, it enables the next button through the checkout page listener.
 */
package com.galnodex.datamobile.trade.forms.delivery.checkout

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterCheckoutDeliveryList
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.Delivery
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryDetail
import com.galnodex.datamobile.trade.forms.common.BaseCheckoutFragment
import com.galnodex.datamobile.trade.forms.delivery.ActivityDeliveryOrder

class DeliveryFragmentOrderCheckoutInfo: BaseCheckoutFragment<ActivityDeliveryOrder, Delivery>() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        onCreateView(inflater, container, R.layout.delivery_fragment_checkout_page_info)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Устанавливаем листенер для тулбара
        setToolbarOnMenuItemClickListener { false }
        // Установка списка позиций в заказе
        val layoutManager = LinearLayoutManager(parentActivity as Context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvDeliveryCheckoutItems)
            .layoutManager = layoutManager
        // getList builds a new list at this moment, so details added to or removed from the
        // activity later do not change which items the adapter holds.
        requireView().findViewById<RecyclerView>(R.id.rvDeliveryCheckoutItems)
            .adapter = AdapterCheckoutDeliveryList(orderActivity, getList())

        // Формируем заголовок Номера, Даты и Ваш "Способ оплаты"
        requireView().findViewById<TextView>(R.id.tvDeliveryCheckoutDate).text = Utils.stringToNewDateFormatString(orderActivity.delivery?.date)
        requireView().findViewById<TextView>(R.id.tvDeliveryCheckoutEmail).text = orderActivity.delivery?.email
        requireView().findViewById<TextView>(R.id.tvDeliveryCheckoutNumber).text = getString(R.string.res_toolbar_order_name, orderActivity.delivery?.number)
        // The earlier lines pass a null delivery through as null text, but here a null delivery or
        // typePay throws NullPointerException.
        requireView().findViewById<TextView>(R.id.tvDeliveryCheckoutTypePay).text = orderActivity.delivery!!.typePay!!.toTitleString(context)
        requireView().findViewById<TextView>(R.id.tvDeliveryCheckoutPhoneNumber).text = orderActivity.delivery!!.phoneToNotification
        // Отображение форматированной цены
        setUISumOfDelivery(orderActivity.delivery!!.sumToPay)
        //Включаем кнопку
        onCheckoutPageListener.enableNextButton(true)
    }

    //Получаем данные из активити (проверяем на null)
    fun getList() : ArrayList<DeliveryDetail> {
        // When the activity has no details, the caller gets an empty list, never null.
        val res = ArrayList<DeliveryDetail>()
        if (orderActivity.deliveryDetails == null)
            return res

        orderActivity.deliveryDetails!!.forEach {
            // Canceled lines are left out, so three details with one canceled give a list of two.
            if (!it.isCanceled)
                res.add(it)
        }

        return res
    }

    private fun setUISumOfDelivery(sum: Double) {
        val formatCost = Utils.getParsedCurrency(sum)
        // The first two elements of the parsed currency fill the two placeholders of the sum
        // string.
        requireView().findViewById<TextView>(R.id.tvDeliveryCheckoutSumOfOrder).text =
            getString(R.string.res_checkout_sum_to_pay_value, formatCost[0], formatCost[1])
    }

}
