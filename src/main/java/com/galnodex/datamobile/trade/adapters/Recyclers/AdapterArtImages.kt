/*
 * Shows a list of image file paths as thumbnails, loading each one in a coroutine that belongs to
 * the adapter. Each bind cancels the holder's earlier load and starts a new one. The file is
 * decoded on the IO dispatcher, and the bitmap is set back on the main thread. updateList swaps
 * the contents of the path list in place and redraws every row.
 */
package com.galnodex.datamobile.trade.adapters.Recyclers

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.elements.DMBaseRVAdapter
import com.galnodex.datamobile.trade.common.elements.DMBaseVH
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AdapterArtImages(
        internal var mFragment: DMBaseFragment,
        private var mArtImages: MutableList<String>
) : DMBaseRVAdapter<AdapterArtImages.ArtImageViewHolder, String>(), CoroutineScope {

    /**
     * Main is the base dispatcher, so code after the IO decode resumes on the UI thread where
     * setImageBitmap must run. SupervisorJob keeps one failed load from cancelling the loads of
     * other rows.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()


    inner class ArtImageViewHolder(itemView: View) : DMBaseVH(itemView, this@AdapterArtImages) {

        internal var ivAdapterArtImageCurrent: ImageView = itemView.findViewById(R.id.ivAdapterArtImageCurrent) as ImageView

        // Holds the load still in flight for this holder, so a later bind can cancel it.
        internal var loadJob: Job? = null

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArtImageViewHolder {

        val rootView = LayoutInflater
                .from(mFragment.parentActivity)
                .inflate(R.layout.adapter_list_art_images, parent, false)

        return ArtImageViewHolder(rootView)
    }

    override fun onBindViewHolder(holder: ArtImageViewHolder, position: Int) {

        val imgPath = mArtImages[position]
        // A recycled holder may still be loading the image for its previous position. Cancelling
        // that load means the old bitmap cannot land on the view after the new bind.
        holder.loadJob?.cancel()
        holder.loadJob = launch {
            // A null result leaves the ImageView showing whatever it showed before this bind.
            setImage(imgPath, holder.ivAdapterArtImageCurrent)?.let{
                holder.ivAdapterArtImageCurrent.setImageBitmap(it)
            }
        }
    }

    override fun getItemCount(): Int {
        return mArtImages.size
    }

    override fun updateList(recyclerView: RecyclerView, newList: List<String>) {
        recyclerView.removeAllViews()
        // The list is cleared and refilled in place, so the MutableList handed to the constructor
        // is changed too.
        mArtImages.clear()
        mArtImages.addAll(newList)
        notifyDataSetChanged()
    }

    // Decodes the file off the main thread and scales it down to a 500x500 thumbnail
    private suspend fun setImage(artImagePath: String?, image: ImageView ): Bitmap? {

        // If the load is cancelled while the decode runs, withContext throws on return, so the
        // bitmap is dropped. extractThumbnail scales and centre-crops to exactly 500x500. For
        // example, a 2000x1000 image is scaled to 1000x500 and then cut to its middle 500x500.
        return withContext(Dispatchers.IO) {
             artImagePath?.let{
                 ThumbnailUtils.extractThumbnail( BitmapFactory.decodeFile(it), 500, 500 )
             }
        }
    }



 }
