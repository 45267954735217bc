/*
 * Adapter for a single-choice dialog list of strings, showing each entry in a CheckedTextView row.
 * The primary constructor copies the array into a SparseArray keyed by index. The two secondary
 * constructors delegate to it first, because they read that map to fill in the missing half of the
 * selection (value or position). A row click reports the value and position to the listener, then
 * calls the optional after-select callback, then checks the clicked row.
 */
package com.galnodex.datamobile.trade.adapters.Recyclers

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnDialogListAfterSelect
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnDialogListItemSelectedListener

class DMListDialogRecycler : RecyclerView.Adapter<DMListDialogRecycler.ItemsViewHolder> {
	var context: Context
	private var onDialogListAfterSelect: OnDialogListAfterSelect? = null
	var list: Array<out String?>
	/**
	 * Keys run 0 to n-1, so valueAt(i) returns list[i] and rows are read from here, not from list.
	 */
	private val listOfValues: SparseArray<String>
	/**
	 * Stays 0 when the constructor without a selection is used, so row 0 binds as checked.
	 */
	var selectedPosition = 0
	var selectedValue: String? = null
	var onItemSelectedListener: OnDialogListItemSelectedListener
	var isCheckMarkVisible: Boolean

	constructor(context: Context, list: Array<out String?>, selectedPosition: Int, onItemSelectedListener: OnDialogListItemSelectedListener, isCheckMarkVisible: Boolean) : this(context, list, onItemSelectedListener, isCheckMarkVisible) {
		this.selectedPosition = selectedPosition
		selectedValue = listOfValues.valueAt(selectedPosition)
		this.isCheckMarkVisible = isCheckMarkVisible
	}

	constructor(context: Context, list: Array<out String?>, selectedValue: String?, onItemSelectedListener: OnDialogListItemSelectedListener, isCheckMarkVisible: Boolean) : this(context, list, onItemSelectedListener, isCheckMarkVisible) {
		this.selectedValue = selectedValue
		// SparseArray.indexOfValue compares with ==, not equals. An equal string that is a
		// different instance gives -1, so only the value check in onBindViewHolder then marks the
		// row.
		selectedPosition = listOfValues.indexOfValue(selectedValue)
		this.isCheckMarkVisible = isCheckMarkVisible
	}

	constructor(context: Context, list: Array<out String?>, onItemSelectedListener: OnDialogListItemSelectedListener, isCheckMarkVisible: Boolean) {
		this.isCheckMarkVisible = isCheckMarkVisible
		this.context = context
		this.list = list
		this.onItemSelectedListener = onItemSelectedListener
		listOfValues = SparseArray()
		// For the array ["A", null], this stores 0 to "A" and 1 to null, keeping null entries.
		for (i in list.indices) {
			listOfValues.put(i, list[i])
		}
	}

	/**
	 * Until this is called the callback is null and clicks skip it.
	 */
	fun setOnAfterItemSelected(onDialogListAfterSelect: OnDialogListAfterSelect) {
		this.onDialogListAfterSelect = onDialogListAfterSelect
	}

	override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ItemsViewHolder {
		val inflater = LayoutInflater.from(context)
		val view = inflater.inflate(R.layout.dialog_list_new_item, parent, false)
		return ItemsViewHolder(view)
	}

	override fun getItemCount(): Int {
		return this@DMListDialogRecycler.listOfValues.size()
	}

	override fun onBindViewHolder(holder: ItemsViewHolder?, position: Int) {
		holder?.ctvListDialog?.text = listOfValues.valueAt(position)
		// A row is checked if its text equals selectedValue or its index equals selectedPosition.
		// For ["A", "B"] with value "B" and position 1, only row 1 is checked.
		holder?.ctvListDialog?.isChecked = listOfValues.valueAt(position) == this@DMListDialogRecycler.selectedValue || position == selectedPosition
		if(!isCheckMarkVisible) holder?.ctvListDialog?.setCheckMarkDrawable(null)
	}

	inner class ItemsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		internal var ctvListDialog = itemView.findViewById(R.id.ctvListDialog) as CheckedTextView

		init {
			itemView.setOnClickListener({
				onItemSelectedListener.onItemSelected(listOfValues.valueAt(adapterPosition), adapterPosition)
				onDialogListAfterSelect?.afterSelect()
				// Since keys equal indices, this sets the clicked row checked; other rows are not
				// unchecked here.
				ctvListDialog.isChecked = adapterPosition == listOfValues.indexOfKey(adapterPosition)
			})
		}
	}

}
