/*
 * Delegates to the fragment's createRefund and passes on its nullable refund.
 */
package com.galnodex.datamobile.trade.forms.seller.detail

import com.galnodex.datamobile.trade.common.objects.OrderRefund

suspend fun FragmentOrderDetails.createOrderRefundResult(): OrderRefund? {
    return this.createRefund()
}
