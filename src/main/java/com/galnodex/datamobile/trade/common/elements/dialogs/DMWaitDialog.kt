/*
 * Wraps a platform ProgressDialog in a support DialogFragment that is retained across
 * configuration changes. newInstanceSpinner stores the settings in the arguments, and
 * onCreateDialog reads them back under the same keys and keeps the ProgressDialog in a field. The
 * update methods change that dialog from any thread by posting to the UI thread.
 */
package com.galnodex.datamobile.trade.common.elements.dialogs

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment

class DMWaitDialog : DialogFragment() {

    //region Listeners

    private var positiveListener: DialogInterface.OnClickListener? = null

    //endregion

    //region Properties
    private var buttonText: String? = null
    internal var dialog: ProgressDialog? = null
    //endregion

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
    }

    /**
     * Must be called before the dialog is created, because onCreateDialog adds the positive button
     * only when a listener is already set.
     */
    fun setOnPositiveListener(listener: DialogInterface.OnClickListener) {
        positiveListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // These keys must match the ones written in newInstanceSpinner; a missing key gives null,
        // 0 or false.
        val mTitleText = arguments.getString("mTitleText")
        val mMessageText = arguments.getString("mMessageText")
        buttonText = arguments.getString("buttonText")
        val style = arguments.getInt("Style")
        val isCancelable = arguments.getBoolean("isCancelable")
        val isIndeterminate = arguments.getBoolean("isIndeterminate")

        dialog = ProgressDialog(activity as Context)
        dialog!!.setProgressStyle(style)
        dialog!!.isIndeterminate = isIndeterminate
        // The same flag blocks dismissal by the back key and by an outside touch; the factory
        // stores false.
        dialog!!.setCancelable(isCancelable)
        dialog!!.setCanceledOnTouchOutside(isCancelable)
        if (mTitleText != null) dialog!!.setTitle(mTitleText)
        if (mMessageText != null) dialog!!.setMessage(mMessageText)
        if (positiveListener != null) dialog!!.setButton(
            DialogInterface.BUTTON_POSITIVE,
            buttonText,
            positiveListener
        )
        return dialog!!
    }

    //region Methods
    fun UpdateDialogTitle(Title: String) {
        try {
            // Before onCreateDialog the field is null, so the call does nothing.
            if (dialog != null)
                activity.runOnUiThread { dialog!!.setTitle(Title) }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun updateDialogMessage(Message: String) {
        try {
            if (dialog != null)
                activity.runOnUiThread { dialog!!.setMessage(Message) }


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    //endregion

    companion object {

        fun newInstanceSpinner(title: String?, message: String? = null, buttonText: String? = null): DMWaitDialog {
            val fragment =
                DMWaitDialog()

            val args = Bundle()

            args.putString("mTitleText", title)
            args.putString("mMessageText", message)
            args.putString("buttonText", buttonText)
            args.putInt("Style", ProgressDialog.STYLE_SPINNER)
            // With cancelable false the user cannot dismiss the spinner, so the caller must
            // dismiss it.
            args.putBoolean("isCancelable", false)
            args.putBoolean("isIndeterminate", true)

            fragment.arguments = args
            return fragment
        }
      }
}
