// Stands in for the Kotlin Android Extensions plugin's synthetic properties (kotlinx.android.synthetic, removed
// from Kotlin): each property finds its view of layout delivery_fragment_order_photo_gallery by R.id, on the Activity whose content or the Fragment whose view holds it. Like the plugin's, a property
// of a view that is not there (no view, or a fragment without its view) reads as null: a safe call skips,
// any other use throws NullPointerException.
@file:JvmName("DeliveryFragmentOrderPhotoGalleryKt")

package kotlinx.android.synthetic.main.delivery_fragment_order_photo_gallery

import android.app.Activity
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import com.galnodex.datamobile.trade.R

/** Hands back the view found (or null) under the declared type, as the plugin's platform-typed properties did. */
@Suppress("UNCHECKED_CAST")
private fun <T> found(view: View?): T = view as T

val Activity.rvFragmentDeliveryOrderPhotoGallery: RecyclerView
    get() = found(findViewById<View>(R.id.rvFragmentDeliveryOrderPhotoGallery))

val Fragment.rvFragmentDeliveryOrderPhotoGallery: RecyclerView
    get() = found(view?.findViewById<View>(R.id.rvFragmentDeliveryOrderPhotoGallery))
