/*
 * Writes a cheque external ID onto one document row, in whichever document table is named by the
 * caller, using the shared SQLiteDB instance.
 */
package com.galnodex.datamobile.trade.repositories.local

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.exception.ExceptionModel
import com.galnodex.datamobile.trade.common.extensions.toSql
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils

class DocsLocalRepo {

    /**
     * Метод для обновления External ID чека
     */
    fun updateChequeExternalId(
        docTableName: String,
        docRowId: Int,
        externalId: String
    ): Boolean {
        // docTableName goes into the SQL unquoted, so it must name a table with ID and
        // ChequeExternalId columns. True means execSQL did not throw, even if no row had docRowId,
        // and failures are also logged through ExceptionModel.
        return try {
            """
                |UPDATE $docTableName SET
                |   ChequeExternalId = ${externalId.toSql()}
                |WHERE ID = $docRowId
            """.trimMargin().apply {
                SQLiteDB.getInstance().execSQL(this)
            }
            true
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(
                Utils.getResourcesString(R.string.res_error_doc_cheque_external_id),
                ex.message
            )
            ExceptionModel.logException(DMEnums.ExceptionSource.DATABASE, ex)
            false
        }
    }
}
