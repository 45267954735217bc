/*
 * Stores, updates, deletes and queries partners in local storage. Rows are addressed by server ID,
 * and lists are filtered by where and order clauses that pass through untouched.
 */
package com.galnodex.datamobile.trade.interactors.seller

import com.galnodex.datamobile.trade.common.objects.Partner
import com.galnodex.datamobile.trade.repositories.local.PartnerLocalRepo
import com.galnodex.datamobile.trade.repositories.network.PartnerNetworkRepo

class PartnerInteractor {

    private val localRepo = PartnerLocalRepo()
    private val networkRepo = PartnerNetworkRepo()

    /**
     * Unlike the other writes here, this returns nothing, and any result from the repository
     * insert is dropped.
     */
    fun insertInDB(partner: Partner) {localRepo.insertInDB(partner)}

    fun deleteFromDBByServerID(serverID: Int): Boolean {return localRepo.deleteFromDBByServerID(serverID)}

    fun updateInDBByServerID(partner: Partner): Boolean {return localRepo.updateInDBByServerID(partner)}

    /**
     * Both where and order may be null and are forwarded as received.
     */
    fun getList(where: String?, order: String?): List<Partner> {return localRepo.getList(where, order)}

    fun getByServerID(serverID: Int): Partner? {return localRepo.getByServerID(serverID)}

}
