/*
 * When its dialog is dismissed, deletes the local database, saves [database] as the server
 * database in use, and then closes the main or login screen with the invalid-GUID close code.
 */
package com.galnodex.datamobile.trade.common

import com.galnodex.datamobile.trade.dialogs.BaseDialog
import com.galnodex.datamobile.trade.forms.common.LoginActivity
import com.galnodex.datamobile.trade.forms.common.MainActivity

class DatabaseChangedDismissCallback(private val database: String): BaseDialog.OnDialogDismissCallback {
    override fun onDismiss() {
        Core.deleteDb()
        Settings.CURRENT_USING_DB_ON_SERVER = database
        Settings.writeSettings()
        // Any other current activity is left open.
        when (Core.currentActivity) {
            is MainActivity,
            is LoginActivity -> {
                Core.closeCurrentActivity(Core.INTENT_FORCE_CLOSE_BY_INVALID_GUID)
            }
        }
    }
}
