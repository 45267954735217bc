/*
 * Returns pay status and document status lists, each from its own local repository created once
 * per instance. Every call reads through getList again, because no list is cached in this class.
 */
package com.galnodex.datamobile.trade.interactors.admin

import com.galnodex.datamobile.trade.common.objects.DocStatus
import com.galnodex.datamobile.trade.common.objects.PayStatus
import com.galnodex.datamobile.trade.repositories.local.DocStatusLocalRepo
import com.galnodex.datamobile.trade.repositories.local.PayStatusLocalRepo

class AdminSellerSettingsInteractor {
    private var payStatusLocalRepo = PayStatusLocalRepo()
    private var docStatusLocalRepo = DocStatusLocalRepo()

    fun getPayStatusList(): ArrayList<PayStatus> {
        return payStatusLocalRepo.getList()
    }

    fun getDocStatusList(): ArrayList<DocStatus> {
        return docStatusLocalRepo.getList()
    }
}
