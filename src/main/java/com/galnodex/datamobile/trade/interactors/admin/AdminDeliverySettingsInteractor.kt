/*
 * Reads pay status and document status lists from two local repositories, each created once per
 * instance. The getters and the payStatusList and docStatusList properties reach the same
 * repositories. A property read therefore runs a fresh getList call rather than returning a stored
 * list.
 */
package com.galnodex.datamobile.trade.interactors.admin

import com.galnodex.datamobile.trade.common.objects.DocStatus
import com.galnodex.datamobile.trade.common.objects.PayStatus
import com.galnodex.datamobile.trade.repositories.local.DocStatusLocalRepo
import com.galnodex.datamobile.trade.repositories.local.PayStatusLocalRepo

class AdminDeliverySettingsInteractor {
    private var payStatusLocalRepo = PayStatusLocalRepo()
    private var docStatusLocalRepo = DocStatusLocalRepo()

    // Property forms of the two getters below, as some callers read them.
    val payStatusList: ArrayList<PayStatus> @JvmName("payStatusList") get() = getPayStatusList()
    val docStatusList: ArrayList<DocStatus> @JvmName("docStatusList") get() = getDocStatusList()

    fun getPayStatusList(): ArrayList<PayStatus> {
        return payStatusLocalRepo.getList()
    }

    fun getDocStatusList(): ArrayList<DocStatus> {
        return docStatusLocalRepo.getList()
    }
}
