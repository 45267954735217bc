/*
 * Thin facade over three local repositories for Z-reports, KKM sessions and the sync stack. Each
 * method forwards its arguments unchanged to a single repository call and returns its result as
 * is.
 */
package com.galnodex.datamobile.trade.interactors

import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.KKMSession
import com.galnodex.datamobile.trade.common.objects.ZReport
import com.galnodex.datamobile.trade.repositories.local.KKMSessionsLocalRepo
import com.galnodex.datamobile.trade.repositories.local.SyncStackLocalRepo
import com.galnodex.datamobile.trade.repositories.local.ZReportLocalRepo

class FiscalPrintInteractor {

    private val zReportLocalRepo = ZReportLocalRepo()
    private val kkmSessionsLocalRepo = KKMSessionsLocalRepo()
    private val syncStackLocalRepo = SyncStackLocalRepo()

    fun insertSyncStack(
        tableName: String,
        operation: DMEnums.SyncStackOperations,
        field: String,
        key_ID: Int
    ) {
        syncStackLocalRepo.insert(tableName, operation, field, key_ID)
    }

    fun insertZReportInDB(zReport: ZReport) {
        zReportLocalRepo.insertInDB(zReport)
    }

    fun insertKKMSessionInDB(kkmSession: KKMSession) {
        kkmSessionsLocalRepo.insertInDB(kkmSession)
    }

    fun updateDateFinishKKMSessionInDB(kkmSession: KKMSession) {
        // Passes the whole session object on; which stored row and fields change is decided inside
        // the repository.
        kkmSessionsLocalRepo.updateInDBBySessionNumber(kkmSession)
    }

    /**
     * The nullable row id comes straight from the repository, so callers must handle null.
     */
    fun getRowIdByKKMSessionNumber(kkmSessionNumber: Int): Int? {
        return kkmSessionsLocalRepo.getRowIDBySessionNumber(kkmSessionNumber)
    }
}
