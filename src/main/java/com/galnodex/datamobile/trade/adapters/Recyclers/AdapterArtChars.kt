/*
 * A RecyclerView adapter that shows ArtChar rows with name, price and sale information, choosing
 * the row layout from Settings.ARTS_VIEW_TYPE when holders are created. Binding fills the text
 * fields. A sale price switches the regular price to struck-through, recoloured and smaller, and a
 * non-sale bind restores the defaults each holder captured from its fresh layout, so recycled
 * holders keep no stale styling. In TILE mode each bind starts a coroutine that decodes a
 * thumbnail on the IO dispatcher and sets it on the main thread. A per-holder Job cancels the
 * previous load so a late result cannot land on a reused row.
 */
package com.galnodex.datamobile.trade.adapters.Recyclers

import android.graphics.Bitmap
import android.graphics.Paint
import android.media.ThumbnailUtils
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.elements.DMBaseRVAdapter
import com.galnodex.datamobile.trade.common.elements.DMBaseVH
import com.galnodex.datamobile.trade.common.helpers.BitmapHelper
import com.galnodex.datamobile.trade.common.helpers.Enums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.ArtChar

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AdapterArtChars(
        internal var fragment: DMBaseFragment,
        private var artChars: MutableList<ArtChar>
) : DMBaseRVAdapter<AdapterArtChars.ArtCharsViewHolder, ArtChar>(), CoroutineScope {
    /**
     * Image loads resume on the main thread, and the SupervisorJob keeps one failing load from
     * cancelling the scope or the other loads.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    /**
     * Passes itself as the click listener, so DMBaseVH handles item clicks.
     */
    inner class ArtCharsViewHolder(itemView: View) : DMBaseVH(itemView, this@AdapterArtChars) {
        internal var tvAdapterArtCharName: TextView = itemView.findViewById(R.id.tvAdapterArtCharName) as TextView
        internal var tvAdapterArtCharSalePrice: TextView = itemView.findViewById(R.id.tvAdapterArtCharSalePrice) as TextView
        internal var tvAdapterArtCharPrice: TextView = itemView.findViewById(R.id.tvAdapterArtCharPrice) as TextView
        internal var tvAdapterArtCharSale: TextView = itemView.findViewById(R.id.tvAdapterArtCharSale) as TextView
        internal var ivAdapterArtCharMainPhoto: ImageView = itemView.findViewById(R.id.ivAdapterArtCharMainPhoto) as ImageView
        // These four values are read once from the just-inflated layout, so they hold the layout's
        // own styling for later restoring.
        internal val defaultPriceColors = tvAdapterArtCharPrice.textColors
        internal val defaultPriceSize = tvAdapterArtCharPrice.textSize
        internal val defaultSaleVisibility = tvAdapterArtCharSale.visibility
        internal val defaultSalePriceVisibility = tvAdapterArtCharSalePrice.visibility
        internal var imageJob: Job? = null

        init {
            itemView.setOnClickListener(this)
        }
    }

    /**
     * LIST inflates the row layout without an image, and every other view type uses the layout
     * with one.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArtCharsViewHolder {
        val view: View = when (Settings.ARTS_VIEW_TYPE) {
            Enums.ArtsViewType.LIST -> LayoutInflater.from(fragment.parentActivity).inflate(R.layout.adapter_list_art_chars_without_image, parent, false)
            else -> LayoutInflater.from(fragment.parentActivity).inflate(R.layout.adapter_list_art_chars, parent, false)
        }

        return ArtCharsViewHolder(view)
    }


    override fun onBindViewHolder(holder: ArtCharsViewHolder, position: Int) {
        val ac = artChars[position]

        // Thumbnails are loaded only in TILE mode, and other modes leave the image view untouched.
        when (Settings.ARTS_VIEW_TYPE) {
            Enums.ArtsViewType.TILE -> {
                setImage(holder, ac)
            }
            else -> {}
        }

        holder.tvAdapterArtCharName.text = ac.name ?: ""
        holder.tvAdapterArtCharPrice.text =
                String.format(Utils.getResourcesString(R.string.res_artchar_price_placeholder), Utils.formatDouble(ac.price?.priceValue
                        ?: 0.0))

        if (Utils.isPriceSale(ac.price)) {
            holder.tvAdapterArtCharSale.visibility = View.VISIBLE
            // The percentage is truncated before formatting. For example, 33.7 becomes 33 and then
            // 33.0.
            holder.tvAdapterArtCharSale.text = String.format(Utils.getResourcesString(R.string.res_artchar_sale_placeholder), Utils.formatDouble(Utils.getDifferenceOfPercentSale(ac.price?.priceValue
                    ?: 0.0, ac.price?.priceSaleValue ?: 0.0).toInt().toDouble()))
            holder.tvAdapterArtCharSalePrice.visibility = View.VISIBLE
            holder.tvAdapterArtCharSalePrice.text = String.format(Utils.getResourcesString(R.string.res_artchar_price_placeholder), Utils.formatDouble(ac.price?.priceSaleValue
                    ?: 0.0))
            holder.tvAdapterArtCharPrice.paintFlags = holder.tvAdapterArtCharPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            holder.tvAdapterArtCharPrice.setTextColor(fragment.parentActivity.resources.getColor(R.color.colorArtPriceNotActual))
            // The float setter takes scaled pixels (sp), so this is 12sp.
            holder.tvAdapterArtCharPrice.textSize = 12f
        } else {
            holder.tvAdapterArtCharSale.visibility = holder.defaultSaleVisibility
            holder.tvAdapterArtCharSalePrice.visibility = holder.defaultSalePriceVisibility
            // AND with the inverted flag clears only the strike-through bit and keeps the other
            // paint flags.
            holder.tvAdapterArtCharPrice.paintFlags = holder.tvAdapterArtCharPrice.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            holder.tvAdapterArtCharPrice.setTextColor(holder.defaultPriceColors)
            // textSize returned pixels when it was captured, so it must be restored with
            // COMPLEX_UNIT_PX; the plain setter would read it as sp and scale it again.
            holder.tvAdapterArtCharPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.defaultPriceSize)
        }
    }

    override fun getItemCount(): Int {
        return artChars.size
    }

    /**
     * Existing child views are dropped, and the elements of newList are copied into the adapter's
     * own list, followed by a full rebind.
     */
    override fun updateList(recyclerView: RecyclerView, newList: MutableList<ArtChar>) {
        recyclerView.removeAllViews()
        artChars.clear()
        artChars.addAll(newList)
        notifyDataSetChanged()
    }

    private fun setImage(holder: ArtCharsViewHolder, artChar: ArtChar) {
        // Cancelling the previous load stops a slower result for the item this holder showed
        // before from overwriting the new item's image.
        holder.imageJob?.cancel()
        holder.imageJob = launch {
            val bitmap = extractThumbnail(artChar, holder.ivAdapterArtCharMainPhoto)
            // A missing or undecodable image falls back to the camera placeholder icon.
            if (bitmap != null) holder.ivAdapterArtCharMainPhoto.setImageBitmap(bitmap)
            else holder.ivAdapterArtCharMainPhoto.setImageResource(R.mipmap.ic_camera_image_orange)
        }

    }

    private suspend fun extractThumbnail(artChar: ArtChar, image: ImageView): Bitmap? {
        return withContext(Dispatchers.IO) {
            if (artChar.mainImage != null) {
                // The file is decoded off the main thread and center-cropped and scaled to 500x500
                // pixels, and an item without a main image yields null.
                ThumbnailUtils.extractThumbnail(BitmapHelper.decodeFile(artChar.mainImage!!), 500, 500)
            } else null
        }
    }
}
