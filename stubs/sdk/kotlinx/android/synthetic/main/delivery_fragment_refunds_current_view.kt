// Stands in for the Kotlin Android Extensions plugin's synthetic properties (kotlinx.android.synthetic, removed
// from Kotlin): each property finds its view of layout delivery_fragment_refunds_current by R.id, on a View (the root of the layout or a view above it). Like the plugin's, a property
// of a view that is not there (no view, or a fragment without its view) reads as null: a safe call skips,
// any other use throws NullPointerException.
@file:JvmName("DeliveryFragmentRefundsCurrentViewKt")

package kotlinx.android.synthetic.main.delivery_fragment_refunds_current.view

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.galnodex.datamobile.trade.R

/** Hands back the view found (or null) under the declared type, as the plugin's platform-typed properties did. */
@Suppress("UNCHECKED_CAST")
private fun <T> found(view: View?): T = view as T

val View.pgDeliveryRefundsState: ProgressBar
    get() = found(findViewById<View>(R.id.pgDeliveryRefundsState))

val View.rvDeliveryRefunds: RecyclerView
    get() = found(findViewById<View>(R.id.rvDeliveryRefunds))

val View.srlDeliveryRefunds: SwipeRefreshLayout
    get() = found(findViewById<View>(R.id.srlDeliveryRefunds))

val View.tvDeliveryRefundsState: TextView
    get() = found(findViewById<View>(R.id.tvDeliveryRefundsState))
