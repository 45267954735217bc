/*
 * Abstract row holder whose onBind stores the bound position; an override that skips super leaves
 * currentPosition unchanged.
 */
package com.galnodex.datamobile.trade.adapters.Recyclers.abstrct

import android.support.v7.widget.RecyclerView
import android.view.View

abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
	var currentPosition: Int = 0

	protected abstract fun clear()

	open fun onBind(position: Int) {
		currentPosition = position
	}
}
