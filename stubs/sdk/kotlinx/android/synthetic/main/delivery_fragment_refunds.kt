// Stands in for the Kotlin Android Extensions plugin's synthetic properties (kotlinx.android.synthetic, removed
// from Kotlin): each property finds its view of layout delivery_fragment_refunds by R.id, on the Activity whose content or the Fragment whose view holds it. Like the plugin's, a property
// of a view that is not there (no view, or a fragment without its view) reads as null: a safe call skips,
// any other use throws NullPointerException.
@file:JvmName("DeliveryFragmentRefundsKt")

package kotlinx.android.synthetic.main.delivery_fragment_refunds

import android.app.Activity
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.View
import com.galnodex.datamobile.trade.R

/** Hands back the view found (or null) under the declared type, as the plugin's platform-typed properties did. */
@Suppress("UNCHECKED_CAST")
private fun <T> found(view: View?): T = view as T

val Activity.tlDeliveryRefunds: TabLayout
    get() = found(findViewById<View>(R.id.tlDeliveryRefunds))

val Fragment.tlDeliveryRefunds: TabLayout
    get() = found(view?.findViewById<View>(R.id.tlDeliveryRefunds))

val Activity.vpDeliveryRefunds: ViewPager
    get() = found(findViewById<View>(R.id.vpDeliveryRefunds))

val Fragment.vpDeliveryRefunds: ViewPager
    get() = found(view?.findViewById<View>(R.id.vpDeliveryRefunds))
