/*
 * Shows a dialog where the user picks a filter column from a spinner, types a value and sets an
 * apply-on-open switch, then reports the result to an OnFilterListener. newInstance packs the
 * labels, the filter list and the current filter into the fragment arguments. onCreateDialog
 * copies the list and the current filter into fields before the base class builds the dialog, and
 * getDialogBuilder fills the view from those fields. The listener comes from setOnFilterListener
 * or from onAttach, whichever assigns it last.
 */
package com.galnodex.datamobile.trade.common.elements.dialogs

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatSpinner

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Spinners.AdapterFilterValues
import com.galnodex.datamobile.trade.common.elements.DMEditText
import com.galnodex.datamobile.trade.common.elements.DMSwitchView
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnFilterListener
import com.galnodex.datamobile.trade.common.objects.BaseFilter

import java.util.ArrayList

class DMFilterDialog : DMBaseDialog() {
    /**
     * Filter that was active when the dialog opened. When it is null, nothing is preselected, and
     * the value field and switch keep their layout defaults.
     */
    private var currentBaseFilter: BaseFilter? = null
    /**
     * Choices shown in the spinner. Spinner positions index straight into this list, and the
     * positive button relies on that.
     */
    private var baseFilters: ArrayList<BaseFilter>? = null

    /**
     * Listener
     */
    private var onFilterListener: OnFilterListener? = null
    /**
     * A listener set here before the fragment attaches is replaced in onAttach when the host
     * context also implements OnFilterListener.
     */
    fun setOnFilterListener(listener: OnFilterListener?) { onFilterListener = listener }


    companion object {

        /**
         * The title and the three button labels are resolved from resources now and stored as
         * plain strings. The filters travel as parcelables.
         */
        fun newInstance(
            mBaseFilters: ArrayList<BaseFilter>,
            mCurrentBaseFilter: BaseFilter?
        ): DMFilterDialog {
            val dialog = DMFilterDialog()

            val args = Bundle()
            args.putString("mTitleText", Utils.getResourcesString(R.string.res_dialog_filter))
            args.putString("mPositiveButtonText", Utils.getResourcesString(R.string.res_apply))
            args.putString("mNegativeButtonText", Utils.getResourcesString(R.string.res_cancel))
            args.putString("mNeutralButtonText", Utils.getResourcesString(R.string.res_break))

            args.putParcelable("mCurrentFilterValue", mCurrentBaseFilter)
            args.putParcelableArrayList("mFilterValues", mBaseFilters)

            dialog.arguments = args

            return dialog
        }
    }

    /**
     * Fields are restored before super.onCreateDialog, so they are in place when the dialog
     * content is built.
     */
    override fun onCreateDialog(mBundle: Bundle?): AlertDialog {
        arguments!!.apply {
            currentBaseFilter = getParcelable("mCurrentFilterValue")
            baseFilters = getParcelableArrayList<BaseFilter>("mFilterValues")
        }

        return super.onCreateDialog(mBundle)
    }

    override fun getDialogBuilder(): AlertDialog.Builder {
        val builder = AlertDialog.Builder(getActivity()!!)
        builder.setCustomTitle(getCustomTitleView(getTitleText()))

        val dialogView = activity!!.layoutInflater.inflate(R.layout.dialog_filter, null)

        val teFilterDialogValue = dialogView.findViewById<DMEditText>(R.id.etFilterDialogValue)
        val dmsvFilterApplyOnOpen = dialogView.findViewById<DMSwitchView>(R.id.dmsvFilterApplyOnOpen)
        val filterSpinner =
            dialogView.findViewById<AppCompatSpinner>(R.id.spnrFilterDialogFields)

        // baseFilters is dereferenced with !! here, so the list must have been passed to
        // newInstance.
        filterSpinner.adapter = AdapterFilterValues(this.context!!, baseFilters!!)

        if (baseFilters != null && currentBaseFilter != null) {
            val count = baseFilters!!.size
            for (i in 0 until count) {
                // Matches by column only. The loop has no break, so with duplicate columns the
                // last match wins: columns [A, B, A] with current A select position 2.
                if (baseFilters!![i].column == currentBaseFilter!!.column) {
                    filterSpinner.setSelection(i)
                }
            }

            teFilterDialogValue.setText(currentBaseFilter!!.value)
            // Restores the switch state without firing its change listener.
            dmsvFilterApplyOnOpen.setCheckedWithoutListener(currentBaseFilter!!.isApplyOnOpen)
        }

        builder.setView(dialogView)
        builder.setNegativeButton(
            getNegativeButtonText()
        ) { _, _ -> this@DMFilterDialog.dismiss() }

        builder.setNeutralButton(
            getNeutralButtonText()
        ) { _, _ ->
            if (onFilterListener != null) {
                // Reports null instead of a filter, which lets the listener tell this button apart
                // from an applied filter.
                onFilterListener!!.onFilterSelected(null)
            }

            this@DMFilterDialog.dismiss()
        }

        builder.setPositiveButton(
            getPositiveButtonText()
        ) { _, _ ->
            try {
                val filter: BaseFilter = baseFilters!![filterSpinner.selectedItemPosition]
                // Builds a new BaseFilter that keeps column and columnName from the chosen list
                // entry but takes its value and apply-on-open flag from the inputs. The list
                // entries stay unchanged.
                val baseFilter = BaseFilter(filter.column, filter.columnName, teFilterDialogValue.text.toString(), dmsvFilterApplyOnOpen.isChecked)

                if (onFilterListener != null) {
                    onFilterListener!!.onFilterSelected(
                        baseFilter
                    )
                }

                this@DMFilterDialog.dismiss()
            } catch (e: Exception) {
                // On failure, for example selectedItemPosition being -1 when nothing is selected,
                // the error is only printed: the listener is not called and dismiss is skipped.
                e.printStackTrace()
            }
        }

        return builder
    }


    override fun onAttach(context: Context?) {
        super.onAttach(context)

        // A host implementing the interface becomes the listener automatically.
        if (context is OnFilterListener) {
            onFilterListener = context
        }
    }
}
