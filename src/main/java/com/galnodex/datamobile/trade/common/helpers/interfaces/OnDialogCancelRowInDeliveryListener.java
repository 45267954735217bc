/*
 * Callback that delivers a chosen DeliveryReasonCancel for a DeliveryDetail row, along with the
 * actual count as a double and a free-text comment.
 */
package com.galnodex.datamobile.trade.common.helpers.interfaces;

import com.galnodex.datamobile.trade.common.objects.DeliveryReasonCancel;
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryDetail;

public interface OnDialogCancelRowInDeliveryListener {
    void onReasonCommited(DeliveryReasonCancel reasonCancel, DeliveryDetail deliveryDetail,
                          double factCount, String comment);
}
