/*
 * Spinner adapter for delivery cancel reasons. The closed spinner and its open list both go
 * through getRowView. That method inflates the single-line row layout and fills its text view with
 * the reason at the given position.
 */
package com.galnodex.datamobile.trade.adapters.Spinners

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.objects.DeliveryReasonCancel

/**
 * Shows each cancel reason's value in a single-line row, in the closed spinner and in its
 * drop-down list alike.
 */
class AdapterDeliveryReasonCancel(internal var mContext: Context,
                                  internal var mReasons: List<DeliveryReasonCancel>) : ArrayAdapter<DeliveryReasonCancel>(mContext, R.layout.adapter_spinner_single_line, mReasons) {

    /**
     * convertView is not reused; every call inflates a new row.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getRowView(position, parent)
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getRowView(position, parent)
    }

    private fun getRowView(position: Int, parent: ViewGroup): View {
        val inflater = mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated against parent with attachToRoot false, so the row gets the parent's layout
        // params while the spinner adds the row itself.
        val rowView = inflater.inflate(R.layout.adapter_spinner_single_line, parent, false)
        val tvValue = rowView.findViewById<TextView>(R.id.tvAdapterSpinnerValue)

        // A null value shows as an empty row.
        tvValue.text = mReasons[position].value ?: ""

        return rowView
    }
}
