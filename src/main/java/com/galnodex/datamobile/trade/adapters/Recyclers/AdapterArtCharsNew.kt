/*
 * Feeds a RecyclerView with ArtChar items, each paired with an optional bitmap. Items are drawn as
 * image tiles or as rows without images, depending on Settings.ARTS_VIEW_TYPE. The backing list
 * holds nullable pairs, and a null entry is a loading placeholder that showLoading appends and
 * later trims from the end. addItems diffs the old and new ArtChar lists off the main thread,
 * dispatches the changes, and then replaces the whole list. Binding strikes through and shrinks
 * the price when Utils.isPriceSale is true, and otherwise restores the holder's captured default
 * size.
 */
package com.galnodex.datamobile.trade.adapters.Recyclers

import android.databinding.DataBindingUtil
import android.graphics.Bitmap
import android.graphics.Paint
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.galnodex.datamobile.trade.adapters.Recyclers.diffUtil.ArtCharDiffUtilCallback
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.helpers.Enums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnItemClickListener
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.databinding.AdapterArtCharLoadingBinding
import com.galnodex.datamobile.trade.databinding.AdapterListArtCharsBinding
import com.galnodex.datamobile.trade.databinding.AdapterListArtCharsWithoutImageBinding

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.coroutines.CoroutineContext

class AdapterArtCharsNew : RecyclerView.Adapter<RecyclerView.ViewHolder>(), CoroutineScope {

    /**
     * Each read builds a fresh SupervisorJob on the main dispatcher, so coroutines started by
     * launch share no parent job with one another.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + SupervisorJob()

    /**
     * Renames the property setter on the JVM so it doesn't clash with the explicit
     * setOnItemClickListener function below, which has the same JVM signature.
     */
    @set:JvmName("setOnItemClickListenerValue")
    var onItemClickListener: OnItemClickListener? = null
    fun setOnItemClickListener(listener: OnItemClickListener) { onItemClickListener = listener }
    /**
     * Null entries are loading placeholders; non-null entries pair an ArtChar with an optional
     * bitmap.
     */
    private val artChars = mutableListOf<Pair<ArtChar, Bitmap?>?>()

    override fun getItemViewType(position: Int): Int {
        // getOrNull makes an out-of-range position map to the loading type, the same as a null
        // entry.
        val item = artChars.getOrNull(position)
        return when {
            item == null -> 2
            Settings.ARTS_VIEW_TYPE == Enums.ArtsViewType.TILE -> 0
            Settings.ARTS_VIEW_TYPE == Enums.ArtsViewType.LIST -> 1
            else -> 0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> AdapterListArtCharsBinding.inflate(LayoutInflater.from(parent?.context), parent, false)
                .let { ArtCharViewHolderWithImages(it.root) }
            1 -> AdapterListArtCharsWithoutImageBinding.inflate(
                LayoutInflater.from(parent?.context),
                parent,
                false
            ).let { ArtCharViewHolderWithoutImages(it.root) }
            2 -> AdapterArtCharLoadingBinding.inflate(
                LayoutInflater.from(parent?.context),
                parent,
                false
            ).let { LoadingHolder(it.root) }
            else -> {
                // Unknown view types fall back to the image tile layout.
                AdapterListArtCharsBinding.inflate(LayoutInflater.from(parent?.context), parent, false)
                    .let { ArtCharViewHolderWithImages(it.root) }
            }
        }
    }

