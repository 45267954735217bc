/*
 * Predicate that keeps only the barcode records whose artCharId equals the serverID of the given
 * detail's artChar, for use with filter calls.
 */
package com.galnodex.datamobile.trade.forms.delivery.detail

import com.galnodex.datamobile.trade.common.objects.DeliveryRefundDetailsBarcode
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryRefundDetail

class ArtCharFilter(private val detail: DeliveryRefundDetail) : (DeliveryRefundDetailsBarcode) -> Boolean {
    override fun invoke(it: DeliveryRefundDetailsBarcode): Boolean {
        return it.artCharId == detail.artChar.serverID
    }
}
