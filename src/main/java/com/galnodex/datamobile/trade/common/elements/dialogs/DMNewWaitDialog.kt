/*
 * Shows a wait dialog with an optional message and an optional button, as a DMBaseDialog fragment
 * kept across configuration changes. getDialogBuilder inflates the body through getBodyView, which
 * also stores the message view that updateDialogMessage later changes on the UI thread. The title
 * and message come from the base class fields, and the positive button exists only when its text
 * is non-empty. newInstanceSpinner packs the title, message, button text and spinner settings into
 * the arguments.
 */
package com.galnodex.datamobile.trade.common.elements.dialogs

import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.Utils

class DMNewWaitDialog : DMBaseDialog() {

    //region Listeners

    private var positiveListener: DialogInterface.OnClickListener? = null

    //endregion

    //region Properties
    internal var buttonText: String? = null
    //endregion

    private lateinit var tvDialogWaitMessage: TextView
    //region BodyView
    private fun getBodyView(): View?  {
        // On any failure the error is shown and null is returned, so the builder gets no body
        // view.
        return try {
                 val inflater = activity.layoutInflater
                 val view: View = inflater.inflate(R.layout.dialog_progress, null)
                 tvDialogWaitMessage =
                     view.findViewById(R.id.tvDialogWaitMessage)
                 // A null message hides the text view, so no empty line is left in the body.
                 if (messageText != null)
                     tvDialogWaitMessage.text =
                         messageText
                 else
                     tvDialogWaitMessage.visibility = View.GONE

                 if (messageText != null)
                     tvDialogWaitMessage.text =
                         messageText
                 view

        } catch (ex: Exception) {
            Utils.showError(
                Utils.getResourcesString(R.string.res_error_dialog),
                ex.message
            )
            ex.printStackTrace()
            null
        }

    }
    //endregion

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this fragment across configuration changes, so later message updates still reach
        // the same instance.
        retainInstance = true
    }

    /**
     * The listener is read only when the button is clicked, so it may be set before or after the
     * dialog is shown.
     */
    fun SetOnPositiveListener(listener: DialogInterface.OnClickListener) {
        positiveListener = listener
    }

    //region DialogBuilder
    override fun getDialogBuilder(): AlertDialog.Builder {
        val alertDialogBuilder =
            AlertDialog.Builder(activity)
        alertDialogBuilder.setView(getBodyView())
        if (!Utils.nullOrEmpty(
                titleText
            )
        )
            alertDialogBuilder.setCustomTitle(
                getCustomTitleView(
                    titleText
                )
            )

        // A button appears only for non-empty text; it calls the positive listener, if set, and
        // dismisses the dialog.
        if (!Utils.nullOrEmpty(positiveButtonText)) {
            alertDialogBuilder.setPositiveButton(
                positiveButtonText
            ) { dialog, which ->
                positiveListener?.onClick(dialog, which)
                dismiss()
            }
        }
         return alertDialogBuilder
    }

    //endregion

    //region Methods

    fun updateDialogMessage(mMessage: String?) {
        try {

            // Posted to the UI thread so that worker threads can call this; a null activity throws
            // here and the outer handler catches it.
            activity.runOnUiThread {
                try {
                    tvDialogWaitMessage.text = mMessage
                    // A null message hides the view, while any other value, an empty one included,
                    // shows it.
                    tvDialogWaitMessage.visibility =
                        if (mMessage != null) View.VISIBLE else View.GONE
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    //endregion

    companion object {

        fun newInstanceSpinner(title: String?, message: String?, buttonText: String?): DMNewWaitDialog {
            val fragment =
                DMNewWaitDialog()

            val args = Bundle()

            args.putString("mTitleText", title)
            args.putString("mMessageText", message)
            args.putString("ButtonText", buttonText)
            args.putInt("Style", ProgressDialog.STYLE_SPINNER)
            // The dialog is stored as not cancelable and as an indeterminate spinner.
            args.putBoolean("isCancelable", false)
            args.putBoolean("isIndeterminate", true)

            fragment.arguments = args
            return fragment
        }
      }
}
