/*
 * Looks up a barcode record for an order line by keying the fragment's barcode search with the
 * line's inner ID, and returns that search's nullable result.
 */
package com.galnodex.datamobile.trade.forms.seller.detail

import com.galnodex.datamobile.trade.common.objects.BarcodeArgs
import com.galnodex.datamobile.trade.common.objects.OrderDetail
import com.galnodex.datamobile.trade.common.objects.OrderDetailsBarcode

suspend fun FragmentOrderDetails.loadOrderDetailsBarcode(barcodeArgs: BarcodeArgs, orderDetail: OrderDetail): OrderDetailsBarcode? {
    return getOrderDetailsBarcodeByID(barcodeArgs, orderDetail.innerID)
}
