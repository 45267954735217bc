/*
 * Lists the values of one property in a RecyclerView and tracks one of them as selectedValue.
 * setSelectedProperty finds the matching entry in mPropValues by its value string, moves the
 * selected flag from the old choice to that entry, and forces a rebind. onBindViewHolder then
 * highlights the row whose value equals the selected one. The selection is always an element of
 * mPropValues, not the object passed in, so the flag is set on the adapter's own items. Rows are
 * inflated with the supplied Context rather than a fragment.
 */
package com.galnodex.datamobile.trade.adapters.Recyclers

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.elements.DMBaseRVAdapter
import com.galnodex.datamobile.trade.common.elements.DMBaseVH
import com.galnodex.datamobile.trade.common.objects.PropertyValue

class AdapterSelectedProperties(
        internal var mContext: Context, internal var mPropValues: MutableList<PropertyValue>) :
        DMBaseRVAdapter<AdapterSelectedProperties.PropertyValueViewHolder, PropertyValue>() {

    /**
     * Set only inside setSelectedProperty, and only to an element found in mPropValues; it stays
     * null until a first match is made.
     */
    var selectedValue: PropertyValue? = null
        private set

    override fun updateList(recyclerView: RecyclerView, newList: List<PropertyValue>) {
        recyclerView.removeAllViews()
        mPropValues.clear()
        mPropValues.addAll(newList)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PropertyValueViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.adapter_list_selected_property, parent, false)
        return PropertyValueViewHolder(view)
    }

    override fun onBindViewHolder(holder: PropertyValueViewHolder, position: Int) {
        val valueName = mPropValues[position].value

        // A row is highlighted when its value equals selectedValue.value.
        if (selectedValue != null)
            if (selectedValue!!.value == valueName)
                // The highlight is applied by handing the holder's view to setSelectedItem, and
                // only for the row that matches.
                setSelectedItem(holder.view)

        // `!!` throws when the value is null.
        holder.tvAdapterSelectedPropertyValue.text = "" + valueName!!
    }

    fun setSelectedProperty(selectedProperty: PropertyValue?) {
        // A null argument, or a value with no match, leaves the selection and all flags untouched
        // and skips the rebind. Example: with values A and B and A selected, asking for C finds
        // nothing, so A stays selected.
        if (selectedProperty != null) {
// Поиск значения свойства
            val value = getValueByValue(selectedProperty.value)
            if (value != null) {
// Выбор этого значения и обновление
                selectedValue?.selected = false
                selectedValue = value
                selectedValue!!.selected = true
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Returns the first index whose value equals newValue, or -1 if none does. With
     * duplicates, the first one wins.
     */
    fun getValuePosition(newValue: String): Int {
        var result = -1
        for (i in mPropValues.indices)
            if (mPropValues[i].value == newValue) {
                result = i
                break
            }
        return result
    }

    /**
     * Does the same linear scan as getValuePosition but returns the element itself, or null when
     * nothing matches. Because newValue may be null, a null argument matches the first entry whose
     * value is also null.
     */
    fun getValueByValue(newValue: String?): PropertyValue? {
        var result: PropertyValue? = null
        for (i in mPropValues.indices)
            if (mPropValues[i].value == newValue) {
                result = mPropValues[i]
                break
            }
        return result
    }

    override fun getItemCount(): Int {
        return mPropValues.size
    }

    inner class PropertyValueViewHolder(itemView: View) : DMBaseVH(itemView, this@AdapterSelectedProperties) {
        internal var tvAdapterSelectedPropertyValue: TextView = itemView.findViewById<View>(R.id.tvAdapterSelectedPropertyValue) as TextView

        init {
            // Each row tap goes to this holder; click handling comes from DMBaseVH, which receives
            // this adapter.
            itemView.setOnClickListener(this)
        }
    }
}
