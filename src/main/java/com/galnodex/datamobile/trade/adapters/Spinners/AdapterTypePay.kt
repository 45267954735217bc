/*
 * Feeds a list of DocStatus items to a spinner, showing each item's value as text in a single-line
 * row for both the closed spinner and its drop-down list. Both views inflate a fresh row on every
 * call rather than reusing convertView.
 */
package com.galnodex.datamobile.trade.adapters.Spinners

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.objects.DocStatus

class AdapterTypePay(internal var mContext: Context,
                     internal var mDocStatus: List<DocStatus>) : ArrayAdapter<DocStatus>(mContext, R.layout.adapter_spinner_single_line, mDocStatus) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val inflater = mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rowView = inflater.inflate(R.layout.adapter_spinner_single_line, parent, false)
        val tvValue = rowView.findViewById<TextView>(R.id.tvAdapterSpinnerValue)

        // The empty-string prefix turns the value into text; a null value makes the !! throw a
        // NullPointerException before any text is set.
        tvValue.text = "" + mDocStatus[position].value!!

        return rowView
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {

        val inflater = mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rowView = inflater.inflate(R.layout.adapter_spinner_single_line, parent, false)
        val tvValue = rowView.findViewById<TextView>(R.id.tvAdapterSpinnerValue)

        tvValue.text = "" + mDocStatus[position].value!!

        return rowView
    }
}
