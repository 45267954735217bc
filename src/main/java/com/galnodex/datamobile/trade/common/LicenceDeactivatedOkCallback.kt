/*
 * When its dialog's OK is pressed, closes MainActivity with the invalid-GUID close code if it is
 * the current screen; any other screen stays open.
 */
package com.galnodex.datamobile.trade.common

import com.galnodex.datamobile.trade.dialogs.BaseDialog
import com.galnodex.datamobile.trade.forms.common.MainActivity

class LicenceDeactivatedOkCallback: BaseDialog.OnDialogOkCallback {
    override fun onPositive() {
        when (Core.currentActivity) {
            is MainActivity -> {
                Core.closeCurrentActivity(Core.INTENT_FORCE_CLOSE_BY_INVALID_GUID)
            }
        }
    }
}
