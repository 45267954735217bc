/*
 * Passes a possibly null partner to updateOrderPartner and returns its Boolean result.
 */
package com.galnodex.datamobile.trade.forms.seller.detail

import com.galnodex.datamobile.trade.common.objects.Partner

suspend fun FragmentOrderDetails.updatePartnerResult(partner: Partner?): Boolean {
    return this.updateOrderPartner(partner)
}
