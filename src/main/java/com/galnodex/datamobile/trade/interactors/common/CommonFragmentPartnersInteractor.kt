/*
 * Fetches partners from the local repository, passing the optional filter and sort strings through
 * unchanged, null included.
 */
package com.galnodex.datamobile.trade.interactors.common

import com.galnodex.datamobile.trade.common.objects.Partner
import com.galnodex.datamobile.trade.repositories.local.PartnerLocalRepo

import java.util.ArrayList

class CommonFragmentPartnersInteractor {

    private val partnerLocalRepo = PartnerLocalRepo()

    fun getPartnerList(filter: String?, sort: String?): ArrayList<Partner> = partnerLocalRepo.getList(filter, sort)
}
