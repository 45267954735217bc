/*
 * Spinner adapter for filter columns. getView and getDropDownView both build their row with
 * getRowView. It inflates the single-line layout and writes the column name of the filter at that
 * position into its text view.
 */
package com.galnodex.datamobile.trade.adapters.Spinners

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.objects.BaseFilter

/**
 * Shows each filter column's display name in a single-line row, in the closed spinner and in its
 * drop-down list alike.
 */
class AdapterFilterValues(internal var mContext: Context,
                          internal var mFilters: List<BaseFilter>) : ArrayAdapter<BaseFilter>(mContext, R.layout.adapter_spinner_single_line, mFilters) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getRowView(position, parent)
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getRowView(position, parent)
    }

    /**
     * Positions come from ArrayAdapter's count of the same list, so mFilters[position] stays in
     * range while that list is not replaced.
     */
    private fun getRowView(position: Int, parent: ViewGroup): View {
        val inflater = mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rowView = inflater.inflate(R.layout.adapter_spinner_single_line, parent, false)
        val tvValue = rowView.findViewById<TextView>(R.id.tvAdapterSpinnerValue)

        // A null column name shows an empty row.
        tvValue.text = mFilters[position].columnName ?: ""

        return rowView
    }
}
