/*
 * Logs in through the launcher and checks MainActivity's drawer and start screen for each role.
 * The courier sees only the delivery group and starts on deliveries, and the seller sees only the
 * seller group and starts on orders. Drawer items are triggered through the menu, and the current
 * fragment's class tells which screen opened. With MAGIC_S_1 set false, the seller gets neither
 * group and starts on the catalogue screen.
 */
package com.galnodex.datamobile.trade.user

import android.support.design.widget.NavigationView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.elements.dialogs.DMAboutDialog
import com.galnodex.datamobile.trade.forms.common.FragmentReport
import com.galnodex.datamobile.trade.forms.common.MainActivity
import com.galnodex.datamobile.trade.forms.common.devices.CommonFragmentKKMOperations
import com.galnodex.datamobile.trade.forms.delivery.DeliveryFragmentArtsWithCategories
import com.galnodex.datamobile.trade.forms.delivery.FragmentDeliveries
import com.galnodex.datamobile.trade.forms.seller.FragmentOrders
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The drawer and the start screen of MainActivity by the user's role and the modules' state. */
class MainScreenTest : UserTest() {

    /**
     * Visibility of the delivery and seller groups, in that order, so [true, false] means delivery
     * only.
     */
    private fun MainActivity.groups() = findViewById<NavigationView>(R.id.nvMainDelivery).menu.let {
        listOf(it.findItem(R.id.menu_group_delivery).isVisible, it.findItem(R.id.menu_group_seller).isVisible)
    }

    /** Taps a drawer item; returns the class of the screen then shown. */
    private fun MainActivity.open(item: Int): Class<*> {
        findViewById<NavigationView>(R.id.nvMainDelivery).menu.performIdentifierAction(item, 0)
        idleUntil(300) { false }
        // The about and exit items are checked by other means, so their callers do not use this
        // result.
        return getCurrentFragment().javaClass
    }

    @Test
    fun courierGetsTheDeliveryGroupAndEachItemOpensItsScreen() {
        loadFromServer()
        val main = loginAs("Курьер Иванов", "1111")
        idleUntil(300) { false }
        assertEquals(listOf(true, false), main.groups())
        assertEquals(FragmentDeliveries::class.java, main.getCurrentFragment().javaClass)
        assertEquals(DeliveryFragmentArtsWithCategories::class.java, main.open(R.id.menu_delivery_directories_arts))
        assertEquals(FragmentReport::class.java, main.open(R.id.menu_delivery_operations_reports))
        assertEquals(CommonFragmentKKMOperations::class.java, main.open(R.id.menu_delivery_operations_kkm_menu))
        // For the courier, the orders item leads back to the deliveries screen.
        assertEquals(FragmentDeliveries::class.java, main.open(R.id.menu_delivery_operations_orders))
        main.open(R.id.menu_sidebar_about)
        assertTrue(main.supportFragmentManager.findFragmentByTag("ABOUT_DIALOG") is DMAboutDialog)
        main.open(R.id.menu_exit)
        assertTrue(main.isFinishing)
    }

    @Test
    fun startScreenIsOrdersForASellerAndTheCatalogueWithoutAModule() {
        loadFromServer()
        val seller = loginAs("Продавец Петрова", "2222")
        idleUntil(300) { false }
        assertEquals(listOf(false, true), seller.groups())
        assertEquals(FragmentOrders::class.java, seller.getCurrentFragment().javaClass)
        assertEquals(FragmentOrders::class.java, seller.open(R.id.menu_seller_operations_orders))

        // Changed between two logins of the same user, so only this value differs for the second
        // MainActivity.
        context.getSharedPreferences("MagicSettings", 0).edit().putBoolean("MAGIC_S_1", false).commit()
        val unlicensed = loginAs("Продавец Петрова", "2222")
        idleUntil(300) { false }
        assertEquals(listOf(false, false), unlicensed.groups())
        assertEquals(DeliveryFragmentArtsWithCategories::class.java, unlicensed.getCurrentFragment().javaClass)
    }
}
