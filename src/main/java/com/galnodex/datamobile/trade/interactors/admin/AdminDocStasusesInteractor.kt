/*
 * Gives the document status list by calling getList on a local repository built once when the
 * object is created.
 */
package com.galnodex.datamobile.trade.interactors.admin

import com.galnodex.datamobile.trade.common.objects.DocStatus
import com.galnodex.datamobile.trade.repositories.local.DocStatusLocalRepo

class AdminDocStasusesInteractor {
    private var docStatusLocalRepo = DocStatusLocalRepo()

    fun getDocStatusList(): ArrayList<DocStatus> {
        return docStatusLocalRepo.getList()
    }
}
