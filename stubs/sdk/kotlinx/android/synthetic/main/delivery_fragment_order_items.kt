// Stands in for the Kotlin Android Extensions plugin's synthetic properties (kotlinx.android.synthetic, removed
// from Kotlin): each property finds its view of layout delivery_fragment_order_items by R.id, on the Activity whose content or the Fragment whose view holds it. Like the plugin's, a property
// of a view that is not there (no view, or a fragment without its view) reads as null: a safe call skips,
// any other use throws NullPointerException.
@file:JvmName("DeliveryFragmentOrderItemsKt")

package kotlinx.android.synthetic.main.delivery_fragment_order_items

import android.app.Activity
import android.support.v4.app.Fragment
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.RelativeLayout
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.elements.DMSubtitleView
import com.galnodex.datamobile.trade.common.elements.DMSwitchView

/** Hands back the view found (or null) under the declared type, as the plugin's platform-typed properties did. */
@Suppress("UNCHECKED_CAST")
private fun <T> found(view: View?): T = view as T

/**
 * Each getter here calls findViewById on every read; the Kotlin Android Extensions plugin, when
 * such a property is used inside an Activity or Fragment subclass, instead keeps found views in a
 * per-instance cache and looks each id up once, until clearFindViewByIdCache or, for a fragment,
 * the destruction of its view.
 */
val Activity.btnDeliveryMainActionOrder: Button
    get() = found(findViewById<View>(R.id.btnDeliveryMainActionOrder))

val Fragment.btnDeliveryMainActionOrder: Button
    get() = found(view?.findViewById<View>(R.id.btnDeliveryMainActionOrder))

val Activity.btnDeliveryOrderCancel: Button
    get() = found(findViewById<View>(R.id.btnDeliveryOrderCancel))

val Fragment.btnDeliveryOrderCancel: Button
    get() = found(view?.findViewById<View>(R.id.btnDeliveryOrderCancel))

val Activity.btnDeliveryOrderChangeOwner: Button
    get() = found(findViewById<View>(R.id.btnDeliveryOrderChangeOwner))

val Fragment.btnDeliveryOrderChangeOwner: Button
    get() = found(view?.findViewById<View>(R.id.btnDeliveryOrderChangeOwner))

val Activity.btnDeliveryOrderItemsCheckout: Button
    get() = found(findViewById<View>(R.id.btnDeliveryOrderItemsCheckout))

val Fragment.btnDeliveryOrderItemsCheckout: Button
    get() = found(view?.findViewById<View>(R.id.btnDeliveryOrderItemsCheckout))

val Activity.btnDeliveryPrintChequeCopy: Button
    get() = found(findViewById<View>(R.id.btnDeliveryPrintChequeCopy))

val Fragment.btnDeliveryPrintChequeCopy: Button
    get() = found(view?.findViewById<View>(R.id.btnDeliveryPrintChequeCopy))

val Activity.dlDeliveryOrder: DrawerLayout
    get() = found(findViewById<View>(R.id.dlDeliveryOrder))

val Fragment.dlDeliveryOrder: DrawerLayout
    get() = found(view?.findViewById<View>(R.id.dlDeliveryOrder))

val Activity.dmsbvDeliveryClientNotificationType: DMSubtitleView
    get() = found(findViewById<View>(R.id.dmsbvDeliveryClientNotificationType))

val Fragment.dmsbvDeliveryClientNotificationType: DMSubtitleView
    get() = found(view?.findViewById<View>(R.id.dmsbvDeliveryClientNotificationType))

val Activity.dmsbvDeliveryOrderAddress: DMSubtitleView
    get() = found(findViewById<View>(R.id.dmsbvDeliveryOrderAddress))

val Fragment.dmsbvDeliveryOrderAddress: DMSubtitleView
    get() = found(view?.findViewById<View>(R.id.dmsbvDeliveryOrderAddress))

val Activity.dmsbvDeliveryOrderComment: DMSubtitleView
    get() = found(findViewById<View>(R.id.dmsbvDeliveryOrderComment))

val Fragment.dmsbvDeliveryOrderComment: DMSubtitleView
    get() = found(view?.findViewById<View>(R.id.dmsbvDeliveryOrderComment))

