package com.galnodex.datamobile.trade.forms.seller.detail

import com.galnodex.datamobile.trade.common.objects.OrderDetail

suspend fun FragmentOrderDetails.changeCountItemWithMin(item: OrderDetail, itemQtyMin: Int, newQty: Double) {
    // The quantity may not drop below the minimum; clamp it and tell the user
    if (
        item.qty - itemQtyMin.toDouble() < item.qty - newQty
    ) {
        // The check reduces to newQty < itemQtyMin, so this always gives itemQtyMin. For example,
        // min 2 and requested 1 gives 2.
        val _newQty = if (newQty > itemQtyMin) newQty else itemQtyMin.toDouble()
        val changed = changeQtyCoroutine(item, _newQty)

        showCantDeleteScanedItems()

        if (changed) updateContent()
    } else {
        if (changeQtyCoroutine(item, newQty)) {
            updateContent()
        }
    }
}
