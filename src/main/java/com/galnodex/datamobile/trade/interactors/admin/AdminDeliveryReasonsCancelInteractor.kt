/*
 * Returns the list of delivery cancel reasons by calling getList on a local repository. Each
 * instance creates that repository once and reuses it for every call.
 */
package com.galnodex.datamobile.trade.interactors.admin

import com.galnodex.datamobile.trade.common.objects.DeliveryReasonCancel
import com.galnodex.datamobile.trade.repositories.local.DeliveryReasonCancelLocalRepo

class AdminDeliveryReasonsCancelInteractor {
    private val deliveryReasonCancelLocalRepo = DeliveryReasonCancelLocalRepo()

    fun getDeliveryReasonCancelList(): ArrayList<DeliveryReasonCancel> {
        return deliveryReasonCancelLocalRepo.getList()
    }

}
