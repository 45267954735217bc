/*
 * Phone-number variant of DMInputTextDialog. newInstance fills the same arguments with no neutral
 * button, and onCreateDialog attaches a PhoneNumberFormattingTextWatcher to the edit field.
 */
package com.galnodex.datamobile.trade.common.elements.dialogs

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.telephony.PhoneNumberFormattingTextWatcher

/**
 * Диалог ввода номера телефона: тот же ввод строки, номер форматируется по мере набора.
 */
class DMInputPhoneNumberDialog : DMInputTextDialog() {

    companion object {

        fun newInstance(
            title: String?,
            message: String?,
            currentText: String?,
            inputType: Int
        ): DMInputPhoneNumberDialog =
            fillArguments(DMInputPhoneNumberDialog(), title, message, currentText, inputType, null)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Must follow the super call, because the field is only assigned while the base builds the
        // body view; before that it is null and no watcher would be attached.
        dmetDialogITData?.addTextChangedListener(PhoneNumberFormattingTextWatcher())
        return dialog
    }
}
