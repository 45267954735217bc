/*
 * Shows the positions of a refund document as rows of a RecyclerView, one row per
 * DocScanMarkedItem. updateList replaces the adapter's own copy of the items and redraws every
 * row. onBindViewHolder then fills each row from that copy, from the global Settings flags, and
 * from the owning ActivityRefund's mode and document. The adapter is itself a main-thread
 * CoroutineScope: each bind starts a job that reads the item's main image file on the IO
 * dispatcher, then shows or hides the photo area. Taps on a row's menu button go to the registered
 * listener along with the row position.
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
import com.galnodex.datamobile.trade.common.helpers.Enums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnListItemShowMenu
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.DocScanMarkedItem
import com.galnodex.datamobile.trade.forms.common.FragmentViewArt
import com.galnodex.datamobile.trade.forms.delivery.ActivityRefund

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Keeps the activity to inflate row layouts, read the current view mode and document, and open the
 * article card.
 */
class AdapterDeliveryRefundItems(mActivity: ActivityRefund) :
    DMBaseRVAdapter<AdapterDeliveryRefundItems.ItemsViewHolder, DocScanMarkedItem>(), CoroutineScope {
    internal var mActivity: ActivityRefund = mActivity

    /**
     * Private copy that getItemCount and onBindViewHolder read. Only updateList changes it.
     */
    private val mItems: MutableList<DocScanMarkedItem> = mutableListOf()

    /**
     * Stays null until a listener is set, and menu taps are ignored while it is null.
     */
    private var onListItemShowMenuListener: OnListItemShowMenu? = null
    fun setOnListItemShowMenuListener(listener: OnListItemShowMenu?) { onListItemShowMenuListener = listener }

    /**
     * Looks up the row's views once when the holder is created. imageJob holds the last image load
     * started for this holder so that the next bind can cancel it.
     */
    inner class ItemsViewHolder(itemView: View) : DMBaseVH(itemView, this@AdapterDeliveryRefundItems) {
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
        internal var imageJob: Job? = null

        init {
            // Sets the holder, through DMBaseVH, as the click handler. Every bind then replaces it
            // with its own lambda.
            itemView.setOnClickListener(this)
        }
    }

    /**
     * Copies the elements instead of keeping newList, so later changes to the caller's list do not
     * reach the adapter until the next call. notifyDataSetChanged rebinds every row.
     */
    override fun updateList(recyclerView: RecyclerView, newList: MutableList<DocScanMarkedItem>) {
        recyclerView.removeAllViews()

        this.mItems.clear()
        this.mItems.addAll(newList)
        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemsViewHolder {
        val layoutInflater = LayoutInflater.from(mActivity)
        // attachToRoot is false because the RecyclerView adds the row view itself.
        val view = layoutInflater.inflate(R.layout.adapter_list_delivery_details, parent, false)
        return ItemsViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemsViewHolder, position: Int) {
        // Binding errors are only printed, which can leave the row partly bound.
        try {
            val item: DocScanMarkedItem = mItems[position]

            holder.tvAdapterDeliveryItemName.text = item.artChar.name ?: ""
            holder.tvAdapterDeliveryItemPrice.text = String.format(Utils.getResourcesString(R.string.res_delivery_row_price), Utils.formatDouble(item.price))
            // In AMOUNT mode, sumOfSale is a discount per unit. For example, price 100, sumOfSale
            // 10 and qty 3 give a summary of (100 - 10) * 3 = 270, and the discount line appears
            // because 10 > 0.
            if (Settings.TYPE_OF_SALE == Enums.TypeOfSale.AMOUNT) {
                holder.tvAdapterDeliveryItemSummary.text = String.format(Utils.getResourcesString(R.string.res_delivery_row_summary), Utils.formatDouble((item.price - item.sumOfSale) * item.qty))
                holder.tvAdapterDeliveryItemSummary.visibility = View.VISIBLE
                if (item.sumOfSale > 0) {
                    holder.tvAdapterDeliveryItemSumOfSale.visibility = View.VISIBLE
                    holder.tvAdapterDeliveryItemSumOfSale.text = String.format(Utils.getResourcesString(R.string.res_delivery_row_sum_of_sale), Utils.formatDouble(item.sumOfSale))
                } else
                    holder.tvAdapterDeliveryItemSumOfSale.visibility = View.GONE
            } else if (Settings.TYPE_OF_SALE == Enums.TypeOfSale.PERCENT) {
                // In PERCENT mode, the summary is taken from displayedSum, and the discount line
                // shows the percentage rather than an amount. If TYPE_OF_SALE is neither mode, the
                // summary and discount views keep whatever the recycled row last showed.
                val sum = item.displayedSum
                holder.tvAdapterDeliveryItemSummary.text = String.format(Utils.getResourcesString(R.string.res_delivery_row_summary), Utils.formatDouble(sum))
                holder.tvAdapterDeliveryItemSummary.visibility = View.VISIBLE
                if (item.percentOfSale > 0) {
                    val sumPercent: Double = item.discountValue
                    holder.tvAdapterDeliveryItemSumOfSale.visibility = View.VISIBLE
                    holder.tvAdapterDeliveryItemSumOfSale.text = String.format(Utils.getResourcesString(R.string.res_delivery_row_percent_of_sale), Utils.formatDouble(item.percentOfSale))
                } else
                    holder.tvAdapterDeliveryItemSumOfSale.visibility = View.GONE
            }
            // Both cancel fields are hidden on every bind, so no value from a recycled row can
            // show through.
            holder.tvAdapterDeliveryItemCancelReason.visibility = View.GONE
            holder.tvAdapterDeliveryItemCommentCancel.visibility = View.GONE

            // Sets the starting visibility of the menu button from the setting. The mode check
            // further down can only hide it.
            holder.ibAdapterDeliveryItemMenu.visibility = if (Settings.DELIVERY_CAN_CANCEL_POSITIONS) View.VISIBLE else View.GONE
            holder.tvAdapterDeliveryItemQty.text = String.format(Utils.getResourcesString(R.string.item_adapter_item_qty), Utils.formatDouble(item.qty))
            holder.tvAdapterDeliveryItemKmScannedQty.visibility = View.GONE
            // The counter appears only for marked items in DEFAULT mode. For example,
            // kmRequiredToScan 5 with 3 codes in dataMatrixList shows 2. With 5 or more codes it
            // stays hidden.
            if (item.isMarked > 0 && mActivity.mode == DMEnums.DeliveryRefundViewMode.DEFAULT) {
                // Number of marking codes still to be scanned for this position
                val qtyScanned = item.kmRequiredToScan - item.dataMatrixList.size
                if (qtyScanned > 0) {
                    holder.tvAdapterDeliveryItemKmScannedQty.visibility = View.VISIBLE
                    holder.tvAdapterDeliveryItemKmScannedQty.text = String.format(Utils.getResourcesString(R.string.item_adapter_item_qty_of_scanned_km), qtyScanned)
                }
            }


            // The setting is read when the row is tapped, not when it is bound, so a change
            // applies without a rebind. The card opens read-only.
            holder.itemView.setOnClickListener { v ->
                if (!Settings.DELIVERY_CAN_OPEN_ART_CARD_FROM_DOC) return@setOnClickListener
                FragmentViewArt.open(
                        mActivity,
                        item.artChar.artServerID,
                        item.artChar.serverID,
                        DMEnums.ViewArtsType.ReadOnly
                )
            }

            // In USUALL mode the button keeps its earlier visibility only while the document is
            // loaded and not canceled. Every other mode hides it.
            if (mActivity.mode == DMEnums.DeliveryRefundViewMode.USUALL) {
                val deliveryRefund = mActivity.deliveryRefund
                if (deliveryRefund == null || deliveryRefund.isCanceled)
                    holder.ibAdapterDeliveryItemMenu.visibility = View.GONE
            } else
                holder.ibAdapterDeliveryItemMenu.visibility = View.GONE

            holder.ibAdapterDeliveryItemMenu.setOnClickListener {v ->
                if(onListItemShowMenuListener != null){
                    // Passes the position captured when this row was bound.
                    onListItemShowMenuListener!!.onItemShowMenu(v,position)
                }
            }
            // Cancels the previous load so that a slow image for the item this recycled row showed
            // before cannot land over the current one.
            holder.imageJob?.cancel()
            // Runs on Dispatchers.Main from coroutineContext, so the views are changed on the UI
            // thread once setImage returns.
            holder.imageJob = launch {
                val drawable =   setImage(item.artChar, holder.ivAdapterDeliveryItemMainPhoto, holder.rlAdapterDeliveryItemMainPhoto)
                if(drawable != null){
                    holder.rlAdapterDeliveryItemMainPhoto.visibility = View.VISIBLE
                    holder.ivAdapterDeliveryItemMainPhoto.setImageDrawable(drawable)
                } else {
                    holder.rlAdapterDeliveryItemMainPhoto.visibility = View.GONE
                }            }


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return this.mItems.size
    }

    /**
     * With SupervisorJob, a failing image job does not cancel the scope or the jobs of other rows.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main +  SupervisorJob()


    /**
     * Decodes the file on the IO dispatcher so disk reads stay off the main thread. The result is
     * null when mainImage is null or when Drawable.createFromPath cannot decode the file, and in
     * both cases the photo area is hidden.
     */
    private suspend fun setImage(mArtChar: ArtChar, mImage: ImageView, rlAdapterDeliveryItemMainPhoto : RelativeLayout) : Drawable? {
        return withContext(Dispatchers.IO) {
            mArtChar.mainImage?.let{
                Drawable.createFromPath(it)
            }
        }
    }
}
