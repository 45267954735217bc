/*
 * Handles a dialog's OK button: when the current activity is MainActivity it asks Core to close it
 * with the invalid-GUID force-close code; otherwise nothing happens.
 */
package com.galnodex.datamobile.trade.common

import com.galnodex.datamobile.trade.dialogs.BaseDialog
import com.galnodex.datamobile.trade.forms.common.MainActivity

class WrongVersionOkCallback: BaseDialog.OnDialogOkCallback {
    override fun onPositive() {
        when (Core.currentActivity) {
            is MainActivity -> {
                Core.closeCurrentActivity(Core.INTENT_FORCE_CLOSE_BY_INVALID_GUID)
            }
        }
    }
}
