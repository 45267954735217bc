/*
 * Looks up shops, payment statuses and document statuses by their server-side IDs, each through
 * its own local repository, so that server IDs can be matched to locally stored records.
 */
package com.galnodex.datamobile.trade.interactors.common

import com.galnodex.datamobile.trade.common.objects.DocStatus
import com.galnodex.datamobile.trade.common.objects.PayStatus
import com.galnodex.datamobile.trade.common.objects.Shop
import com.galnodex.datamobile.trade.repositories.local.DocStatusLocalRepo
import com.galnodex.datamobile.trade.repositories.local.PayStatusLocalRepo
import com.galnodex.datamobile.trade.repositories.local.ShopLocalRepo

class QRDeviceConfigurationInteractor {

    private var shopLocalRepo: ShopLocalRepo = ShopLocalRepo()
    private var payStatusLocalRepo: PayStatusLocalRepo = PayStatusLocalRepo()
    private var docStatusLocalRepo: DocStatusLocalRepo = DocStatusLocalRepo()

    /**
     * The result is nullable, so callers must handle a server ID that has no matching local
     * record; the two lookups below follow the same rule.
     */
    fun getShopByServerId(serverId: Int): Shop? {
        return shopLocalRepo.getByServerID(serverId)
    }

    fun getPayStatusByServerId(serverId: Int): PayStatus? {
        return payStatusLocalRepo.getByServerID(serverId)
    }

    fun getDocStatusByServerId(serverId: Int): DocStatus? {
        return docStatusLocalRepo.getByServerID(serverId)
    }
}
