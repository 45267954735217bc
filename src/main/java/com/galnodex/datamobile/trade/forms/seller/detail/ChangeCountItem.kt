/*
 * Sets an order line's quantity unless cancelled, and refreshes the content only when the change
 * reports success.
 */
package com.galnodex.datamobile.trade.forms.seller.detail

import com.galnodex.datamobile.trade.common.objects.OrderDetail

suspend fun FragmentOrderDetails.changeCountItem(item: OrderDetail, newQty: Double) {
    if (isCoroutineCanceled) return
    if (changeQtyCoroutine(item, newQty)) {
        updateContent()
    }
}
