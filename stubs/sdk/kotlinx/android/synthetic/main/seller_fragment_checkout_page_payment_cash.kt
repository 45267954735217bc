// Stands in for the Kotlin Android Extensions plugin's synthetic properties (kotlinx.android.synthetic, removed
// from Kotlin): each property finds its view of layout seller_fragment_checkout_page_payment_cash by R.id, on the Activity whose content or the Fragment whose view holds it. Like the plugin's, a property
// of a view that is not there (no view, or a fragment without its view) reads as null: a safe call skips,
// any other use throws NullPointerException.
@file:JvmName("SellerFragmentCheckoutPagePaymentCashKt")

package kotlinx.android.synthetic.main.seller_fragment_checkout_page_payment_cash

import android.app.Activity
import android.support.v4.app.Fragment
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.galnodex.datamobile.trade.R

/** Hands back the view found (or null) under the declared type, as the plugin's platform-typed properties did. */
@Suppress("UNCHECKED_CAST")
private fun <T> found(view: View?): T = view as T

val Activity.btbOrderCheckoutPaymentsWithoutLease: Button
    get() = found(findViewById<View>(R.id.btbOrderCheckoutPaymentsWithoutLease))

val Fragment.btbOrderCheckoutPaymentsWithoutLease: Button
    get() = found(view?.findViewById<View>(R.id.btbOrderCheckoutPaymentsWithoutLease))

val Activity.teOrderCheckoutPaymentsGettingSumCop: EditText
    get() = found(findViewById<View>(R.id.teOrderCheckoutPaymentsGettingSumCop))

val Fragment.teOrderCheckoutPaymentsGettingSumCop: EditText
    get() = found(view?.findViewById<View>(R.id.teOrderCheckoutPaymentsGettingSumCop))

val Activity.teOrderCheckoutPaymentsGettingSumRub: EditText
    get() = found(findViewById<View>(R.id.teOrderCheckoutPaymentsGettingSumRub))

val Fragment.teOrderCheckoutPaymentsGettingSumRub: EditText
    get() = found(view?.findViewById<View>(R.id.teOrderCheckoutPaymentsGettingSumRub))

val Activity.tvOrderCheckoutPaymentsReceivedSum: TextView
    get() = found(findViewById<View>(R.id.tvOrderCheckoutPaymentsReceivedSum))

val Fragment.tvOrderCheckoutPaymentsReceivedSum: TextView
    get() = found(view?.findViewById<View>(R.id.tvOrderCheckoutPaymentsReceivedSum))

val Activity.tvOrderCheckoutPaymentsSumToPay: TextView
    get() = found(findViewById<View>(R.id.tvOrderCheckoutPaymentsSumToPay))

val Fragment.tvOrderCheckoutPaymentsSumToPay: TextView
    get() = found(view?.findViewById<View>(R.id.tvOrderCheckoutPaymentsSumToPay))
