// Stands in for the Kotlin Android Extensions plugin's synthetic properties (kotlinx.android.synthetic, removed
// from Kotlin): each property finds its view of layout delivery_fragment_orders_current by R.id, on the Activity whose content or the Fragment whose view holds it. Like the plugin's, a property
// of a view that is not there (no view, or a fragment without its view) reads as null: a safe call skips,
// any other use throws NullPointerException.
@file:JvmName("DeliveryFragmentOrdersCurrentKt")

package kotlinx.android.synthetic.main.delivery_fragment_orders_current

import android.app.Activity
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.galnodex.datamobile.trade.R

/** Hands back the view found (or null) under the declared type, as the plugin's platform-typed properties did. */
@Suppress("UNCHECKED_CAST")
private fun <T> found(view: View?): T = view as T

val Activity.btnAcceptMultiDelivery: Button
    get() = found(findViewById<View>(R.id.btnAcceptMultiDelivery))

val Fragment.btnAcceptMultiDelivery: Button
    get() = found(view?.findViewById<View>(R.id.btnAcceptMultiDelivery))

val Activity.pgDeliveryOrdersState: ProgressBar
    get() = found(findViewById<View>(R.id.pgDeliveryOrdersState))

val Fragment.pgDeliveryOrdersState: ProgressBar
    get() = found(view?.findViewById<View>(R.id.pgDeliveryOrdersState))

val Activity.rvDeliveryOrders: RecyclerView
    get() = found(findViewById<View>(R.id.rvDeliveryOrders))

val Fragment.rvDeliveryOrders: RecyclerView
    get() = found(view?.findViewById<View>(R.id.rvDeliveryOrders))

val Activity.srlDeliveryOrders: SwipeRefreshLayout
    get() = found(findViewById<View>(R.id.srlDeliveryOrders))

val Fragment.srlDeliveryOrders: SwipeRefreshLayout
    get() = found(view?.findViewById<View>(R.id.srlDeliveryOrders))

val Activity.tvDeliveryOrdersState: TextView
    get() = found(findViewById<View>(R.id.tvDeliveryOrdersState))

val Fragment.tvDeliveryOrdersState: TextView
    get() = found(view?.findViewById<View>(R.id.tvDeliveryOrdersState))
