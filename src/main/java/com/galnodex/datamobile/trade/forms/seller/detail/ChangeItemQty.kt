/*
 * Hands the order line to the interactor's quantity update and returns its Boolean result.
 */
package com.galnodex.datamobile.trade.forms.seller.detail

import com.galnodex.datamobile.trade.common.objects.OrderDetail

suspend fun FragmentOrderDetails.changeItemQty(orderDetail: OrderDetail): Boolean {
    return interactor.changeQtyOrderDetail(orderDetail)
}
