/*
 * Drives the accounting tab of the common settings after a data load. It picks a current shop from
 * a list dialog and flips four switches, then rereads the settings to check that the shop and
 * every switch state were stored.
 */
package com.galnodex.datamobile.trade.admin

import android.support.v4.view.ViewPager
import android.widget.Switch
import android.widget.TextView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Settings
import org.junit.Assert.assertEquals
import org.junit.Test

/** Accounting settings (tab 1 of the common settings). */
class AdminAccountingSettingsTest : AdminTest() {

    @Test
    fun accountingSettingsAreSavedAndShopsListed() {
        val main = openAdminMain()
        loadFromServer()
        main.drawer(R.id.menu_admin_settings_common)
        // Tab 1 has to be the current page before its views are looked up, and the wait gives the
        // pager time to attach it.
        main.findViewById<ViewPager>(R.id.vpAdminCommonSettings).currentItem = 1
        idleUntil(500) { false }
        main.findViewById<TextView>(R.id.settingsAccountingCurrentShopET).performClick()
        pick("Склад")
        assertEquals("Склад", main.findViewById<TextView>(R.id.settingsAccountingCurrentShopET).text.toString())
        val switched = listOf(R.id.settingsAccountingCheckRests, R.id.settingsAccountingSaleOnSale,
                R.id.settingsAccountingSendUserDataToKKM, R.id.settingsAccountingRequestUserDataOnCheckout).map {
            val sw = main.findViewById<Switch>(it)
            sw.performClick()
            idleUntil(200) { false }
            // Each switch is read right after its own click, so the list holds what the screen
            // shows, in the same order as the Settings fields compared below.
            sw.isChecked
        }
        Settings.readSettings() // as after a restart
        assertEquals(502, Settings.CURRENT_SHOP!!.serverID)
        assertEquals(switched, listOf(Settings.CHECK_RESTS, Settings.SELLER_USE_SALE_BUYER_CARD_ON_ART_SALE,
                Settings.SEND_USER_DATA_TO_KKM, Settings.REQUEST_USER_DATA_ON_CHECKOUT))
        // Each switch is clicked once, so ending on, on, off, on also pins the starting states as
        // off, off, on, off.
        assertEquals(listOf(true, true, false, true), switched)
    }
}
