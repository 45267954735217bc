/*
 * Supplies the list of pay statuses read from a local repository that is created with the
 * interactor.
 */
package com.galnodex.datamobile.trade.interactors.seller

import com.galnodex.datamobile.trade.common.objects.PayStatus
import com.galnodex.datamobile.trade.repositories.local.PayStatusLocalRepo

import java.util.ArrayList

class SellerOrderRefundInteractor {

    private var payStatusLocalRepo = PayStatusLocalRepo()

    fun getPayStatusList(): ArrayList<PayStatus> {
        return payStatusLocalRepo.getList()
    }
}
