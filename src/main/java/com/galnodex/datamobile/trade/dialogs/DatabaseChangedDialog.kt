/*
 * Non-cancelable yes/no dialog showing the res_error_db_on_server_changed message. Each answer
 * goes to twoButtonsCallback before the dialog dismisses itself.
 */
package com.galnodex.datamobile.trade.dialogs

import android.os.Bundle
import android.support.v7.app.AlertDialog
import com.galnodex.datamobile.trade.R

class DatabaseChangedDialog : BaseDialog() {
    companion object {
        fun newInstance(): DatabaseChangedDialog = DatabaseChangedDialog()

        const val TAG = "DatabaseChangedDialog"
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        // Cancel is disabled on both the fragment and the builder, so back presses and outside
        // taps cannot close it without an answer.
        this.isCancelable = false
        val alertBuilder = AlertDialog.Builder(context!!)
        alertBuilder.setCancelable(false)

        alertBuilder.setMessage(getString(R.string.res_error_db_on_server_changed))
        alertBuilder.setPositiveButton(getString(R.string.res_yes)) { _, _ ->
            twoButtonsCallback?.onPositive()
            dismiss()
        }
        alertBuilder.setNegativeButton(getString(R.string.res_no)) { _, _ ->
            twoButtonsCallback?.onNegative()
            dismiss()
        }

        val alert = alertBuilder.create()
        return alert
    }
}
