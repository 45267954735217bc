/*
 * Reads refund documents for the current user from the local repository, passing the caller's
 * filter and sort text through unchanged.
 */
package com.galnodex.datamobile.trade.interactors.delivery

import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import com.galnodex.datamobile.trade.repositories.local.DeliveryRefundLocalRepo

class RefundsListInteractor {
    private var localRepo: DeliveryRefundLocalRepo = DeliveryRefundLocalRepo()

    /**
     * Функция получения списка
     */
    fun getForCurrentUser(where: String, order: String): List<DeliveryRefund> {
        // The arguments are passed by name, so `where` fills the repository's `whereAnd`
        // parameter.
        return localRepo.getForCurrentUser(whereAnd = where, order = order)
    }
}
