// Stands in for the Kotlin Android Extensions plugin's synthetic properties (kotlinx.android.synthetic, removed
// from Kotlin): each property finds its view of layout delivery_fragment_map_of_deliveries_osm by R.id, on a View (the root of the layout or a view above it). Like the plugin's, a property
// of a view that is not there (no view, or a fragment without its view) reads as null: a safe call skips,
// any other use throws NullPointerException.
@file:JvmName("DeliveryFragmentMapOfDeliveriesOsmViewKt")

package kotlinx.android.synthetic.main.delivery_fragment_map_of_deliveries_osm.view

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageButton
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.elements.DMSubtitleView

/** Hands back the view found (or null) under the declared type, as the plugin's platform-typed properties did. */
@Suppress("UNCHECKED_CAST")
private fun <T> found(view: View?): T = view as T

val View.dmsbvDeliveryOrderPhoneNumber: DMSubtitleView
    get() = found(findViewById<View>(R.id.dmsbvDeliveryOrderPhoneNumber))

val View.dmsbvFragmentMapDetailAddress: DMSubtitleView
    get() = found(findViewById<View>(R.id.dmsbvFragmentMapDetailAddress))

val View.dmsbvFragmentMapDetailClientName: DMSubtitleView
    get() = found(findViewById<View>(R.id.dmsbvFragmentMapDetailClientName))

val View.dmsbvFragmentMapDetailComment: DMSubtitleView
    get() = found(findViewById<View>(R.id.dmsbvFragmentMapDetailComment))

val View.dmsbvFragmentMapDetailDateFromTo: DMSubtitleView
    get() = found(findViewById<View>(R.id.dmsbvFragmentMapDetailDateFromTo))

val View.dmsbvFragmentMapDetailNumber: DMSubtitleView
    get() = found(findViewById<View>(R.id.dmsbvFragmentMapDetailNumber))

val View.dmsbvFragmentMapOpenDelivery: DMSubtitleView
    get() = found(findViewById<View>(R.id.dmsbvFragmentMapOpenDelivery))

val View.ibFragmentMapDetailOpenAddress: ImageButton
    get() = found(findViewById<View>(R.id.ibFragmentMapDetailOpenAddress))

val View.rvFragmentMapDetailPhoneNumbers: RecyclerView
    get() = found(findViewById<View>(R.id.rvFragmentMapDetailPhoneNumbers))
