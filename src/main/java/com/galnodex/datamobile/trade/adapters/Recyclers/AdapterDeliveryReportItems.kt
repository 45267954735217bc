/*
 * Shows a delivery report as rows with an article name, delivery number, formatted quantity and
 * main-image thumbnail. updateList refills the list passed to the constructor, after which the
 * RecyclerView drives getItemCount, onCreateViewHolder and onBindViewHolder. Binding sets the text
 * at once and starts a coroutine in the adapter's main-thread scope, which has setImage decode the
 * picture on the IO dispatcher. The image view's tag ties each pending load to the row it was
 * started for.
 */
package com.galnodex.datamobile.trade.adapters.Recyclers

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.elements.DMBaseRVAdapter
import com.galnodex.datamobile.trade.common.elements.DMBaseVH
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnListItemShowMenu
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.ReportDetail

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AdapterDeliveryReportItems(internal var mFragment: DMBaseFragment, internal var mItems: MutableList<ReportDetail>) : DMBaseRVAdapter<AdapterDeliveryReportItems.ItemsViewHolder, ReportDetail>(), CoroutineScope {
    /**
     * Launched blocks start on the main thread so they can touch views, and the SupervisorJob
     * keeps one failed image load from cancelling the scope and with it every later load.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    lateinit var onListItemShowMenuListener: OnListItemShowMenu

    /**
     * Finds each row's views once, so rebinding only sets values; the holder itself, through its
     * base class, handles row clicks.
     */
    inner class ItemsViewHolder(itemView: View) : DMBaseVH(itemView, this@AdapterDeliveryReportItems) {
        internal var tvAdapterDeliveryReportItemName: TextView
        internal var tvAdapterDeliveryReportItemNumber: TextView
        internal var tvAdapterDeliveryReportItemCount: TextView
        internal var ivAdapterDeliveryReportItemSale: TextView
        internal var ivAdapterDeliveryReportItemMainPhoto: ImageView
        internal var cvAdapterDeliveryReportItem: CardView

        init {
            tvAdapterDeliveryReportItemName = itemView.findViewById(R.id.tvAdapterDeliveryReportItemName)
            tvAdapterDeliveryReportItemNumber = itemView.findViewById(R.id.tvAdapterDeliveryReportItemNumber)
            tvAdapterDeliveryReportItemCount = itemView.findViewById(R.id.tvAdapterDeliveryReportItemCount)
            ivAdapterDeliveryReportItemSale = itemView.findViewById(R.id.ivAdapterDeliveryReportItemSale)
            ivAdapterDeliveryReportItemMainPhoto = itemView.findViewById(R.id.ivAdapterDeliveryReportItemMainPhoto)
            cvAdapterDeliveryReportItem = itemView.findViewById(R.id.cvAdapterDeliveryReportItem)
            itemView.setOnClickListener(this)
        }
    }

    /**
     * Метод обновления адаптера
     *
     * @param recyclerView
     * @param newList
     */
    override fun updateList(recyclerView: RecyclerView, newList: List<ReportDetail>) {
        // Mutates the list given to the constructor in place, so the caller's list changes too,
        // and notifyDataSetChanged then makes every visible row rebind from the new contents.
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
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemsViewHolder {
        val layoutInflater = LayoutInflater.from(mFragment.parentActivity)
        return ItemsViewHolder(layoutInflater.inflate(R.layout.adapter_list_delivery_report_items, parent, false))
    }

    /**
     * Метод заполнения данными объекта класса DMBaseVH
     *
     * @param holder
     * @param position
     */
    override fun onBindViewHolder(holder: ItemsViewHolder, position: Int) {
        // A null name or delivery number is shown as empty text, so the rest of the row is bound.
        try {
            // Destructures in component order: the quantity, the article (used for the name and
            // image) and the delivery (used for the number). The catch covers only this
            // synchronous binding; the launched image load runs later, outside it.
            val (count, ac, delivery) = mItems[position]

            holder.tvAdapterDeliveryReportItemName.text = ac.name ?: ""
            holder.tvAdapterDeliveryReportItemNumber.text = delivery.number ?: ""

            holder.tvAdapterDeliveryReportItemCount.text = String.format(Utils.getResourcesString(R.string.item_adapter_item_qty), Utils.formatDouble(count))

            // The decode runs off the main thread and the bitmap is set back on Main; no bitmap
            // means the view stays empty. A result is applied only if the row still shows this item.
            holder.ivAdapterDeliveryReportItemMainPhoto.tag = ac
            // Clearing the drawable first stops a recycled row from showing the previous item's
            // picture while the new decode is pending.
            holder.ivAdapterDeliveryReportItemMainPhoto.setImageDrawable(null)
            launch {
                val nearestBM = setImage(ac, holder.ivAdapterDeliveryReportItemMainPhoto)
                // For example, a row bound to item A is rebound to item B before A's decode ends;
                // the tag now holds B, so A's bitmap is dropped. Identity is compared, so equal
                // but distinct articles count as different.
                if (holder.ivAdapterDeliveryReportItemMainPhoto.tag !== ac) return@launch
                nearestBM?.let {
                    holder.ivAdapterDeliveryReportItemMainPhoto.setImageBitmap(it)
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Метод возвращающий количество записей
     *
     * @return - Возвращает количество записей в списке
     */
    override fun getItemCount(): Int {
        return mItems.size
    }

    /**
     * Returns null when the article has no main image path; otherwise it decodes that file and
     * scales and centre-crops it to a 500 by 500 thumbnail, on the IO dispatcher so the main
     * thread is not blocked.
     */
    private suspend fun setImage(artChar: ArtChar, image: ImageView): Bitmap? =
            withContext(Dispatchers.IO) {
                artChar.mainImage?.let {
                    return@withContext ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(it), 500, 500)
                }
                null
            }

}