val Activity.dmsbvDeliveryOrderEmail: DMSubtitleView
    get() = found(findViewById<View>(R.id.dmsbvDeliveryOrderEmail))

val Fragment.dmsbvDeliveryOrderEmail: DMSubtitleView
    get() = found(view?.findViewById<View>(R.id.dmsbvDeliveryOrderEmail))

val Activity.dmsbvDeliveryOrderPhoneNumber: DMSubtitleView
    get() = found(findViewById<View>(R.id.dmsbvDeliveryOrderPhoneNumber))

val Fragment.dmsbvDeliveryOrderPhoneNumber: DMSubtitleView
    get() = found(view?.findViewById<View>(R.id.dmsbvDeliveryOrderPhoneNumber))

val Activity.dmsbvDeliveryOrderStatusDoc: DMSubtitleView
    get() = found(findViewById<View>(R.id.dmsbvDeliveryOrderStatusDoc))

val Fragment.dmsbvDeliveryOrderStatusDoc: DMSubtitleView
    get() = found(view?.findViewById<View>(R.id.dmsbvDeliveryOrderStatusDoc))

val Activity.dmsbvDeliveryOrderStatusPay: DMSubtitleView
    get() = found(findViewById<View>(R.id.dmsbvDeliveryOrderStatusPay))

val Fragment.dmsbvDeliveryOrderStatusPay: DMSubtitleView
    get() = found(view?.findViewById<View>(R.id.dmsbvDeliveryOrderStatusPay))

val Activity.dmsbvDeliveryOrderTypePay: DMSubtitleView
    get() = found(findViewById<View>(R.id.dmsbvDeliveryOrderTypePay))

val Fragment.dmsbvDeliveryOrderTypePay: DMSubtitleView
    get() = found(view?.findViewById<View>(R.id.dmsbvDeliveryOrderTypePay))

val Activity.dmsvDeliveryOrderIsFixed: DMSwitchView
    get() = found(findViewById<View>(R.id.dmsvDeliveryOrderIsFixed))

val Fragment.dmsvDeliveryOrderIsFixed: DMSwitchView
    get() = found(view?.findViewById<View>(R.id.dmsvDeliveryOrderIsFixed))

val Activity.imgbtnDeliveryOrderOpenMaps: ImageButton
    get() = found(findViewById<View>(R.id.imgbtnDeliveryOrderOpenMaps))

val Fragment.imgbtnDeliveryOrderOpenMaps: ImageButton
    get() = found(view?.findViewById<View>(R.id.imgbtnDeliveryOrderOpenMaps))

val Activity.imgbtnDeliveryOrderTakePhoto: ImageButton
    get() = found(findViewById<View>(R.id.imgbtnDeliveryOrderTakePhoto))

val Fragment.imgbtnDeliveryOrderTakePhoto: ImageButton
    get() = found(view?.findViewById<View>(R.id.imgbtnDeliveryOrderTakePhoto))

val Activity.imgbtnDeliveryOrderViewPhotos: ImageButton
    get() = found(findViewById<View>(R.id.imgbtnDeliveryOrderViewPhotos))

val Fragment.imgbtnDeliveryOrderViewPhotos: ImageButton
    get() = found(view?.findViewById<View>(R.id.imgbtnDeliveryOrderViewPhotos))

val Activity.rlDeliveryOrderLeftContent: RelativeLayout
    get() = found(findViewById<View>(R.id.rlDeliveryOrderLeftContent))

val Fragment.rlDeliveryOrderLeftContent: RelativeLayout
    get() = found(view?.findViewById<View>(R.id.rlDeliveryOrderLeftContent))

val Activity.rlDeliveryOrderSidebar: RelativeLayout
    get() = found(findViewById<View>(R.id.rlDeliveryOrderSidebar))

val Fragment.rlDeliveryOrderSidebar: RelativeLayout
    get() = found(view?.findViewById<View>(R.id.rlDeliveryOrderSidebar))

val Activity.rvDeliveryOrderItems: RecyclerView
    get() = found(findViewById<View>(R.id.rvDeliveryOrderItems))

val Fragment.rvDeliveryOrderItems: RecyclerView
    get() = found(view?.findViewById<View>(R.id.rvDeliveryOrderItems))
