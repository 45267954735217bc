/*
 * Lists the scanned barcodes of a delivery, showing each marked code as its GTIN and serial number
 * and any other code as the raw barcode, with a menu button on each row. mItems starts empty and
 * is refilled by updateList, after which the RecyclerView rebinds rows through onBindViewHolder.
 * Menu taps are forwarded with the row position to a listener that may be set or cleared at any
 * time.
 */
package com.galnodex.datamobile.trade.adapters.Recyclers

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.elements.DMBaseRVAdapter
import com.galnodex.datamobile.trade.common.elements.DMBaseVH
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnListItemShowMenu
import com.galnodex.datamobile.trade.common.marking.Kiz
import com.galnodex.datamobile.trade.common.marking.MarkingLocator
import com.galnodex.datamobile.trade.common.objects.DeliveryDetailsBarcode
import com.galnodex.datamobile.trade.forms.delivery.ActivityDeliveryOrder

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class AdapterDeliveryScanMarkedItems(internal var mActivity: ActivityDeliveryOrder) : DMBaseRVAdapter<AdapterDeliveryScanMarkedItems.ScanMarkedViewHolder, DeliveryDetailsBarcode>(), CoroutineScope {

    /**
     * Nullable so rows can be bound before a listener is set; with none, menu taps do nothing.
     */
    private var onListItemShowMenuListener: OnListItemShowMenu? = null
    fun setOnListItemShowMenuListener(listener: OnListItemShowMenu?) { onListItemShowMenuListener = listener }

    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    /**
     * Caches the name text and menu button once per row; row clicks are handled by the holder
     * itself through its base class.
     */
    inner class ScanMarkedViewHolder(itemView: View) : DMBaseVH(itemView, this@AdapterDeliveryScanMarkedItems) {
        internal var tvAdapterMarkedItemName: TextView
        internal var ibAdapterOrderItemMenu: ImageButton

        init {

            tvAdapterMarkedItemName = itemView.findViewById(R.id.tvAdapterMarkedItemName)
            ibAdapterOrderItemMenu = itemView.findViewById(R.id.ibAdapterOrderItemMenu)

            itemView.setOnClickListener(this)
        }
    }

    var mItems: MutableList<DeliveryDetailsBarcode> = ArrayList()

    /**
     * Метод обновления адаптера
     *
     * @param recyclerView
     * @param newList
     */

    override fun updateList(recyclerView: RecyclerView, newList: List<DeliveryDetailsBarcode>) {
        // The same list instance is kept, so any reference to mItems sees the new contents, and
        // notifyDataSetChanged then rebinds every visible row.
        recyclerView.removeAllViews()
        mItems.clear()
        mItems.addAll(newList)
        notifyDataSetChanged()
    }

    /**
     * Метод создающий видимый элемент списка
     *
     * @param parent
     * @param viewType
     * @return - Возвращает объект класса DMBaseVH
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScanMarkedViewHolder {
        val layoutInflater = LayoutInflater.from(mActivity)
        return ScanMarkedViewHolder(layoutInflater.inflate(R.layout.adapter_delivery_scan_marked_items, parent, false))
    }

    /**
     * Метод заполнения данными объекта класса DMBaseVH
     *
     * @param holder
     * @param position
     */
    override fun onBindViewHolder(holder: ScanMarkedViewHolder, position: Int) {
        with(mItems[position]) {
            // A null barcode is passed as an empty string. A non-null result means MarkingLocator
            // recognised the code as marked, and its parsed form feeds Kiz, whose GTIN and serial
            // number are shown on two lines.
            val marking = MarkingLocator.getMarkingInstanceByBarcode(this.barcodeFull.orEmpty())
            marking?.let {
                val kiz = Kiz(marking.parseBarcode())
                holder.tvAdapterMarkedItemName.text = "GTIN: ${kiz.gtin}\nSN: ${kiz.sn}"
            } ?: kotlin.run { holder.tvAdapterMarkedItemName.text = this.barcodeFull.toString() }
        }
        // The listener field is read when the button is tapped, not at bind time, so a listener
        // set later still applies; the position passed is the one this row was bound at.
        holder.ibAdapterOrderItemMenu.setOnClickListener { onListItemShowMenuListener?.onItemShowMenu(it, position) }
    }

    /**
     * Метод возвращающий количество записей
     *
     * @return - Возвращает количество записей в списке
     */
    override fun getItemCount(): Int {
        return mItems.size
    }
}
