/*
 * Shows the lines of a delivery order in a RecyclerView. updateList copies a new list into the
 * adapter, and onBindViewHolder fills each row with the name, price, quantity, a sum or sale
 * figure chosen by Settings.TYPE_OF_SALE, any cancel reason and comment, and how many codes are
 * still to scan. Whether the row menu shows depends on Settings, the activity's mode and its
 * delivery's canceled state; a menu tap goes to the registered OnListItemShowMenu with the row
 * position. Each row's photo is decoded on the IO dispatcher in a coroutine owned by this adapter,
 * and the holder keeps that job so the next bind of the same holder cancels it.
 */
package com.galnodex.datamobile.trade.adapters.Recyclers

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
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
import com.galnodex.datamobile.trade.common.helpers.Enums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnListItemShowMenu
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.DocScanMarkedItem
import com.galnodex.datamobile.trade.forms.common.FragmentViewArt
import com.galnodex.datamobile.trade.forms.delivery.ActivityDeliveryOrder

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Binds DocScanMarkedItem rows and is its own CoroutineScope, so the photo loads started in
 * onBindViewHolder belong to this adapter's job.
 */
class AdapterDeliveryItems(activity: ActivityDeliveryOrder) :
    DMBaseRVAdapter<AdapterDeliveryItems.ItemsViewHolder, DocScanMarkedItem>(), CoroutineScope {
    /**
     * Main dispatcher so launched blocks can touch views; SupervisorJob so one failing image load
     * does not cancel the other rows' loads. Its parent is the activity's job, so the loads stop
     * when the screen is destroyed.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob(activity.coroutineContext[Job])
    /**
     * The adapter's own copy of the rows; updateList replaces its whole content, so later changes
     * to the caller's list do not reach it.
     */
    private val items = ArrayList<DocScanMarkedItem>()
    /**
     * Read on every bind for its mode and delivery, and used as the context for inflating rows and
     * opening the article card.
     */
    internal var activity: ActivityDeliveryOrder = activity
    /**
     * Optional; while it is null, menu taps do nothing.
     */
    private var onListItemShowMenuListener: OnListItemShowMenu? = null
    fun setOnListItemShowMenuListener(listener: OnListItemShowMenu?) { onListItemShowMenuListener = listener }

    /**
     * Replaces all rows and redraws every visible one; the recyclerView argument is not read here.
     */
    override fun updateList(recyclerView: RecyclerView, newList: List<DocScanMarkedItem>) {
        items.clear()
        items.addAll(newList)
        notifyDataSetChanged()
    }

    /**
     * Holders are built without regard to viewType, so every row uses the same layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterDeliveryItems.ItemsViewHolder {
        return ItemsViewHolder(LayoutInflater.from(activity).inflate(R.layout.adapter_list_delivery_details, parent, false))
    }

    /**
     * Every step runs inside one try block: if any step throws, the trace is printed and the steps
     * after it are skipped for this row, so those views keep what an earlier bind put there.
     */
    override fun onBindViewHolder(holder: AdapterDeliveryItems.ItemsViewHolder,position: Int) {
        try{
            val item = items[position]

            // A null name is shown as empty text, so the rest of this row's binding still runs.
            holder.tvAdapterDeliveryItemName.text = item.artChar.name ?: ""
            // The price is formatted with Utils.formatDouble and placed into the
            // res_delivery_row_price template.
            holder.tvAdapterDeliveryItemPrice.text = String.format(Utils.getResourcesString(R.string.res_delivery_row_price), Utils.formatDouble(item.price))

            // If TYPE_OF_SALE is neither AMOUNT nor PERCENT, the summary and sale views are not
            // touched on this bind.
            if(Settings.TYPE_OF_SALE == Enums.TypeOfSale.AMOUNT) {
                //если скидка фиксированная

                val summary = item.total
                //Отображаем сумму без учета скидки
                holder.tvAdapterDeliveryItemSummary.text =String.format(Utils.getResourcesString(R.string.res_delivery_row_summary), Utils.formatDouble(summary.toDouble()))
                // The sale line is set in both branches of each mode because a recycled holder may
                // still show the previous row's value.
                holder.tvAdapterDeliveryItemSummary.visibility = View.VISIBLE

                //Если есть скидка по документу
                if(item.sumOfSale > 0){
                    holder.tvAdapterDeliveryItemSumOfSale.visibility = View.VISIBLE
                    //Отображаем сумму скидки на позицию
                    holder.tvAdapterDeliveryItemSumOfSale.text =String.format(Utils.getResourcesString(R.string.res_delivery_row_sum_of_sale), Utils.formatDouble(item.sumOfSale))
                }else{
                    holder.tvAdapterDeliveryItemSumOfSale.visibility = View.GONE
                }

            }else if(Settings.TYPE_OF_SALE == Enums.TypeOfSale.PERCENT){
                //если скидка процентная

                val displayedSum = item.displayedSum

                //Отображаем сумму с учетом скидки по позиции
                holder.tvAdapterDeliveryItemSummary.text =String.format(Utils.getResourcesString(R.string.res_delivery_row_summary), Utils.formatDouble(displayedSum))
                holder.tvAdapterDeliveryItemSummary.visibility = View.VISIBLE

                //Если есть скидка по документу
                if(item.percentOfSale > 0){
                    holder.tvAdapterDeliveryItemSumOfSale.visibility = View.VISIBLE

                    //Отображаем процент скидки по документу
                    holder.tvAdapterDeliveryItemSumOfSale.text =String.format(Utils.getResourcesString(R.string.res_delivery_row_percent_of_sale), Utils.formatDouble(item.percentOfSale))
                }else{
                    holder.tvAdapterDeliveryItemSumOfSale.visibility = View.GONE
                }
            }

            // This only sets the starting state; the mode and delivery checks further down can
            // hide the button again but never show it.
            holder.ibAdapterDeliveryItemMenu.visibility = if (Settings.DELIVERY_CAN_CANCEL_POSITIONS) View.VISIBLE else View.GONE

            // The reason is shown only when the reason object exists and its value is not empty;
            // both other cases hide the line.
            val deliveryReasonCancel = item.deliveryReasonCancel
            if(deliveryReasonCancel != null){
                if(!Utils.nullOrEmpty(deliveryReasonCancel.value)){
                    holder.tvAdapterDeliveryItemCancelReason.visibility = View.VISIBLE
                    holder.tvAdapterDeliveryItemCancelReason.text = String.format(Utils.getResourcesString(R.string.res_delivery_row_cancel_by_reason), deliveryReasonCancel.value)
                }else{
                    holder.tvAdapterDeliveryItemCancelReason.visibility = View.GONE
                }
            }else{
                holder.tvAdapterDeliveryItemCancelReason.visibility = View.GONE
            }

            // Shown only for a non-empty cancel comment, otherwise hidden, so a recycled row never
            // keeps an old comment.
            if(!Utils.nullOrEmpty(item.commentCancel)){
                holder.tvAdapterDeliveryItemCommentCancel.visibility = View.VISIBLE
                holder.tvAdapterDeliveryItemCommentCancel.text = String.format(Utils.getResourcesString(R.string.res_delivery_row_cancel_comment), item.commentCancel)
            }else{
                holder.tvAdapterDeliveryItemCommentCancel.visibility = View.GONE
            }

            holder.tvAdapterDeliveryItemQty.text = String.format(Utils.getResourcesString(R.string.item_adapter_item_qty), Utils.formatDouble(item.qty))

            // Hidden first so that a recycled row does not keep the count from the item it showed
            // before.
            holder.tvAdapterDeliveryItemKmScannedQty.visibility = View.GONE
            if(item.isMarked() > 0 && activity.mode == DMEnums.DeliveryViewMode.USUALL){
                // Codes still missing: with kmRequiredToScan 5 and 3 entries in dataMatrixList,
                // kmQty is 2 and the line shows 2; with 5 entries it is 0 and the line stays
                // hidden.
                val kmQty = item.kmRequiredToScan - item.dataMatrixList.size
                if(kmQty > 0){
                    holder.tvAdapterDeliveryItemKmScannedQty.visibility = View.VISIBLE
                    holder.tvAdapterDeliveryItemKmScannedQty.text = String.format(Utils.getResourcesString(R.string.item_adapter_item_qty_of_scanned_km), kmQty)
                }
            }

            // Android keeps one click listener per view, so this replaces the listener that
            // ItemsViewHolder set in its init.
            holder.itemView.setOnClickListener {
                if (Settings.DELIVERY_CAN_OPEN_ART_CARD_FROM_DOC) {
                    FragmentViewArt.open(
                        activity,
                        item.artChar.artServerID,
                        item.artChar.serverID,
                        DMEnums.ViewArtsType.ReadOnly)
                }
            }

            // The menu can stay visible only in USUALL mode, and only while the activity holds a
            // delivery that is not canceled.
            if (activity.mode == DMEnums.DeliveryViewMode.USUALL) {
                // In USUALL mode the activity should already hold a delivery; without one the
                // menu stays hidden.
                val delivery = activity.delivery
                if(delivery == null || delivery.isCanceled){
                    holder.ibAdapterDeliveryItemMenu.visibility = View.GONE
                }
            }else{
                holder.ibAdapterDeliveryItemMenu.visibility = View.GONE
            }


            // Passes the position this row had when it was bound, together with the tapped button.
            holder.ibAdapterDeliveryItemMenu.setOnClickListener {
                onListItemShowMenuListener?.onItemShowMenu(it, position)
            }

            // Cancels the load started by an earlier bind of this holder; otherwise a slow decode
            // for a previous item could finish later and put its photo on this row.
            holder.imageJob?.cancel()
            holder.imageJob = launch {
                val bitmap = setImage(item.artChar, holder.ivAdapterDeliveryItemMainPhoto, holder.rlAdapterDeliveryItemMainPhoto)
                // A null bitmap hides the photo frame, which happens when the item has no image
                // path.
                if (bitmap != null) {
                    holder.rlAdapterDeliveryItemMainPhoto.visibility = View.VISIBLE
                    holder.ivAdapterDeliveryItemMainPhoto.setImageBitmap(bitmap)
                }else
                    holder.rlAdapterDeliveryItemMainPhoto.visibility = View.GONE
            }
        }catch(e: Exception){e.printStackTrace()}

    }

    /**
     * Counts the adapter's own copy of the rows, not the caller's list.
     */
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Decodes the file at mainImage on the IO dispatcher and scales and center-crops it to a 500
     * by 500 thumbnail; returns null when there is no path. The caller applies the result on the
     * main dispatcher.
     */
    private suspend fun setImage(mArtChar: ArtChar, mImage: ImageView, rlAdapterDeliveryItemMainPhoto: RelativeLayout): Bitmap? {
        return withContext(Dispatchers.IO) {
            if (mArtChar.mainImage != null) {
                val myBitmap = BitmapFactory.decodeFile(mArtChar.mainImage)
                val thumbnail = ThumbnailUtils.extractThumbnail(myBitmap, 500, 500)
                return@withContext thumbnail
            }else
                return@withContext null
        }
    }

    /**
     * Looks up every row view once when the holder is created, so binding does not search the
     * layout again.
     */
    inner class ItemsViewHolder(itemView: View) : DMBaseVH(itemView, this@AdapterDeliveryItems) {
        internal var rlAdapterDeliveryItemMainPhoto: RelativeLayout = itemView.findViewById(R.id.rlAdapterDeliveryItemMainPhoto)
        internal var tvAdapterDeliveryItemName: TextView = itemView.findViewById(R.id.tvAdapterDeliveryItemName)
        internal var tvAdapterDeliveryItemPrice: TextView = itemView.findViewById(R.id.tvAdapterDeliveryItemPrice)
        internal var tvAdapterDeliveryItemSumOfSale: TextView = itemView.findViewById(R.id.tvAdapterDeliveryItemSumOfSale)
        internal var tvAdapterDeliveryItemQty: TextView = itemView.findViewById(R.id.tvAdapterDeliveryItemQty)
        internal var tvAdapterDeliveryItemKmScannedQty: TextView = itemView.findViewById(R.id.tvAdapterDeliveryItemKmScannedQty)
        internal var tvAdapterDeliveryItemSummary: TextView = itemView.findViewById(R.id.tvAdapterDeliveryItemSummary)
        internal var tvAdapterDeliveryItemCancelReason: TextView = itemView.findViewById(R.id.tvAdapterDeliveryItemCancelReason)
        internal var tvAdapterDeliveryItemCommentCancel: TextView = itemView.findViewById(R.id.tvAdapterDeliveryItemCommentCancel)
        internal var ivAdapterDeliveryItemMainPhoto: ImageView = itemView.findViewById(R.id.ivAdapterDeliveryItemMainPhoto)
        internal var ibAdapterDeliveryItemMenu: ImageButton = itemView.findViewById(R.id.ibAdapterDeliveryItemMenu)
        /**
         * The photo load running for the item this holder shows now, or null before the first
         * bind.
         */
        internal var imageJob: Job? = null

        /**
         * This listener is in place only until the first bind, which replaces it with the
         * article-card listener.
         */
        init {
            itemView.setOnClickListener(this)
        }

    }
}
