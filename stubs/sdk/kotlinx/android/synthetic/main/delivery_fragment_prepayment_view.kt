// Stands in for the Kotlin Android Extensions plugin's synthetic properties (kotlinx.android.synthetic, removed
// from Kotlin): each property finds its view of layout delivery_fragment_prepayment by R.id, on a View (the root of the layout or a view above it). Like the plugin's, a property
// of a view that is not there (no view, or a fragment without its view) reads as null: a safe call skips,
// any other use throws NullPointerException.
@file:JvmName("DeliveryFragmentPrepaymentViewKt")

package kotlinx.android.synthetic.main.delivery_fragment_prepayment.view

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.elements.DMEditText

/** Hands back the view found (or null) under the declared type, as the plugin's platform-typed properties did. */
@Suppress("UNCHECKED_CAST")
private fun <T> found(view: View?): T = view as T

val View.btnDeliveryPrepaymentCommit: Button
    get() = found(findViewById<View>(R.id.btnDeliveryPrepaymentCommit))

val View.dmetDeliveryPrepaymentSum: DMEditText
    get() = found(findViewById<View>(R.id.dmetDeliveryPrepaymentSum))

val View.pgDeliveryPrepayments: ProgressBar
    get() = found(findViewById<View>(R.id.pgDeliveryPrepayments))

val View.rvDeliveryPrepayments: RecyclerView
    get() = found(findViewById<View>(R.id.rvDeliveryPrepayments))

val View.tvDeliveryPrepaymentsState: TextView
    get() = found(findViewById<View>(R.id.tvDeliveryPrepaymentsState))
