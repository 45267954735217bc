package com.galnodex.datamobile.trade.common

import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.dialogs.BaseDialog

/** Событие при процессе смены подключенного сервера, для получения данных БД c нового.
 */

class DatabaseChangedYesNoCallback: BaseDialog.OnDialogYesNoCallback {
    /**
     * Confirming starts a fresh database export. Declining does nothing.
     */
    override fun onPositive() {
        SQLiteDB.newExportDb()
    }

    override fun onNegative() {
    }
}
