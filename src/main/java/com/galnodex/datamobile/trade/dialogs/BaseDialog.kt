/*
 * Base dialog fragment that holds optional button and dismiss listeners, which its subclasses call
 * from their button handlers. A caller can set a listener before showing, or onAttach can take it
 * from the host context when that context implements one of the listener interfaces and the slot
 * is still empty. onDetach clears the three button listeners, which drops the host reference. It
 * leaves dismissCallback set. showIfNeeded stops a second copy from being shown under the same
 * tag.
 */
package com.galnodex.datamobile.trade.dialogs

import android.content.Context
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager

open class BaseDialog : DialogFragment() {

    //<editor-fold desc="Callbacks">
    // Callbacks
    interface OnDialogOkCallback {
        fun onPositive()
    }

    interface OnDialogYesNoCallback {
        fun onPositive()
        fun onNegative()
    }

    interface OnDialogYesNoCancelCallback {
        fun onPositive()
        fun onNegative()
        fun onCancel()
    }

    interface OnDialogDismissCallback {
        fun onDismiss()
    }
    //</editor-fold>

    //<editor-fold desc="Properties">
    var dismissCallback: OnDialogDismissCallback? = null
    var oneButtonCallback: OnDialogOkCallback? = null
    var twoButtonsCallback: OnDialogYesNoCallback? = null
    var threeButtonsCallback: OnDialogYesNoCancelCallback? = null

    // Setter-call forms Core uses; JVM names differ from the property setters.
    @JvmName("setDismissCallbackAlias") fun setDismissCallback(callback: OnDialogDismissCallback?) { dismissCallback = callback }
    @JvmName("setOneButtonCallbackAlias") fun setOneButtonCallback(callback: OnDialogOkCallback?) { oneButtonCallback = callback }
    @JvmName("setTwoButtonsCallbackAlias") fun setTwoButtonsCallback(callback: OnDialogYesNoCallback?) { twoButtonsCallback = callback }
    //</editor-fold>

    //<editor-fold desc="Base members">
    fun showIfNeeded(manager: FragmentManager?, tag: String) {
        // A null manager shows nothing. A fragment already registered under the tag also skips
        // show, so repeated calls never stack duplicates.
        if (manager != null && manager.findFragmentByTag(tag) == null)
            show(manager, tag)
    }
    //</editor-fold>

    //<editor-fold desc="Members">
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only the first matching branch runs, checked in one, two, three button order. A context
        // that implements several interfaces therefore fills just one slot, and a listener already
        // set by the caller is kept.
        if (oneButtonCallback == null && context is OnDialogOkCallback) {

            oneButtonCallback = context
        }
        else if (twoButtonsCallback == null && context is OnDialogYesNoCallback) {
            twoButtonsCallback = context
        }
        else if (threeButtonsCallback == null && context is OnDialogYesNoCancelCallback) {
            threeButtonsCallback = context
        }
    }

    override fun onDetach() {
        oneButtonCallback = null
        twoButtonsCallback = null
        threeButtonsCallback = null
        super.onDetach()
    }

    override fun dismiss() {
        super.dismiss()
        // This fires after the framework dismiss, including when a subclass's button handler calls
        // dismiss.
        dismissCallback?.onDismiss()
    }
    //</editor-fold>
}
