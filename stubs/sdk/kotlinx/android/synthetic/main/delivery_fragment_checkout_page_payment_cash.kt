// Stands in for the Kotlin Android Extensions plugin's synthetic properties (kotlinx.android.synthetic, removed
// from Kotlin): each property finds its view of layout delivery_fragment_checkout_page_payment_cash by R.id, on the Activity whose content or the Fragment whose view holds it. Like the plugin's, a property
// of a view that is not there (no view, or a fragment without its view) reads as null: a safe call skips,
// any other use throws NullPointerException.
@file:JvmName("DeliveryFragmentCheckoutPagePaymentCashKt")

package kotlinx.android.synthetic.main.delivery_fragment_checkout_page_payment_cash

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

val Activity.btbDeliveryCheckoutPaymentsWithoutLease: Button
    get() = found(findViewById<View>(R.id.btbDeliveryCheckoutPaymentsWithoutLease))

val Fragment.btbDeliveryCheckoutPaymentsWithoutLease: Button
    get() = found(view?.findViewById<View>(R.id.btbDeliveryCheckoutPaymentsWithoutLease))

val Activity.teDeliveryCheckoutPaymentsGettingSumCop: EditText
    get() = found(findViewById<View>(R.id.teDeliveryCheckoutPaymentsGettingSumCop))

val Fragment.teDeliveryCheckoutPaymentsGettingSumCop: EditText
    get() = found(view?.findViewById<View>(R.id.teDeliveryCheckoutPaymentsGettingSumCop))

val Activity.teDeliveryCheckoutPaymentsGettingSumRub: EditText
    get() = found(findViewById<View>(R.id.teDeliveryCheckoutPaymentsGettingSumRub))

val Fragment.teDeliveryCheckoutPaymentsGettingSumRub: EditText
    get() = found(view?.findViewById<View>(R.id.teDeliveryCheckoutPaymentsGettingSumRub))

val Activity.tvDeliveryCheckoutPaymentsReceivedSum: TextView
    get() = found(findViewById<View>(R.id.tvDeliveryCheckoutPaymentsReceivedSum))

val Fragment.tvDeliveryCheckoutPaymentsReceivedSum: TextView
    get() = found(view?.findViewById<View>(R.id.tvDeliveryCheckoutPaymentsReceivedSum))

val Activity.tvDeliveryCheckoutPaymentsSumLease: TextView
    get() = found(findViewById<View>(R.id.tvDeliveryCheckoutPaymentsSumLease))

val Fragment.tvDeliveryCheckoutPaymentsSumLease: TextView
    get() = found(view?.findViewById<View>(R.id.tvDeliveryCheckoutPaymentsSumLease))

val Activity.tvDeliveryCheckoutPaymentsSumToPay: TextView
    get() = found(findViewById<View>(R.id.tvDeliveryCheckoutPaymentsSumToPay))

val Fragment.tvDeliveryCheckoutPaymentsSumToPay: TextView
    get() = found(view?.findViewById<View>(R.id.tvDeliveryCheckoutPaymentsSumToPay))
