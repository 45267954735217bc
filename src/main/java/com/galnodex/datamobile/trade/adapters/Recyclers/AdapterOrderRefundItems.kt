/*
 * Binds refund detail rows to list item views, showing the name, unit price, quantity, a row
 * total, a menu button and a photo. updateList swaps the backing list in place. onBindViewHolder
 * then reads each row from it by position. Photos decode on the IO dispatcher inside coroutines
 * launched on the main dispatcher. Each holder keeps its own job, which is cancelled on rebind so
 * a late load cannot reach a recycled row. Menu taps go to the listener registered through
 * setOnListItemShowMenuListener, together with the bound position.
 */
package com.galnodex.datamobile.trade.adapters.Recyclers

import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.elements.DMBaseRVAdapter
import com.galnodex.datamobile.trade.common.elements.DMBaseVH
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnListItemShowMenu
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.OrderRefundDetail
import com.galnodex.datamobile.trade.forms.common.FragmentViewArt
import com.galnodex.datamobile.trade.forms.seller.ActivityOrderRefund

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AdapterOrderRefundItems (
        internal var mActivity: ActivityOrderRefund,
        private var mItems: MutableList<OrderRefundDetail>) :
        DMBaseRVAdapter<AdapterOrderRefundItems.ItemsViewHolder,
                OrderRefundDetail>(), CoroutineScope {

    /**
     * While no listener is registered, the safe call in the menu click handler makes taps on the
     * menu button do nothing.
     */
    private var onListItemShowMenuListener: OnListItemShowMenu? = null
    fun setOnListItemShowMenuListener(listener: OnListItemShowMenu?) { onListItemShowMenuListener = listener }
    /**
     * UI work inside launch runs on the main thread. The SupervisorJob keeps one failed image load
     * from cancelling the loads of other rows.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    override fun updateList(recyclerView: RecyclerView, newList: List<OrderRefundDetail>) {
        // The list object is kept and refilled in place. If newList is the same object as mItems,
        // clear empties it first, so the adapter ends up with no rows.
        recyclerView.removeAllViews()
        mItems.clear().also { mItems.addAll(newList) }
        // Rebinds every row, with no per-item diffing.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemsViewHolder {
        // attachToRoot is false because the RecyclerView attaches the holder view itself.
        val view = LayoutInflater.from(mActivity).inflate(R.layout.adapter_order_items, parent, false)
        return ItemsViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemsViewHolder, position: Int) {
        // Any exception while binding is printed instead of crashing the list.
        try {

            //region Данные
            val (_, _, _, _, mArtChar, mQty, mPrice, mSumOfSale) = mItems[position]
            //endregion Данные

            //region Наименование
            val name = mArtChar.name.orEmpty()
            // A null name shows as empty text.
            holder.tvAdapterOrderItemName.text = "$name"
            //endregion Наименование

            val price =  String.format(Utils.getResourcesString(R.string.res_delivery_row_price), Utils.formatDouble(mPrice))
            holder.tvAdapterOrderItemPrice.text = price

            // The total is shown only for quantities above one. For example, a quantity of 2 or
            // 1.5 shows it, while 1 or less hides it.
            if (mQty>1) {
                // The total comes from the item's sumWithDiscount, not from the destructured
                // mSumOfSale.
                val rowSumm = String.format(Utils.getResourcesString(R.string.res_delivery_row_summary), Utils.formatDouble(mItems[position].sumWithDiscount.toDouble()))
                holder.tvAdapterOrderItemTotal.text = rowSumm
                holder.tvAdapterOrderItemTotal.visibility = View.VISIBLE
            } else
                holder.tvAdapterOrderItemTotal.visibility = View.GONE

            //region Количество
            val qty = String.format(Utils.getResourcesString(R.string.item_adapter_item_qty),Utils.formatDouble(mQty))
            holder.tvAdapterOrderItemCount.text = qty
            //endregion Количество

            //region Событие клика на элемент списка
            holder.itemView.setOnClickListener{
                // The setting is read at click time, so a change takes effect without rebinding.
                if (Settings.DELIVERY_CAN_OPEN_ART_CARD_FROM_DOC)
                    FragmentViewArt.open(mActivity, mArtChar.artServerID, mArtChar.serverID, DMEnums.ViewArtsType.ReadOnly)
            }
            //endregion Событие клика на элемент списка

            //region Режим "Просмотр"
            if (mActivity.mode !== DMEnums.SellerOrderViewMode.USUALL)
                // The comparison is by identity, so any mode other than USUALL hides the menu
                // button.
                holder.ibAdapterOrderItemMenu.visibility = View.GONE
            //endregion Режим "Просмотр"

            //region Кнопка
            holder.ibAdapterOrderItemMenu.setOnClickListener { onListItemShowMenuListener?.onItemShowMenu(it, position) }
            //endregion Кнопка

            holder.imageJob?.cancel()
            // Cancelling the previous job first stops an earlier item's image from overwriting
            // this reused holder.
            holder.imageJob = launch {
                val drawable =  setImage(mArtChar, holder.ivAdapterOrderItemMainPhoto, holder.rlAdapterOrderItemMainPhoto)
                // A null result means there is no image path, or the file could not be decoded
                // into a drawable. Either way, the whole photo container is hidden.
                if (drawable != null) {
                    holder.rlAdapterOrderItemMainPhoto.visibility = View.VISIBLE
                    holder.ivAdapterOrderItemMainPhoto.setImageDrawable(drawable)
                } else {
                    holder.rlAdapterOrderItemMainPhoto.visibility = View.GONE
                }
            }
        } catch (ex: Exception)
        {
            // A failure leaves the row partly bound instead of crashing the list.
            ex.printStackTrace()
        }
    }

    override fun getItemCount() = mItems.size

    /**
     * An inner class gives the holder access to the adapter, which it passes to DMBaseVH.
     */
    inner class ItemsViewHolder(itemView: View) : DMBaseVH(itemView, this@AdapterOrderRefundItems) {

        internal var tvAdapterOrderItemName: TextView = itemView.findViewById(R.id.tvAdapterOrderItemName) as TextView
        internal var tvAdapterOrderItemPrice: TextView = itemView.findViewById(R.id.tvAdapterOrderItemPrice) as TextView
        internal var tvAdapterOrderItemPriceSale: TextView = itemView.findViewById(R.id.tvAdapterOrderItemPriceSale) as TextView
        internal var tvAdapterOrderItemCount: TextView = itemView.findViewById(R.id.tvAdapterOrderItemCount) as TextView
        internal var ivAdapterOrderItemSale: TextView = itemView.findViewById(R.id.ivAdapterOrderItemSale) as TextView
        internal var tvAdapterOrderItemTotal: TextView = itemView.findViewById(R.id.tvAdapterOrderItemTotal) as TextView
        internal var ivAdapterOrderItemMainPhoto: ImageView = itemView.findViewById(R.id.ivAdapterOrderItemMainPhoto) as ImageView
        internal var ibAdapterOrderItemMenu: ImageButton = itemView.findViewById(R.id.ibAdapterOrderItemMenu) as ImageButton
        internal var rlAdapterOrderItemMainPhoto: RelativeLayout = itemView.findViewById(R.id.rlAdapterOrderItemMainPhoto) as RelativeLayout
        /**
         * Holds the pending image load for the currently bound row; each bind replaces it.
         */
        internal var imageJob: Job? = null

        init {
            // Registers the holder as its own click listener. onBindViewHolder later replaces this
            // with its own lambda on the same itemView.
            itemView.setOnClickListener(this)
        }
    }

    /**
     * Decoding runs on the IO dispatcher. Drawable.createFromPath returns null when the path
     * cannot be decoded, and the caller turns that into a hidden photo.
     */
    private suspend fun setImage(mArtChar: ArtChar, mImage: ImageView, rlAdapterOrderItemMainPhoto: RelativeLayout): Drawable? = withContext(Dispatchers.IO) {
        when {
            mArtChar.mainImage != null -> {
                Drawable.createFromPath(mArtChar.mainImage)
            }
            else -> {
                null
            }
        }
    }
}
