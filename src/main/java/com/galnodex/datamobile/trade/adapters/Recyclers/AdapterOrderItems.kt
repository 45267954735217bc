/*
 * Binds the line items of a seller order into a RecyclerView row by row, showing name, unit price,
 * quantity, a total for several units, a sale badge with the sale price, an optional nested list
 * of complex sub-items and a thumbnail photo. The adapter keeps the caller's mutable list and
 * refills it in place on updateList, then redraws all rows. Each bind resets every view a recycled
 * holder may have changed, builds a fresh nested adapter when the item needs one, and starts a
 * coroutine that decodes the photo on the IO dispatcher and shows it on the main thread. The
 * caller sets the menu listeners, the complex one before any item with complex details is bound.
 */
package com.galnodex.datamobile.trade.adapters.Recyclers

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.media.ThumbnailUtils
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.elements.DMBaseRVAdapter
import com.galnodex.datamobile.trade.common.elements.DMBaseVH
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnListComplexItemShowMenu
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnListItemShowMenu
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.OrderDetail
import com.galnodex.datamobile.trade.forms.seller.ActivitySellerOrder

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AdapterOrderItems(mActivity: ActivitySellerOrder, mItems: MutableList<OrderDetail>) : DMBaseRVAdapter<AdapterOrderItems.ItemsViewHolder, OrderDetail>(), CoroutineScope {
    internal var mActivity: ActivitySellerOrder
    internal var mItems: MutableList<OrderDetail>
    private var onListItemShowMenuListener: OnListItemShowMenu? = null
    fun setOnListItemShowMenuListener(listener: OnListItemShowMenu?) { onListItemShowMenuListener = listener }
    /**
     * Declared lateinit, so binding an item with complex details before the setter has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var onListComplexItemShowMenuListener: OnListComplexItemShowMenu
    fun setOnListComplexItemShowMenuListener(listener: OnListComplexItemShowMenu) { onListComplexItemShowMenuListener = listener }
    /**
     * Main makes the launched image coroutines update views on the UI thread; SupervisorJob keeps
     * one failing image load from cancelling the loads of the other rows.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    init {
        this.mActivity = mActivity
        this.mItems = mItems
    }

    /**
     * Производим обновления списка новыми значениями синхронно.
     **/
    override fun updateList(recyclerView: RecyclerView, newList: List<OrderDetail>) {
        // Clears and refills the same list object passed to the constructor, so the caller's list
        // changes too; notifyDataSetChanged then rebinds every visible row with no item
        // animations.
        mItems.clear()
        mItems.addAll(newList)
        this@AdapterOrderItems.notifyDataSetChanged()
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself, while the parent still
     * supplies the layout params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemsViewHolder {
        val itemView = LayoutInflater.from(mActivity)
            .inflate(R.layout.adapter_order_items, parent, false)
        return ItemsViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ItemsViewHolder, position: Int) {
        // получаем выбранный объект
        val mOrderDetail = mItems[position]
        // A null name is shown as empty text.
        holder.tvAdapterOrderItemName.text = mOrderDetail.artChar.name ?: ""
        holder.tvAdapterOrderItemPrice.text = String.format(Utils.getResourcesString(R.string.item_adapter_item_price), Utils.formatDouble(mOrderDetail.price)) + " " + Utils.getResourcesString(R.string.res_rub)
        // The total line appears only for quantities above one; for a single unit it would just
        // repeat the price.
        if (mOrderDetail.qty > 1) {
            holder.tvAdapterOrderItemTotal.text = String.format(Utils.getResourcesString(R.string.item_adapter_item_total_sum), Utils.formatDouble(mOrderDetail.sum.toDouble())) + " " + Utils.getResourcesString(R.string.res_rub)
            holder.tvAdapterOrderItemTotal.visibility = View.VISIBLE
        } else {
            holder.tvAdapterOrderItemTotal.visibility = View.GONE
        }
        // Sale styling applies only when the ordered price equals the article's current price
        // value and Utils.isPriceSale reports a sale; each !! throws if the article has no price.
        if (mOrderDetail.artChar.price!!.getPriceValue() == mOrderDetail.price && Utils.isPriceSale(mOrderDetail.artChar.price!!)) {
            holder.ivAdapterOrderItemSale.setVisibility(View.VISIBLE)
            // toInt drops the fraction of the percentage before formatting, so 14.7 becomes 14 and
            // the badge reads minus 14 percent.
            holder.ivAdapterOrderItemSale.setText("-" + Utils.formatDouble(Utils.getDifferenceOfPercentSale(mOrderDetail.price, mOrderDetail.artChar.price!!.priceSaleValue).toInt().toDouble()) + "%")
            holder.tvAdapterOrderItemPriceSale.setVisibility(View.VISIBLE)
            holder.tvAdapterOrderItemPriceSale.setText(Utils.formatDouble(mOrderDetail.artChar.price!!.priceSaleValue) + " руб")
            holder.tvAdapterOrderItemPrice.setPaintFlags(holder.tvAdapterOrderItemPrice.getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG)
            holder.tvAdapterOrderItemPrice.setTextColor(mActivity.getResources().getColor(R.color.colorArtPriceNotActual))
            // The textSize property setter takes sp units.
            holder.tvAdapterOrderItemPrice.textSize = 12f
        } else {
            holder.ivAdapterOrderItemSale.visibility = View.GONE
            holder.tvAdapterOrderItemPriceSale.visibility = View.GONE
            // Holders are reused, so this branch undoes each sale change: it clears only the
            // strike-through bit and restores the color and size saved in the holder, in pixels
            // because TextView.textSize reports pixels.
            holder.tvAdapterOrderItemPrice.paintFlags = holder.tvAdapterOrderItemPrice.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            holder.tvAdapterOrderItemPrice.setTextColor(holder.priceTextColors)
            holder.tvAdapterOrderItemPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.priceTextSize)
        }
        holder.tvAdapterOrderItemCount.text = String.format(Utils.getResourcesString(R.string.item_adapter_item_qty), Utils.formatDouble(mOrderDetail.qty))
        // The item menu button is offered only while the activity is in USUALL mode.
        holder.ibAdapterOrderItemMenu.visibility = if (mActivity.mode == DMEnums.SellerOrderViewMode.USUALL) View.VISIBLE else View.GONE
        // The click reports the position captured at this bind; with no listener set it does
        // nothing.
        holder.ibAdapterOrderItemMenu.setOnClickListener(View.OnClickListener { view ->
            if (onListItemShowMenuListener != null) onListItemShowMenuListener!!.onItemShowMenu(view, position)
        })
        holder.llAdapterOrderItemComplex.visibility = if (mOrderDetail.hasComplexDetails()) View.VISIBLE else View.GONE
        // Every bind of an item with complex details creates a new nested adapter and vertical
        // layout manager and hands it the complex-item menu listener.
        if (mOrderDetail.hasComplexDetails()) {
            val adapterOrderComplexItems = AdapterOrderComplexItems(mActivity, mOrderDetail, mOrderDetail.complexDetails)
            adapterOrderComplexItems.onListItemShowMenuListener = onListComplexItemShowMenuListener
            holder.rvAdapterOrderItemComplex.layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
            holder.rvAdapterOrderItemComplex.adapter = adapterOrderComplexItems
        }
        // Cancelling the job from the previous bind stops a slow load for an earlier item from
        // putting its bitmap into this reused row.
        holder.imageJob?.cancel()
        holder.imageJob = launch {
            // получаем изображение.
            val image = setImage(mOrderDetail.artChar, holder)
            // With no image the whole photo container is hidden, not just the bitmap.
            if (image != null) {
                holder.ivAdapterOrderItemMainPhoto.setImageBitmap(image)
                holder.rlAdapterOrderItemMainPhoto.visibility = View.VISIBLE
            } else holder.rlAdapterOrderItemMainPhoto.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int = mItems.size

    /**
     * Inner so it can pass this adapter to DMBaseVH; the holder itself is set as the row's click
     * listener.
     */
    inner class ItemsViewHolder(itemView: View) : DMBaseVH(itemView, this@AdapterOrderItems) {
        internal var tvAdapterOrderItemName: TextView
        internal var tvAdapterOrderItemPrice: TextView
        internal var tvAdapterOrderItemPriceSale: TextView
        internal var tvAdapterOrderItemCount: TextView
        internal var ivAdapterOrderItemSale: TextView
        internal var tvAdapterOrderItemTotal: TextView
        internal var ivAdapterOrderItemMainPhoto: ImageView
        internal var ibAdapterOrderItemMenu: ImageButton
        internal var rlAdapterOrderItemMainPhoto: RelativeLayout
        internal var llAdapterOrderItemComplex: LinearLayout
        internal var rvAdapterOrderItemComplex: RecyclerView
        /**
         * Saved from the freshly inflated layout before any bind changes them, so they serve as
         * the non-sale defaults.
         */
        internal var priceTextColors: ColorStateList
        internal var priceTextSize: Float
        /**
         * Image coroutine started by the latest bind of this holder; the next bind cancels it.
         */
        internal var imageJob: Job? = null

        init {
            tvAdapterOrderItemName = itemView.findViewById(R.id.tvAdapterOrderItemName)
            tvAdapterOrderItemPrice = itemView.findViewById(R.id.tvAdapterOrderItemPrice)
            tvAdapterOrderItemPriceSale = itemView.findViewById(R.id.tvAdapterOrderItemPriceSale)
            tvAdapterOrderItemCount = itemView.findViewById(R.id.tvAdapterOrderItemCount)
            ivAdapterOrderItemSale = itemView.findViewById(R.id.ivAdapterOrderItemSale)
            tvAdapterOrderItemTotal = itemView.findViewById(R.id.tvAdapterOrderItemTotal)
            ivAdapterOrderItemMainPhoto = itemView.findViewById(R.id.ivAdapterOrderItemMainPhoto)
            ibAdapterOrderItemMenu = itemView.findViewById(R.id.ibAdapterOrderItemMenu)
            rlAdapterOrderItemMainPhoto = itemView.findViewById(R.id.rlAdapterOrderItemMainPhoto)
            llAdapterOrderItemComplex = itemView.findViewById(R.id.llAdapterOrderItemComplex)
            rvAdapterOrderItemComplex = itemView.findViewById(R.id.rvAdapterOrderItemComplex)
            priceTextColors = tvAdapterOrderItemPrice.textColors
            priceTextSize = tvAdapterOrderItemPrice.textSize
            itemView.setOnClickListener(this)
        }
    }

    /**
     * Switches to the IO dispatcher, decodes the full file at mainImage and cuts a 500 by 500
     * thumbnail from it; an article without a path gives null without touching the disk.
     */
    private suspend fun setImage(mArtChar: ArtChar, mItemsViewHolder: ItemsViewHolder): Bitmap? {
        return withContext(Dispatchers.IO) {
            if (mArtChar.mainImage != null) {
                val myBitmap = BitmapFactory.decodeFile(mArtChar.mainImage)
                return@withContext ThumbnailUtils.extractThumbnail(myBitmap, 500, 500)
            } else
                return@withContext null
        }
    }
}
