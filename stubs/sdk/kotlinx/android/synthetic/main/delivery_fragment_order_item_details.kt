// Stands in for the Kotlin Android Extensions plugin's synthetic properties (kotlinx.android.synthetic, removed
// from Kotlin): each property finds its view of layout delivery_fragment_order_item_details by R.id, on the Activity whose content or the Fragment whose view holds it. Like the plugin's, a property
// of a view that is not there (no view, or a fragment without its view) reads as null: a safe call skips,
// any other use throws NullPointerException.
@file:JvmName("DeliveryFragmentOrderItemDetailsKt")

package kotlinx.android.synthetic.main.delivery_fragment_order_item_details

import android.app.Activity
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.galnodex.datamobile.trade.R

/** Hands back the view found (or null) under the declared type, as the plugin's platform-typed properties did. */
@Suppress("UNCHECKED_CAST")
private fun <T> found(view: View?): T = view as T

val Activity.pgDeliveryOrderItemDetailsState: ProgressBar
    get() = found(findViewById<View>(R.id.pgDeliveryOrderItemDetailsState))

val Fragment.pgDeliveryOrderItemDetailsState: ProgressBar
    get() = found(view?.findViewById<View>(R.id.pgDeliveryOrderItemDetailsState))

val Activity.rvDeliveryOrderItemDetails: RecyclerView
    get() = found(findViewById<View>(R.id.rvDeliveryOrderItemDetails))

val Fragment.rvDeliveryOrderItemDetails: RecyclerView
    get() = found(view?.findViewById<View>(R.id.rvDeliveryOrderItemDetails))

val Activity.tvDeliveryOrderItemDetailsState: TextView
    get() = found(findViewById<View>(R.id.tvDeliveryOrderItemDetailsState))

val Fragment.tvDeliveryOrderItemDetailsState: TextView
    get() = found(view?.findViewById<View>(R.id.tvDeliveryOrderItemDetailsState))
