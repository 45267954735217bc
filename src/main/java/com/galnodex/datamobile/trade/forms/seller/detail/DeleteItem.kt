/*
 * Deletes an order line by its inner ID unless cancelled, and refreshes the content only on
 * success.
 */
package com.galnodex.datamobile.trade.forms.seller.detail

import com.galnodex.datamobile.trade.common.objects.OrderDetail

suspend fun FragmentOrderDetails.deleteItem(orderDetail: OrderDetail) {
    if (isCoroutineCanceled) return
    if (deletePositionCoroutine(orderDetail.innerID)) {
        updateContent()
    }
}