    override fun getItemCount(): Int {
        return artChars.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // Reads adapterPosition at click time rather than capturing position, so the index stays
        // correct after inserts or removals since binding; clicks on a holder no longer in the
        // adapter are dropped.
        holder?.itemView?.setOnClickListener {
            val currentPosition = holder.adapterPosition
            if (currentPosition != RecyclerView.NO_POSITION) {
                onItemClickListener?.onClick(holder.itemView, currentPosition)
            }
        }

        // Both values are null for loading rows, which the when below leaves unstyled.
        val artChar = artChars[position]?.first
        val bitmap = artChars[position]?.second

        when (holder?.itemViewType) {
            0 -> (holder as ArtCharViewHolderWithImages).apply {
                this.binding?.artChar = artChar
                this.binding?.isPriceSale = Utils.isPriceSale(artChar?.price)
                this.binding?.bitmap = bitmap
                // Holders are recycled, so both branches must set the flag and the size; otherwise
                // a row reused from a sale item would keep the strike-through.
                if (Utils.isPriceSale(artChar?.price)) {
                    binding?.tvAdapterArtCharPrice?.paintFlags =
                            binding?.tvAdapterArtCharPrice?.paintFlags?.or(Paint.STRIKE_THRU_TEXT_FLAG) ?: 0
                    // The textSize setter takes scaled pixels, while the else branch restores the
                    // captured pixel size with COMPLEX_UNIT_PX.
                    binding?.tvAdapterArtCharPrice?.textSize = 12f
                } else {
                    binding?.tvAdapterArtCharPrice?.paintFlags =
                            binding?.tvAdapterArtCharPrice?.paintFlags?.and(Paint.STRIKE_THRU_TEXT_FLAG.inv()) ?: 0
                    // Resolves to the holder's own field through apply; it is null only when
                    // binding returned null.
                    defaultPriceTextSize?.let {
                        binding?.tvAdapterArtCharPrice?.setTextSize(TypedValue.COMPLEX_UNIT_PX, it)
                    }
                }
            }
            // Same price styling as the tile holder, but with no bitmap.
            1 -> (holder as ArtCharViewHolderWithoutImages).apply {
                this.binding?.artChar = artChar
                this.binding?.isPriceSale = Utils.isPriceSale(artChar?.price)
                if (Utils.isPriceSale(artChar?.price)) {
                    binding?.tvAdapterArtCharPrice?.paintFlags =
                            binding?.tvAdapterArtCharPrice?.paintFlags?.or(Paint.STRIKE_THRU_TEXT_FLAG) ?: 0
                    binding?.tvAdapterArtCharPrice?.textSize = 12f
                } else {
                    binding?.tvAdapterArtCharPrice?.paintFlags =
                            binding?.tvAdapterArtCharPrice?.paintFlags?.and(Paint.STRIKE_THRU_TEXT_FLAG.inv()) ?: 0
                    defaultPriceTextSize?.let {
                        binding?.tvAdapterArtCharPrice?.setTextSize(TypedValue.COMPLEX_UNIT_PX, it)
                    }
                }
            }
        }
    }

    fun addItems(items: List<Pair<ArtChar, Bitmap?>>?, completeUnit: (() -> Unit)? = null) {
        // Null items leave the list untouched and never call completeUnit.
        if (items != null) {
            launch {
                // The old snapshot keeps null placeholders, so their removal is part of the diff,
                // since the new list has none.
                val oldList = artChars.map { it?.first }.toMutableList()
                val newList = items.map { it.first }.toMutableList()
                val diffCallback = ArtCharDiffUtilCallback(oldList, newList)
                // The diff runs on the IO dispatcher, and the coroutine resumes on Main to
                // dispatch it.
                val diffResult = withContext(Dispatchers.IO) {
                    DiffUtil.calculateDiff(diffCallback)
                }
                diffResult.dispatchUpdatesTo(this@AdapterArtCharsNew)
                // No suspension separates the dispatch from the swap, so the list holds the new
                // items before the main thread can rebind rows.
                artChars.clear()
                artChars.addAll(items)
                // Runs after the new items are in place.
                completeUnit?.invoke()
            }
        }
    }

    fun showLoading(isShow: Boolean) {
        if (isShow) {
            // Placeholders are added only once; repeat calls while loading do nothing.
            if (!artChars.contains(null)) {
                // With 5 items, one null makes 6 and stops; with 4 items, the first null gives 5,
                // so a second gives 6.
                artChars.add(null)
                notifyItemInserted(artChars.size - 1)
                // Keep an even number of items while loading
                if (artChars.size % 2 != 0) {
                    artChars.add(null)
                    notifyItemInserted(artChars.size - 1)
                }
            }
        } else {
            // Pops trailing entries until no null remains, and notifyItemRemoved(size) names the
            // index just removed; 6 entries ending in two nulls remove index 5, then index 4.
            while (artChars.contains(null)) {
                artChars.removeAt(artChars.size - 1)
                notifyItemRemoved(artChars.size)
            }
        }
    }

    fun clear() {
        artChars.clear()
        // Full refresh, since every row is gone.
        notifyDataSetChanged()
    }

    inner class ArtCharViewHolderWithImages(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val binding: AdapterListArtCharsBinding? = DataBindingUtil.bind(itemView)
        /**
         * Captured in pixels from the inflated layout before any bind changes it, so
         * onBindViewHolder can restore it for non-sale items.
         */
        val defaultPriceTextSize: Float? = binding?.tvAdapterArtCharPrice?.textSize
    }

    inner class ArtCharViewHolderWithoutImages(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val binding: AdapterListArtCharsWithoutImageBinding? = DataBindingUtil.bind(itemView)
        /**
         * Same pixel capture as the tile holder, used when restoring non-sale rows.
         */
        val defaultPriceTextSize: Float? = binding?.tvAdapterArtCharPrice?.textSize
    }

    /**
     * Loading placeholder row; onBindViewHolder only attaches the click listener to it.
     */
    inner class LoadingHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val binding: AdapterArtCharLoadingBinding? = DataBindingUtil.bind(itemView)
    }
}
