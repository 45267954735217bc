/*
 * Shows a list of strings in an AlertDialog and reports the chosen value and its index to an
 * OnDialogListItemSelectedListener. The companion factories pack the title, button texts, values,
 * preselection and list type into the arguments bundle. onCreateDialog reads them back into fields
 * before delegating to the base class. getDialogBuilder then sets the title and buttons and
 * attaches the list built by bodyView. By default a tap reports the item and dismisses; in the
 * non-closing mode a tap only moves the check mark, and the positive button reports it.
 */
package com.galnodex.datamobile.trade.common.elements.dialogs

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckedTextView
import android.widget.ListView
import android.widget.TextView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnDialogListItemSelectedListener

class DMListDialog : DMBaseDialog() {

    /**
     * Assigned in getDialogBuilder before bodyView is read, which matters because bodyView may add
     * buttons to this same builder.
     */
    private lateinit var builder: AlertDialog.Builder
    private lateinit var listAdapter: ListAdapter
    /**
     * Filled from the arguments in onCreateDialog; the adapter and every click handler index into
     * this array.
     */
    private var mValues: Array<String>? = null
    private var mTypeDialog: TypeDialog = TypeDialog.USUAL

    /**
     * Preselection is given either by value (mSelectedItem) or by index (mSelectedPosition); -1
     * means no index was given.
     */
    private var mSelectedItem: String? = null
    private var mSelectedPosition: Int = -1
    /**
     * True only for the newInstanceWithoutCloseOnClick factories; it switches taps from
     * report-and-dismiss to mark-then-apply.
     */
    private var isNotCloseOnSelect = false
    private var onDialogListItemSelectedListener: OnDialogListItemSelectedListener? = null

    /**
     * Builds a new ListView on each read. Reading it also sets listAdapter, can rewrite
     * mSelectedPosition and, in non-closing mode, replaces the builder's buttons. On any exception
     * it shows an error and yields null.
     */
    private val bodyView: View?
        get() {
            try {
                val lvDialog = ListView(context)
                // With no preselection, the list uses no choice mode, so rows are plain taps.
                if (mSelectedItem == null && mSelectedPosition == -1) {
                    lvDialog.choiceMode = ListView.CHOICE_MODE_NONE
                } else {
                    // Resolve the position of the preselected value
                    if (mSelectedItem != null && mSelectedPosition == -1) {
                        // Linear search where the first match wins: for values ["A","B","A"] and
                        // selected "A" the position becomes 0. With no match it stays -1, so
                        // nothing is checked.
                        for ((index, value) in mValues!!.withIndex()) {
                            if (value == mSelectedItem) {
                                mSelectedPosition = index
                                break
                            }
                        }
                    }

                    // Clears an index past the end: with 3 values and position 5, the position
                    // becomes -1 and no row is checked.
                    if (mSelectedPosition >= mValues!!.size) {
                        mSelectedPosition = -1
                    }

                    lvDialog.choiceMode = ListView.CHOICE_MODE_SINGLE
                }

                // The adapter keeps its own copy of the resolved position, which later taps
                // update.
                listAdapter = ListAdapter(context, mSelectedPosition, mTypeDialog)
                lvDialog.adapter = listAdapter

                if (!isNotCloseOnSelect) {
                    // If no listener is set, the tap does nothing and the dialog stays open.
                    lvDialog.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                        if (onDialogListItemSelectedListener != null) {
                            onDialogListItemSelectedListener!!.onItemSelected(mValues!![position], position)
                            dismiss()
                        }
                    }
                } else {
                    // Selection only marks the item; it is confirmed with the positive button
                    lvDialog.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                        listAdapter.selectedPosition = position
                        // Redraws all rows so the check mark moves from the old row to the tapped
                        // one.
                        listAdapter.notifyDataSetChanged()
                    }

                    // This replaces the positive button set earlier in getDialogBuilder. That only
                    // works because setView(bodyView) runs after the button setup there.
                    builder.setPositiveButton(positiveButtonText) { _, _ ->
                        val position = listAdapter.selectedPosition
                        // With nothing checked (position -1), Apply does not call the listener.
                        if (onDialogListItemSelectedListener != null && position >= 0) {
                            onDialogListItemSelectedListener!!.onItemSelected(mValues!![position], position)
                            dismiss()
                        }
                    }
                    // The empty handler is enough, because an AlertDialog button closes the dialog
                    // itself.
                    builder.setNegativeButton(negativeButtonText) { _, _ -> }
                }

