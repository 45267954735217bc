/*
 * Tracks scanned codes in a counting text-input dialog built on the fields and arguments of
 * DMInputTextDialog. Each markScanned call raises the count, rewrites the stored arguments and the
 * visible message, and clears the input for the next code. getDialogBuilder wires Cancel to
 * dismiss and Apply to the scan listener. It adds the neutral button only when both its label and
 * clickNeutralButton exist. The listener comes from the host in onAttach or from the setter, and a
 * setter call made before attach is replaced if the host implements the interface.
 */
package com.galnodex.datamobile.trade.common.elements.dialogs

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.InputType
import android.view.View
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnDialogInputTextListener as OnDialogInputScanTextListener

class DMMarkedArtDialog : DMInputTextDialog() {
    //region Listeners
    private var onDialogInputScanTextListener: OnDialogInputScanTextListener? = null
    //endregion

    //region Properties
    var totalQty: Int = 0
    var currentScanedQty: Int = 0
    var isCompleteDialog: Boolean = false
    //endregion

    fun markScanned() {
        // Example: with 2 already scanned and totalQty 5, the count becomes 3 and the resource
        // string is formatted with 3, then 5.
        currentScanedQty = currentScanedQty.inc()
        val totalCountText = String.format(
            Utils.getResourcesString(R.string.res_dialog_data_matrix_entered),
            currentScanedQty,
            totalQty
        )
        val title = Utils.getResourcesString(R.string.res_dialog_enter_data_matrix)

        val neutral = Utils.getResourcesString(R.string.res_action_scan_bc)
        // The count becomes this dialog's message, in its arguments (so a rebuilt dialog keeps it)
        // and on screen; the field is emptied for the next code. The neutral button label is the
        // scan action.
        arguments?.putAll(newInstance(title, totalCountText, "", neutral).arguments)
        tvDialogITMessage?.text = totalCountText
        tvDialogITMessage?.visibility = View.VISIBLE
        dmetDialogITData?.setText("")
    }

    //region DialogBuilder
    override fun getDialogBuilder(): AlertDialog.Builder {
        val alertDialogBuilder = AlertDialog.Builder(activity)
        alertDialogBuilder.setView(bodyView)

        if (!Utils.nullOrEmpty(titleText)) {
            alertDialogBuilder.setCustomTitle(getCustomTitleView(titleText))
        }

        alertDialogBuilder.setNegativeButton(
            negativeButtonText
        ) { _, _ -> dismiss() }

        // Apply passes the typed text and the currentText field to the listener; with no listener
        // set, the press only closes the dialog.
        alertDialogBuilder.setPositiveButton(
            positiveButtonText
        ) { _, _ ->
            onDialogInputScanTextListener?.onTextInputComplete(dmetDialogITData!!.text.toString(), currentText)
        }

        if(neutralButtonText != null && clickNeutralButton !=null){
            alertDialogBuilder.setNeutralButton(neutralButtonText, clickNeutralButton)
        }

        return alertDialogBuilder
    }
    //endregion

    //region Life cycle
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a host that implements the interface is adopted, so otherwise a listener given
        // through the setter stays in place.
        if (context is OnDialogInputScanTextListener) {
            onDialogInputScanTextListener = context
        }
    }
    //endregion

    fun setOnDialogInputScanTextListener(onDialogInputScanTextListener: OnDialogInputScanTextListener) {
        this.onDialogInputScanTextListener = onDialogInputScanTextListener
    }

    companion object {

        fun newInstance(
            title: String,
            message: String?,
            currentText: String?,
            neutralButton: String
        ): DMMarkedArtDialog {
            val fragment =
                DMMarkedArtDialog()

            val args = Bundle()

            // The neutral label is the caller's, Apply and Cancel labels come from resources, and
            // input is plain text.
            args.putString("mTitleText", title)
            args.putString("mMessageText", message)
            args.putString("CurrentText", currentText)
            args.putInt("InputType", InputType.TYPE_CLASS_TEXT)
            args.putString("mPositiveButtonText", Utils.getResourcesString(R.string.res_apply))
            args.putString("mNegativeButtonText", Utils.getResourcesString(R.string.res_cancel))
            args.putString("mNeutralButtonText", neutralButton)
            args.putString("mApplyButtonText","Применениевы")

            fragment.arguments = args
            return fragment
        }

    }
}
