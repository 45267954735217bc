/*
 * Deletes a refund detail by its innerID on the IO dispatcher, then refreshes the fragment's
 * content only if the delete reported success.
 */
package com.galnodex.datamobile.trade.forms.seller.detail

import com.galnodex.datamobile.trade.common.objects.OrderRefundDetail
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun FragmentOrderRefundDetails.deleteOrderRefundDetailAndUpdate(orderDetail: OrderRefundDetail) {
    val result = withContext(Dispatchers.IO) {
        deleteOrderRefundDetail(orderDetail.innerID)
    }
    if (result) {
        updateContent()
    }
}
