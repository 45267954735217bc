/*
 * RecyclerView adapter that shows one row per user with the user's name, inflating rows from the
 * fragment's parent activity. The rows come from mUsers, which is the list passed to the
 * constructor. updateList replaces that list's contents in place and redraws every row. Each
 * holder registers itself as its row's click listener and is built with this adapter.
 */
package com.galnodex.datamobile.trade.adapters.Recyclers

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.elements.DMBaseRVAdapter
import com.galnodex.datamobile.trade.common.elements.DMBaseVH
import com.galnodex.datamobile.trade.common.objects.User

/**
 * Адаптер для списка пользователей
 */
class AdapterUsers(internal var mFragment: DMBaseFragment, internal var mUsers: MutableList<User>) : DMBaseRVAdapter<AdapterUsers.UsersViewHolder, User>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UsersViewHolder {
        val inflater = LayoutInflater.from(mFragment.parentActivity)
        return UsersViewHolder(inflater.inflate(R.layout.adapter_list_users, parent, false))
    }

    override fun onBindViewHolder(holder: UsersViewHolder, position: Int) {
        // Every user must have a non-null name; a null name makes !! throw while the row is bound.
        val name = mUsers[position].name!!
        holder.tvAdapterUsersName.text = "$name"
    }

    override fun getItemCount(): Int {
        return mUsers.size
    }

	/**
	 * The caller's list is emptied and refilled, so passing mUsers itself as newList leaves the
	 * adapter empty.
	 */
	override fun updateList(recyclerView: RecyclerView, newList: List<User>) {

		recyclerView.removeAllViews()
		mUsers.clear()

		mUsers.addAll(newList)
		// No per-item changes are reported, so every visible row is rebound.
		notifyDataSetChanged()
    }

    inner class UsersViewHolder(itemView: View) : DMBaseVH(itemView, this@AdapterUsers) {

        var tvAdapterUsersName: TextView

        init {
			tvAdapterUsersName = itemView.findViewById(R.id.tvAdapterUsersName) as TextView
			itemView.setOnClickListener(this)
        }
    }
}
