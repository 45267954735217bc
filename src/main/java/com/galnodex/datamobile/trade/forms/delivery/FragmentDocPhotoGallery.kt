/*
 * Shows every entry of one directory as a two-column grid of photos. onCreateView reads the
 * directory path and toolbar title from the fragment arguments, and onViewCreated uses them to set
 * the toolbar and list the directory. onViewCreated also builds the full paths and wires the
 * adapter. Tapping a cell starts ActivityShowFullImage with that cell's path. If an exception is
 * thrown, it is only printed and the grid gets no adapter.
 */
package com.galnodex.datamobile.trade.forms.delivery

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterDeliveryOrderPhotos
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.forms.common.ActivityShowFullImage

import kotlinx.android.synthetic.main.delivery_fragment_order_photo_gallery.*

import java.io.File

class FragmentDocPhotoGallery: DMBaseFragment() {

    private var path: String? = null
    private var title: String? = null
    private lateinit var adapter: AdapterDeliveryOrderPhotos

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Arguments are read here, before onViewCreated needs path and title.
        super.onCreateView(inflater, container, savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            this.path = bundle.getString(Core.BUNDLE_DELIVERY_GALLERY_PATH)
            this.title = bundle.getString(Core.BUNDLE_DELIVERY_GALLERY_TITLE)
        }
        return inflater.inflate(R.layout.delivery_fragment_order_photo_gallery, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        parentActivity.initToolbar(title, null, R.menu.toolbar_empty, R.mipmap.ic_back_white)
        this.setToolbarNavigationOnClickListener(View.OnClickListener { this.parentActivity.onBackPressed() })
        try {
            // A missing path argument makes the !! throw, and the catch below leaves the grid
            // empty. File.list returns null when the path is not a readable directory, and then
            // nothing is set up. Its order is not guaranteed, so cells appear in whatever order
            // the file system gives.
            val arPhotoPathes = File("${path!!}/").list()
            if (arPhotoPathes != null) {
                val photoPathsList: ArrayList<String> = ArrayList()
                // Every entry is added, including subdirectories, as a full path. For example,
                // path photos and entry a.jpg give "photos/a.jpg".
                for (fileName in arPhotoPathes) photoPathsList.add("$path/$fileName")
                val layoutParams = GridLayoutManager(this.parentActivity, 2)
                rvFragmentDeliveryOrderPhotoGallery.layoutManager = layoutParams
                rvFragmentDeliveryOrderPhotoGallery.setHasFixedSize(true)
                adapter = AdapterDeliveryOrderPhotos(this, photoPathsList)
                // The handler uses the same list the adapter was given, so the position maps
                // straight to the tapped photo's path.
                adapter.setOnItemClickListener { _, position ->
                    val intent = Intent(this.parentActivity, ActivityShowFullImage::class.java)
                    intent.putExtra(Core.INTENT_IMAGE_PATH, photoPathsList[position])
                    this.parentActivity.startActivity(intent)
                }
                rvFragmentDeliveryOrderPhotoGallery.adapter = adapter
            }
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
