/*
 * Checks the seller settings screen in the same way as the delivery screen. After a data load it
 * picks three statuses by name, picks a fiscal-tags mode and a default pay type by title, and
 * toggles three switches. It then rereads storage and compares the values.
 */
package com.galnodex.datamobile.trade.admin

import android.view.View
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Enums
import org.junit.Assert.assertEquals
import org.junit.Test

/** Seller settings; the status lists come from the loaded PayStatuses and DocStatuses. */
class AdminSellerSettingsTest : AdminTest() {

    @Test
    fun sellerSettingsAreSaved() {
        val main = openAdminMain()
        loadFromServer()
        main.drawer(R.id.menu_admin_settings_seller)
        fun tap(id: Int) { main.findViewById<View>(id).performClick(); idleUntil(300) { false } }
        val fiscal = Enums.SettingsCreateOrderWithFiscalTags.values()[1]
        // Index 1 is taken from the seller pay list, and the check compares it with
        // getByIdSeller(1), so the second entry of that list is expected to carry id 1.
        val pay = DMEnums.TypePay.getValuesForSeller()[1]

        tap(R.id.settingsSellerChangeDocStatusET); pick("Доставлен")
        tap(R.id.settingsSellerChangePayStatusAfterSuccessPayET); pick("Оплачен")
        tap(R.id.settingsSellerPayStatusWithoutPayET); pick("Не оплачен")
        tap(R.id.settingsSellerTypeCreateDocWithFiscalTagsET); pick(fiscal.toTitleString(context))
        tap(R.id.settingsSellerTypePayDefaultET); pick(pay.toTitleString(context))
        // The flags are read before their switches are tapped, in the same order as the taps and
        // the final list, so each one is expected inverted whatever its default was.
        val before = listOf(Settings.SELLER_NEED_PAYMENT, Settings.ORDER_REQUEST_COMMENT_ON_CHECKOUT, Settings.ORDER_ACCEPT_MARKED_ART_WITHOUT_KM)
        tap(R.id.settingsSellerUsePayments)
        tap(R.id.settingsAccountingRequestCommentOnCheckout)
        tap(R.id.settingsAcceptMarkedArtWithoutKM)

        Settings.readSettings() // as after a restart
        // The picked names must resolve to server IDs 3, 2 and 1, as in the loaded data used by
        // the delivery check.
        assertEquals(listOf(3, 2, 1), listOf(Settings.SELLER_DOC_STATUS_AFTER_FINISH_SERVER_ID,
            Settings.SELLER_PAY_STATUS_AFTER_SUCCESS_PAY_SERVER_ID, Settings.SELLER_PAY_STATUS_WITHOUT_PAY_SERVER_ID))
        assertEquals(fiscal, Settings.TYPE_CREATE_ORDER_WITH_FISCAL_TAGS)
        assertEquals(DMEnums.TypePay.getByIdSeller(1), Settings.ORDER_TYPE_PAY_DEFAULT)
        assertEquals(before.map { !it }, listOf(Settings.SELLER_NEED_PAYMENT, Settings.ORDER_REQUEST_COMMENT_ON_CHECKOUT, Settings.ORDER_ACCEPT_MARKED_ART_WITHOUT_KM))
    }
}
