// Stands in for the Kotlin Android Extensions plugin's synthetic properties (kotlinx.android.synthetic, removed
// from Kotlin): each property finds its view of layout common_fragment_kkm_print_params by R.id, on the Activity whose content or the Fragment whose view holds it. Like the plugin's, a property
// of a view that is not there (no view, or a fragment without its view) reads as null: a safe call skips,
// any other use throws NullPointerException.
@file:JvmName("CommonFragmentKkmPrintParamsKt")

package kotlinx.android.synthetic.main.common_fragment_kkm_print_params

import android.app.Activity
import android.support.v4.app.Fragment
import android.view.View
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.elements.DMSubtitleView
import com.galnodex.datamobile.trade.common.elements.DMSwitchView

/** Hands back the view found (or null) under the declared type, as the plugin's platform-typed properties did. */
@Suppress("UNCHECKED_CAST")
private fun <T> found(view: View?): T = view as T

val Activity.dmstSettingsKKMNumberOfCardPayment: DMSubtitleView
    get() = found(findViewById<View>(R.id.dmstSettingsKKMNumberOfCardPayment))

val Fragment.dmstSettingsKKMNumberOfCardPayment: DMSubtitleView
    get() = found(view?.findViewById<View>(R.id.dmstSettingsKKMNumberOfCardPayment))

val Activity.dmstSettingsKKMNumberOfOtherFormPayment: DMSubtitleView
    get() = found(findViewById<View>(R.id.dmstSettingsKKMNumberOfOtherFormPayment))

val Fragment.dmstSettingsKKMNumberOfOtherFormPayment: DMSubtitleView
    get() = found(view?.findViewById<View>(R.id.dmstSettingsKKMNumberOfOtherFormPayment))

val Activity.dmstSettingsKKMNumberOfPostpayment: DMSubtitleView
    get() = found(findViewById<View>(R.id.dmstSettingsKKMNumberOfPostpayment))

val Fragment.dmstSettingsKKMNumberOfPostpayment: DMSubtitleView
    get() = found(view?.findViewById<View>(R.id.dmstSettingsKKMNumberOfPostpayment))

val Activity.dmstSettingsKKMNumberOfPrepayment: DMSubtitleView
    get() = found(findViewById<View>(R.id.dmstSettingsKKMNumberOfPrepayment))

val Fragment.dmstSettingsKKMNumberOfPrepayment: DMSubtitleView
    get() = found(view?.findViewById<View>(R.id.dmstSettingsKKMNumberOfPrepayment))

val Activity.dmstSettingsKKMQtySlip: DMSubtitleView
    get() = found(findViewById<View>(R.id.dmstSettingsKKMQtySlip))

val Fragment.dmstSettingsKKMQtySlip: DMSubtitleView
    get() = found(view?.findViewById<View>(R.id.dmstSettingsKKMQtySlip))

val Activity.dmstSettingsKKMSlipInterval: DMSubtitleView
    get() = found(findViewById<View>(R.id.dmstSettingsKKMSlipInterval))

val Fragment.dmstSettingsKKMSlipInterval: DMSubtitleView
    get() = found(view?.findViewById<View>(R.id.dmstSettingsKKMSlipInterval))

val Activity.dmstSettingsNeedPrintCopyLastCheque: DMSwitchView
    get() = found(findViewById<View>(R.id.dmstSettingsNeedPrintCopyLastCheque))

val Fragment.dmstSettingsNeedPrintCopyLastCheque: DMSwitchView
    get() = found(view?.findViewById<View>(R.id.dmstSettingsNeedPrintCopyLastCheque))

val Activity.dmstSettingsNeedWritePlaceOfBilling: DMSwitchView
    get() = found(findViewById<View>(R.id.dmstSettingsNeedWritePlaceOfBilling))

val Fragment.dmstSettingsNeedWritePlaceOfBilling: DMSwitchView
    get() = found(view?.findViewById<View>(R.id.dmstSettingsNeedWritePlaceOfBilling))
