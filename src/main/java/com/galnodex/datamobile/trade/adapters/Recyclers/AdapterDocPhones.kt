/*
 * Shows a list of phone numbers in a RecyclerView, where each row holds the number as text and a
 * button that calls it. The adapter keeps its own copy of the numbers. updateList replaces that
 * copy and redraws the whole list. The call button starts an ACTION_CALL intent only when the
 * CALL_PHONE permission is held.
 */
package com.galnodex.datamobile.trade.adapters.Recyclers

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.elements.DMBaseRVAdapter
import com.galnodex.datamobile.trade.common.elements.DMBaseVH
import com.galnodex.datamobile.trade.common.helpers.Utils

class AdapterDocPhones(internal var mContext: Context,
                       phones: List<String>) : DMBaseRVAdapter<AdapterDocPhones.PhonesViewHolder, String>() {

    /**
     * Copied from the constructor argument, so later changes to the caller's list don't reach the
     * adapter, and clearing it here doesn't touch the caller's list.
     */
    private val mPhones: MutableList<String> = phones.toMutableList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhonesViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.adapter_list_delivery_phones, parent, false)
        return PhonesViewHolder(view)
    }

    override fun onBindViewHolder(holder: PhonesViewHolder, position: Int) {
        holder.tvAdapterDeliveryPhone.text = "" + mPhones[position]
        // The listener is set again on every bind and captures that bind's position; for example,
        // position 2 builds a tel: URI from the third number.
        holder.btnAdapterDeliveryPhone.setOnClickListener {
            try {
                val callIntent = Intent(Intent.ACTION_CALL, Uri.parse("tel:${mPhones[position]}"))
                // If CALL_PHONE isn't granted, the click does nothing: no call is placed and no
                // message is shown.
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED
                ) {
                    return@setOnClickListener
                }
                mContext.startActivity(callIntent)
            } catch (e: Exception) {
                // Any exception while building or starting the call is passed to Utils.showError
                // as a message instead of propagating.
                Utils.showError("Не удалось совершить звонок")
            }
        }

    }

    override fun getItemCount(): Int {
        return mPhones.size
    }

    override fun updateList(recyclerView: RecyclerView, newList: List<String>) {
        recyclerView.removeAllViews()
        mPhones.clear()
        mPhones.addAll(newList)
        notifyDataSetChanged()
    }

    inner class PhonesViewHolder(itemView: View) : DMBaseVH(itemView, this@AdapterDocPhones) {
        internal var tvAdapterDeliveryPhone: TextView
        internal var btnAdapterDeliveryPhone: ImageButton

        init {
            tvAdapterDeliveryPhone = itemView.findViewById<View>(R.id.tvAdapterDeliveryPhone) as TextView
            btnAdapterDeliveryPhone = itemView.findViewById<View>(R.id.btnAdapterDeliveryPhone) as ImageButton
            itemView.setOnClickListener(this)
        }
    }
}
