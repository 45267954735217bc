/*
 * Serves the pay status list from a local repository made per instance. The payStatusList property
 * and getPayStatusList() both end in the same getList call, and nothing is cached here.
 */
package com.galnodex.datamobile.trade.interactors.admin

import com.galnodex.datamobile.trade.common.objects.PayStatus
import com.galnodex.datamobile.trade.repositories.local.PayStatusLocalRepo

class AdminPayStatusInteractor {
    private var payStatusLocalRepo = PayStatusLocalRepo()

    /** Property form of getPayStatusList(), as some callers read it. */
    val payStatusList: ArrayList<PayStatus> @JvmName("payStatusList") get() = getPayStatusList()

    fun getPayStatusList(): ArrayList<PayStatus> {
        return payStatusLocalRepo.getList()
    }
}
