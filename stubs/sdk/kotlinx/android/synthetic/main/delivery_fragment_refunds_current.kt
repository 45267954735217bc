// Stands in for the Kotlin Android Extensions plugin's synthetic properties (kotlinx.android.synthetic, removed
// from Kotlin): each property finds its view of layout delivery_fragment_refunds_current by R.id, on the Activity whose content or the Fragment whose view holds it. Like the plugin's, a property
// of a view that is not there (no view, or a fragment without its view) reads as null: a safe call skips,
// any other use throws NullPointerException.
@file:JvmName("DeliveryFragmentRefundsCurrentKt")

package kotlinx.android.synthetic.main.delivery_fragment_refunds_current

import android.app.Activity
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.galnodex.datamobile.trade.R

/** Hands back the view found (or null) under the declared type, as the plugin's platform-typed properties did. */
@Suppress("UNCHECKED_CAST")
private fun <T> found(view: View?): T = view as T

val Activity.pgDeliveryRefundsState: ProgressBar
    get() = found(findViewById<View>(R.id.pgDeliveryRefundsState))

val Fragment.pgDeliveryRefundsState: ProgressBar
    get() = found(view?.findViewById<View>(R.id.pgDeliveryRefundsState))

val Activity.rvDeliveryRefunds: RecyclerView
    get() = found(findViewById<View>(R.id.rvDeliveryRefunds))

val Fragment.rvDeliveryRefunds: RecyclerView
    get() = found(view?.findViewById<View>(R.id.rvDeliveryRefunds))

val Activity.srlDeliveryRefunds: SwipeRefreshLayout
    get() = found(findViewById<View>(R.id.srlDeliveryRefunds))

val Fragment.srlDeliveryRefunds: SwipeRefreshLayout
    get() = found(view?.findViewById<View>(R.id.srlDeliveryRefunds))

val Activity.tvDeliveryRefundsState: TextView
    get() = found(findViewById<View>(R.id.tvDeliveryRefundsState))

val Fragment.tvDeliveryRefundsState: TextView
    get() = found(view?.findViewById<View>(R.id.tvDeliveryRefundsState))
