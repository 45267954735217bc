/*
 * Callback fired after an OrderDetail's count changes, passing the count it held before the
 * change.
 */
package com.galnodex.datamobile.trade.common.helpers.interfaces;

import com.galnodex.datamobile.trade.common.objects.OrderDetail;

public interface OnDialogChangeCountOrderItemListener {
    void onItemCountChanged(OrderDetail orderDetail, double oldCount);
}
