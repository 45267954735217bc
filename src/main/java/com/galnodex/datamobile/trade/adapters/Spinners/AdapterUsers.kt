/*
 * Backs a spinner of User objects, rendering each user's name in the adapter_spinner_users row for
 * both the selected item and the drop-down entries. The base ArrayAdapter gets a layout id too,
 * but both overridden views inflate their own row, so the rows shown come from these overrides.
 */
package com.galnodex.datamobile.trade.adapters.Spinners

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.objects.User

class AdapterUsers(internal var mContext: Context, private val mUsers: List<User>) :
        ArrayAdapter<User>(mContext, R.layout.adapter_spinner_shops, mUsers) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val inflater = mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rowView = inflater.inflate(R.layout.adapter_spinner_users, parent, false)
        val tvName = rowView.findViewById<TextView>(R.id.tvAdapterSpinnerUserName)
        val name = mUsers[position].name
        // A user whose name is null makes the !! throw, so every User in the list needs a name.
        tvName.text = "" + name!!

        return rowView
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {

        val inflater = mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rowView = inflater.inflate(R.layout.adapter_spinner_users, parent, false)
        val tvName = rowView.findViewById<TextView>(R.id.tvAdapterSpinnerUserName)
        val name = mUsers[position].name
        tvName.text = "" + name!!

        return rowView
    }
}
