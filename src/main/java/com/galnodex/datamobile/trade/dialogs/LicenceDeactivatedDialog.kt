/*
 * Non-cancelable one-button dialog that picks its message from two role flags. newInstance stores
 * the flags in the Bundle arguments and onCreateDialog reads them back. Close calls
 * oneButtonCallback and then dismisses.
 */
package com.galnodex.datamobile.trade.dialogs

import android.os.Bundle
import android.support.v7.app.AlertDialog
import com.galnodex.datamobile.trade.R

class LicenceDeactivatedDialog : BaseDialog() {
    companion object {
        fun newInstance(isDelivery: Boolean, isSeller: Boolean): LicenceDeactivatedDialog {
            val fragment = LicenceDeactivatedDialog()
            val args = Bundle()
            args.putBoolean(EXTRA_IS_DELIVERY, isDelivery)
            args.putBoolean(EXTRA_IS_SELLER, isSeller)
            // Unlike constructor fields, arguments are kept when the fragment is recreated, so the
            // flags are still there after recreation.
            fragment.arguments = args
            return fragment
        }

        const val TAG = "LicenceDeactivatedDialog"
        const val EXTRA_IS_DELIVERY = "IS_DELIVERY"
        const val EXTRA_IS_SELLER = "IS_SELLER"
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        this.isCancelable = false

        val isDelivery: Boolean
        val isSeller: Boolean
        // Without arguments, dismiss is called and both flags default to false, but a dialog is
        // still built and returned.
        if (arguments != null) {
            isDelivery = arguments!!.getBoolean(EXTRA_IS_DELIVERY, false)
            isSeller = arguments!!.getBoolean(EXTRA_IS_SELLER, false)
        }
        else {
            dismiss()
            isDelivery = false
            isSeller = false
        }

        val alertBuilder = AlertDialog.Builder(context!!)
        alertBuilder.setCancelable(false)

        // Both flags give the device message. With only isDelivery true, the delivery message is
        // used. With only isSeller true, the seller message is used. With neither flag set, the
        // message is empty.
        alertBuilder.setMessage(
            if (isDelivery && isSeller)
                getString(R.string.res_error_device_was_deactivated)
            else if (isDelivery)
                getString(R.string.res_error_delivery_was_deactivated)
            else if (isSeller)
                getString(R.string.res_error_seller_was_deactivated)
            else ""
        )
        alertBuilder.setPositiveButton(getString(R.string.res_close)) { _, _ ->
            oneButtonCallback?.onPositive()
            dismiss()
        }

        val alert = alertBuilder.create()
        return alert
    }
}