                return lvDialog
            } catch (e: Exception) {
                Utils.showError(Utils.getResourcesString(R.string.res_error_dialog), e.message)
                e.printStackTrace()
            }
            return null
        }

    /**
     * The fields must be filled here, before the base class builds the dialog, because bodyView
     * reads them.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        if (arguments != null) {
            isNotCloseOnSelect = arguments.getBoolean("isNotCloseOnSelect")
            mValues = arguments.getStringArray("mValues")
            // A missing key yields null, and a missing index yields -1, so the "no preselection"
            // test in bodyView holds.
            mSelectedItem = arguments.getString("mSelectedItem", null)
            mSelectedPosition = arguments.getInt("mSelectedPosition", -1)
            mTypeDialog = arguments.getSerializable("mTypeDialog") as TypeDialog
        }

        return super.onCreateDialog(savedInstanceState)
    }

    /**
     * Sets the buttons first and the view last. This order lets bodyView override the positive and
     * negative buttons in non-closing mode.
     */
    override fun getDialogBuilder(): AlertDialog.Builder {
        builder = AlertDialog.Builder(activity)
        builder.setCustomTitle(getCustomTitleView(titleText))

        // Without a custom handler, the positive button just closes the dialog.
        if (getClickPositiveButton() == null) {
            builder.setPositiveButton(positiveButtonText) { _, _ -> dismiss() }
        } else {
            builder.setPositiveButton(positiveButtonText, getClickPositiveButton())
        }

        // Negative and neutral buttons appear only when both a handler and a text are present.
        if (getClickNegativeButton() != null && !Utils.nullOrEmpty(getNegativeButtonText())) {
            builder.setNegativeButton(negativeButtonText, getClickNegativeButton())
        }

        if (getClickNeutralButton() != null && !Utils.nullOrEmpty(getNeutralButtonText())) {
            builder.setNeutralButton(neutralButtonText, getClickNeutralButton())
        }

        builder.setView(bodyView)

        return builder
    }

    /**
     * Inner, so it reads the dialog's mValues. The row count comes from that array, or zero when
     * it is null.
     */
    private inner class ListAdapter(context: Context, var selectedPosition: Int, internal var mTypeDialog: TypeDialog) :
            ArrayAdapter<String>(context, R.layout.adapter_list_dialog, mValues ?: arrayOf()) {
        /**
         * Inflates a new row for every call rather than reusing convertView.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view: View
            // CHECKABLE rows show a check mark only on selectedPosition; USUAL rows show only the
            // text.
            if (mTypeDialog == TypeDialog.CHECKABLE) {
                view = activity.layoutInflater.inflate(R.layout.adapter_list_checkable_dialog, null)
                val ctvListDialog = view.findViewById<View>(R.id.ctvListDialog) as CheckedTextView
                ctvListDialog.text = mValues!![position]
                ctvListDialog.isChecked = position == selectedPosition
            } else {
                view = activity.layoutInflater.inflate(R.layout.adapter_list_dialog, null)
                val tvListDialog = view.findViewById<View>(R.id.tvListDialog) as TextView
                tvListDialog.text = mValues!![position]
            }
            return view
        }

    }

    enum class TypeDialog {
        USUAL, CHECKABLE
    }

    /**
     * A host context that implements the listener interface is picked up here. A later call to the
     * setter replaces it.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is OnDialogListItemSelectedListener) {
            onDialogListItemSelectedListener = context
        }
    }

    fun setOnDialogListItemSelectedListener(onDialogListItemSelectedListener: OnDialogListItemSelectedListener) {
        this.onDialogListItemSelectedListener = onDialogListItemSelectedListener
    }

    companion object {
        /**
         * Builds a USUAL list with no preselection, so a tap reports and closes. With no extra
         * button texts, the only button is labelled with the cancel string.
         */
        fun newInstanceSingle(title: String, arrayList: Array<out String>, arrayExtButtons: Array<out String?>?): DMListDialog {
            val dialogSingle = DMListDialog()
            val mBundle = Bundle()
            mBundle.putString("mTitleText", title)
            if (arrayExtButtons != null && arrayExtButtons.isNotEmpty()) {
                parseButtonsArray(mBundle, arrayExtButtons)
            } else {
                mBundle.putString("mPositiveButtonText", Utils.getResourcesString(R.string.res_cancel))
            }
            mBundle.putStringArray("mValues", arrayList)
            mBundle.putSerializable("mTypeDialog", TypeDialog.USUAL)
            dialogSingle.arguments = mBundle
            return dialogSingle
        }

        // Buttons in order: positive, negative, neutral
        private fun parseButtonsArray(mBundle: Bundle, mButtons: Array<out String?>) {
            try {
                if (mButtons.size >= 1) {
                    mBundle.putString("mPositiveButtonText", mButtons[0])
                }
                if (mButtons.size >= 2) {
                    mBundle.putString("mNegativeButtonText", mButtons[1])
                }
                // Entries past the third are ignored; a two-entry array sets only the positive and
                // negative texts.
                if (mButtons.size >= 3) {
                    mBundle.putString("mNeutralButtonText", mButtons[2])
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * A checkable list marked at an index, which closes on tap, with a single button labelled
         * with the cancel string.
         */
        fun newInstanceChecked(Title: String, mValues: Array<String>, selectedPosition: Int): DMListDialog {
            val dialogSingle = DMListDialog()
            val mBundle = Bundle()
            mBundle.putString("mTitleText", Title)
            mBundle.putString("mPositiveButtonText", Utils.getResourcesString(R.string.res_cancel))
            mBundle.putStringArray("mValues", mValues)
            mBundle.putInt("mSelectedPosition", selectedPosition)
            mBundle.putSerializable("mTypeDialog", TypeDialog.CHECKABLE)
            dialogSingle.arguments = mBundle
            return dialogSingle
        }

        /**
         * A checkable list marked at an index, with Apply and Cancel buttons; a tap only moves the
         * mark.
         */
        fun newInstanceWithoutCloseOnClick(Title: String, mValues: Array<String>, selectedPosition: Int): DMListDialog {
            val dialogSingle = DMListDialog()
            val mBundle = Bundle()
            mBundle.putString("mTitleText", Title)
            mBundle.putString("mPositiveButtonText", Utils.getResourcesString(R.string.res_apply))
            mBundle.putString("mNegativeButtonText", Utils.getResourcesString(R.string.res_cancel))
            mBundle.putBoolean("isNotCloseOnSelect", true)
            mBundle.putStringArray("mValues", mValues)
            mBundle.putInt("mSelectedPosition", selectedPosition)
            mBundle.putSerializable("mTypeDialog", TypeDialog.CHECKABLE)
            dialogSingle.arguments = mBundle
            return dialogSingle
        }

        /**
         * Same as the index variant, but the value is resolved to an index in bodyView.
         */
        fun newInstanceWithoutCloseOnClick(Title: String, mValues: Array<String>, selectedValue: String): DMListDialog {
            val dialogSingle = DMListDialog()
            val mBundle = Bundle()
            mBundle.putString("mTitleText", Title)
            mBundle.putString("mPositiveButtonText", Utils.getResourcesString(R.string.res_apply))
            mBundle.putString("mNegativeButtonText", Utils.getResourcesString(R.string.res_cancel))
            mBundle.putBoolean("isNotCloseOnSelect", true)
            mBundle.putStringArray("mValues", mValues)
            mBundle.putString("mSelectedItem", selectedValue)
            mBundle.putSerializable("mTypeDialog", TypeDialog.CHECKABLE)
            dialogSingle.arguments = mBundle
            return dialogSingle
        }

        /**
         * A checkable list marked by value that closes on tap; the value is resolved in bodyView.
         */
        fun newInstanceChecked(Title: String, mValues: Array<String>, mSelectedItem: String): DMListDialog {
            val dialogSingle = DMListDialog()
            val mBundle = Bundle()
            mBundle.putString("mTitleText", Title)
            mBundle.putString("mPositiveButtonText", Utils.getResourcesString(R.string.res_cancel))
            mBundle.putStringArray("mValues", mValues)
            mBundle.putString("mSelectedItem", mSelectedItem)
            mBundle.putSerializable("mTypeDialog", TypeDialog.CHECKABLE)
            dialogSingle.arguments = mBundle
            return dialogSingle
        }
    }
}
