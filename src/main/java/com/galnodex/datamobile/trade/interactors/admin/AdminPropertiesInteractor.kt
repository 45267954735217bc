/*
 * Fetches properties from a local repository, forwarding optional where and order strings. Both
 * default to null when a caller omits them.
 */
package com.galnodex.datamobile.trade.interactors.admin

import com.galnodex.datamobile.trade.common.objects.Property
import com.galnodex.datamobile.trade.repositories.local.PropertyLocalRepo

class AdminPropertiesInteractor {
    private var propertyLocalRepo = PropertyLocalRepo()

    fun getProperties(where: String? = null, order: String? = null): ArrayList<Property> {
        return propertyLocalRepo.getList(where, order)
    }
}
