/*
 * Passes shop queries to a local shop repository that each instance creates once, forwarding the
 * optional where and order strings unchanged.
 */
package com.galnodex.datamobile.trade.interactors.admin

import com.galnodex.datamobile.trade.common.objects.Shop
import com.galnodex.datamobile.trade.repositories.local.ShopLocalRepo

class AdminCommonAccountingSettingsInteractor {
    private val shopLocalRepo = ShopLocalRepo()

    fun getShops(where:String? = null, order:String? = null): ArrayList<Shop> {
       return shopLocalRepo.getShops(where, order)
    }
}
