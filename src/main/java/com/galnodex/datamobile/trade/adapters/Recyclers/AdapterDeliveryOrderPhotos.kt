/*
 * Shows photo files from a list of paths as image thumbnails in a RecyclerView. Each bind starts a
 * coroutine that decodes and scales the file off the main thread, then sets the result on the main
 * thread. The path is stored as the image view's tag first, so a result that arrives after the
 * holder was reused for another path is dropped. updateList replaces the list contents and redraws
 * everything.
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
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AdapterDeliveryOrderPhotos(mFragment: DMBaseFragment, mPhotos: ArrayList<String>) : DMBaseRVAdapter<AdapterDeliveryOrderPhotos.PhotosViewHolder, String>(), CoroutineScope {
    /**
     * Coroutines start on the main thread, and the SupervisorJob keeps one failed load from
     * cancelling the other loads.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    private var mPhotos = mPhotos
    internal var mFragment = mFragment

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotosViewHolder {
        val view = LayoutInflater.from(mFragment.getParentActivity()).inflate(R.layout.adapter_list_delivery_order_photos, parent, false)
        return PhotosViewHolder(view)
    }

    override fun onBindViewHolder(holder: PhotosViewHolder, position: Int) {
        val path: String = mPhotos[position]
        // Tag the view before the load starts, so the check inside the coroutine can tell if this
        // holder was rebound while decoding.
        holder.ivAdapterDeliveryOrderGalleryPhoto.tag = path
        launch {
            val bitmap: Bitmap? = setImage(path, holder.ivAdapterDeliveryOrderGalleryPhoto)
            // A recycled holder may now show another path; applying this bitmap would put the
            // wrong photo in that row.
            if (holder.ivAdapterDeliveryOrderGalleryPhoto.tag != path) return@launch
            if (bitmap != null) {
                holder.ivAdapterDeliveryOrderGalleryPhoto.setImageBitmap(bitmap)
            } else {
                // A null bitmap means the path could not be turned into a thumbnail, so a
                // placeholder icon is shown instead.
                holder.ivAdapterDeliveryOrderGalleryPhoto.setImageResource(R.mipmap.ic_camera_image_orange)
            }
        }
    }

    override fun getItemCount(): Int {
        return mPhotos.size
    }

    override fun updateList(recyclerView: RecyclerView, newList: List<String>) {
        // The list is changed in place, so the list given to the constructor changes with it.
        recyclerView.removeAllViews()
        this.mPhotos.clear()
        this.mPhotos.addAll(newList)
        notifyDataSetChanged()
    }

    // Decodes the photo file on the IO dispatcher and scales it down to a 500x500 thumbnail
    private suspend fun setImage(mPath: String?, mImage: ImageView): Bitmap? {
        return withContext(Dispatchers.IO) {
            var thumb: Bitmap? = null
            if (mPath != null) {
                val myTitmap = BitmapFactory.decodeFile(mPath)
                // ThumbnailUtils.extractThumbnail returns null for a null source, so a file that
                // BitmapFactory cannot decode ends as null rather than an exception.
                thumb = ThumbnailUtils.extractThumbnail(myTitmap, 500, 500)
            }
            thumb
        }
    }

    inner class PhotosViewHolder(itemView: View) : DMBaseVH(itemView, this@AdapterDeliveryOrderPhotos) {
        internal var ivAdapterDeliveryOrderGalleryPhoto: ImageView = itemView.findViewById(R.id.ivAdapterDeliveryOrderGalleryPhoto) as ImageView

        init {
            // The holder, through its base class, is the click listener for the whole row.
            itemView.setOnClickListener(this)
        }
    }
}
