/*
 * Non-cancelable one-button dialog showing the res_error_need_ws_for_check_lic message. Close
 * calls oneButtonCallback and then dismisses, which also fires dismissCallback.
 */
package com.galnodex.datamobile.trade.dialogs

import android.os.Bundle
import android.support.v7.app.AlertDialog
import com.galnodex.datamobile.trade.R

class NeedWebServiceDialog : BaseDialog() {
    companion object {
        fun newInstance(): NeedWebServiceDialog {
            val fragment = NeedWebServiceDialog()
            return fragment
        }

        const val TAG = "NeedWebServiceDialog"
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        // Cancel is off on both the fragment and the builder, so back presses and outside taps
        // leave the dialog open.
        this.isCancelable = false

        val alertBuilder = AlertDialog.Builder(context!!)
        alertBuilder.setCancelable(false)

        alertBuilder.setMessage(getString(R.string.res_error_need_ws_for_check_lic))
        alertBuilder.setPositiveButton(getString(R.string.res_close)) { _, _ ->
            oneButtonCallback?.onPositive()
            dismiss()
        }

        val alert = alertBuilder.create()
        return alert
    }
}
