/*
 * Lists ATOL Online profiles, one row per profile, showing its name and a marker that appears only
 * on the default profile. Each row's menu button passes the clicked view and the row position to a
 * listener set through setOnListItemShowMenuListener. If no listener is set, the tap does nothing.
 * Rows start empty and are filled by updateList or by setting profiles directly. Whole-row taps go
 * to the click handling in DMBaseVH.
 */
package com.galnodex.datamobile.trade.adapters.Recyclers

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.elements.DMBaseFragmentActivity
import com.galnodex.datamobile.trade.common.elements.DMBaseRVAdapter
import com.galnodex.datamobile.trade.common.elements.DMBaseVH
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnListItemShowMenu
import com.galnodex.datamobile.trade.common.objects.atol_online.model.AtolOnlineProfile
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class AdapterAtolOnlineProfiles(internal var mActivity: DMBaseFragmentActivity) : DMBaseRVAdapter<AdapterAtolOnlineProfiles.AtolOnlineProfileViewHolder, AtolOnlineProfile>(), CoroutineScope {

    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    /**
     * Starts empty, so getItemCount is 0 until updateList runs or the list is replaced.
     */
    var profiles: MutableList<AtolOnlineProfile> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AtolOnlineProfileViewHolder {

        val rootView = LayoutInflater
                .from(mActivity)
                .inflate(R.layout.adapter_atol_online_profile_items, parent, false)

        return AtolOnlineProfileViewHolder(rootView)
    }

    override fun onBindViewHolder(holder: AtolOnlineProfileViewHolder, position: Int) {
        val atolOnlineProfile = profiles[position]

        holder.tvAdapterProfileName.text = atolOnlineProfile.name.toString()
        // Visibility is set in both branches because holders are reused. Otherwise a row that once
        // showed the default profile would keep its marker. GONE also removes the marker's space
        // from the layout.
        holder.ivIsDefaultProfile.visibility = if(atolOnlineProfile.isDefault){
            View.VISIBLE
        }else{
            View.GONE
        }

        // A new listener is attached on every bind, so it holds the position from that bind. The
        // adapter's listener field is read only at tap time.
        holder.ibAdapterProfileItemMenu.setOnClickListener{
            onListItemShowMenuListener?.onItemShowMenu(it, position)
        }
    }

    override fun getItemCount(): Int {
        return profiles.size
    }

    override fun updateList(recyclerView: RecyclerView, newList: List<AtolOnlineProfile>) {
        recyclerView.removeAllViews()
        profiles.clear()
        profiles.addAll(newList)
        notifyDataSetChanged()
    }

    /**
     * Nullable. Passing null to the setter detaches the current listener.
     */
    private var onListItemShowMenuListener : OnListItemShowMenu? = null
    fun setOnListItemShowMenuListener(listener: OnListItemShowMenu?) { onListItemShowMenuListener = listener }

    inner class AtolOnlineProfileViewHolder(itemView: View) : DMBaseVH(itemView, this@AdapterAtolOnlineProfiles) {

        internal var tvAdapterProfileName: TextView = itemView.findViewById(R.id.tvAdapterProfileName) as TextView
        internal var ibAdapterProfileItemMenu: ImageButton = itemView.findViewById(R.id.ibAdapterProfileItemMenu) as ImageButton
        internal var ivIsDefaultProfile: ImageView = itemView.findViewById(R.id.ivIsDefaultProfile) as ImageView

        init {
            // The holder itself handles whole-row taps. This compiles only because DMBaseVH is a
            // View.OnClickListener.
            itemView.setOnClickListener(this)
        }
    }
}
