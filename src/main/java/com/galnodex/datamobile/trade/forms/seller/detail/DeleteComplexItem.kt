package com.galnodex.datamobile.trade.forms.seller.detail

import com.galnodex.datamobile.trade.common.objects.OrderComplexDetail

suspend fun FragmentOrderDetails.deleteComplexItem(orderComplexDetail: OrderComplexDetail) {
    // There is no cancellation check here. The list is refreshed only when the position was
    // removed.
    if (deletePositionCoroutine(orderComplexDetail.innerID)) {
        updateContent()
    }
}
