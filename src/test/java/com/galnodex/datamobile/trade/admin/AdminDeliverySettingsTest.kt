/*
 * Checks that the delivery settings screen stores what is chosen in it. After a data load it types
 * an update delay, picks three statuses by name, picks the last value of three enums by title and
 * toggles four switches. It then rereads the settings and compares each stored value.
 */
package com.galnodex.datamobile.trade.admin

import android.view.View
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.helpers.Enums
import org.junit.Assert.assertEquals
import org.junit.Test

/** Delivery settings; the status lists come from the loaded PayStatuses and DocStatuses. */
class AdminDeliverySettingsTest : AdminTest() {

    @Test
    fun deliverySettingsAreSaved() {
        val main = openAdminMain()
        // The load fills the status tables that the pickers list; without it, pick finds no
        // matching row and throws.
        loadFromServer()
        main.drawer(R.id.menu_admin_settings_delivery)
        fun tap(id: Int) { main.findViewById<View>(id).performClick(); idleUntil(300) { false } }
        // Rows are matched by the text toTitleString gives, and pick taps the first match, so each
        // title has to be unique within its enum for the intended value to be chosen.
        val navigation = Enums.TypeNavigationService.values().last()
        val orderBy = Enums.DeliveriesOrderBy.values().last()
        val sale = Enums.TypeOfSale.values().last()

        tap(R.id.settingsInputDelayET); answerDialog("90")
        tap(R.id.settingsChangeDocStatusET); pick("Доставлен")
        tap(R.id.settingsDeliveryChangePayStatusAfterSuccessPayET); pick("Оплачен")
        tap(R.id.settingsDeliveryPayStatusWithoutPayET); pick("Не оплачен")
        tap(R.id.DeliveryNavigationServiceET); pick(navigation.toTitleString(context))
        tap(R.id.settingsDeliveryOrderByET); pick(orderBy.toTitleString(context))
        tap(R.id.settingsDeliveryTypeOfSaleET); pick(sale.toTitleString(context))
        // The four flags are read before their switches are tapped, so the final check expects
        // each one inverted, whatever its default was.
        val before = listOf(Settings.DELIVERY_CAN_OPEN_ART_CARD_FROM_DOC, Settings.DELIVERY_CAN_CHANGE_OWNER_DOC,
            Settings.DELIVERY_CAN_CANCEL_POSITIONS, Settings.DELIVERY_ACCEPT_MARKED_ART_WITHOUT_KM)
        listOf(R.id.settingsDeliveryCanOpenArtCardInDoc, R.id.settingsDeliveryCanChangeOwner,
            R.id.settingsDeliveryCanCancelItems, R.id.settingsDeliveryAcceptMarkedArtWithoutKm).forEach { tap(it) }

        Settings.readSettings() // as after a restart
        assertEquals(90, Settings.DELAY_DELIVERIES_UPDATE)
        // The picked status names must resolve to these server IDs in the loaded data: the
        // finished-document status to 3, the paid status to 2 and the unpaid status to 1.
        assertEquals(listOf(3, 2, 1), listOf(Settings.DELIVERY_DOC_STATUS_AFTER_FINISH_SERVER_ID,
            Settings.DELIVERY_PAY_STATUS_AFTER_SUCCESS_PAY_SERVER_ID, Settings.DELIVERY_PAY_STATUS_WITHOUT_PAY_SERVER_ID))
        assertEquals(listOf(navigation, orderBy, sale), listOf(Settings.DELIVERY_NAVIGATION_SERVICE, Settings.DELIVERIES_ORDER_BY, Settings.TYPE_OF_SALE))
        assertEquals(before.map { !it }, listOf(Settings.DELIVERY_CAN_OPEN_ART_CARD_FROM_DOC, Settings.DELIVERY_CAN_CHANGE_OWNER_DOC,
            Settings.DELIVERY_CAN_CANCEL_POSITIONS, Settings.DELIVERY_ACCEPT_MARKED_ART_WITHOUT_KM))
    }
}
