package com.galnodex.datamobile.trade.adapters.Recyclers.diffUtil

import android.support.v7.util.DiffUtil

import com.galnodex.datamobile.trade.common.objects.ArtChar

/**
 * Lets DiffUtil compare two lists of article characteristics. Null entries (loading placeholders)
 * never match anything, so they are removed and inserted rather than updated.
 */
class ArtCharDiffUtilCallback(private val oldList: List<ArtChar?>, private val newList: List<ArtChar?>)
    : DiffUtil.Callback() {

    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition] ?: return false
        val newItem = newList[newItemPosition] ?: return false
        return oldItem.serverID == newItem.serverID
    }

    /**
     * Compares the fields a row shows: name, price and unit.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition] ?: return false
        val newItem = newList[newItemPosition] ?: return false
        return oldItem.name == newItem.name &&
                oldItem.price == newItem.price &&
                oldItem.unitName == newItem.unitName
    }
}
