/*
 * Shows an array of strings in a spinner, drawing each entry in the single-line row with its text
 * tinted to the colorPrimaryDark resource color. getView and getDropDownView build identical rows,
 * so the selected item and the open list look the same; a new row is inflated on every call.
 */
package com.galnodex.datamobile.trade.adapters.Spinners

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.Utils

class AdapterWelcomePageTypeWork(internal var mContext: Context, private val mValues: Array<String?>) :
        ArrayAdapter<String>(mContext, R.layout.adapter_spinner_single_line, mValues) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rowView = inflater.inflate(R.layout.adapter_spinner_single_line, parent, false)
        val tvValue = rowView.findViewById<TextView>(R.id.tvAdapterSpinnerValue)

        // The color is applied to every row because each row is freshly inflated from the layout.
        tvValue.setTextColor(Utils.getResourcesColor(R.color.colorPrimaryDark))
        tvValue.text = "" + mValues[position]

        return rowView
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rowView = inflater.inflate(R.layout.adapter_spinner_single_line, parent, false)
        val tvValue = rowView.findViewById<TextView>(R.id.tvAdapterSpinnerValue)

        tvValue.setTextColor(Utils.getResourcesColor(R.color.colorPrimaryDark))
        // A null entry does not throw here: string concatenation with null renders the literal
        // text null.
        tvValue.text = "" + mValues[position]

        return rowView
    }
}
