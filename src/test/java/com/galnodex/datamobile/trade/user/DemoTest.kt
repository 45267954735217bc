/*
 * Drives the setup wizard's demo path on a fresh install, then logs in as the demo seller with
 * password "2" on the login screen that startDemo returns. It checks the first row of the demo
 * database's Orders table, and that MainActivity shows the seller group and opens on the orders
 * screen.
 */
package com.galnodex.datamobile.trade.user

import android.support.design.widget.NavigationView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.forms.common.LoginActivity
import com.galnodex.datamobile.trade.forms.common.MainActivity
import com.galnodex.datamobile.trade.forms.seller.FragmentOrders
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The wizard's Demo choice puts the bundled demo database in place; its users log in without activation. */
class DemoTest : UserTest() {

    @Test
    fun wizardDemoFillsTheDemoDatabaseAndItsSellerLogsIn() {
        // Set false as in MainScreenTest's unlicensed case, where the seller group then stays
        // hidden; the demo login is still expected to show it.
        context.getSharedPreferences("MagicSettings", 0).edit().putBoolean("MAGIC_S_1", false).commit()
        val login = startDemo()
        val orders = SQLiteDB.getInstance().rawQuery("SELECT Number FROM Orders", null).use { it.moveToFirst(); it.getString(0) }
        assertEquals("З-000001", orders)

        tryLogin(login, "Продавец (демо)", "2")
        idleUntil { shadowOf(login).peekNextStartedActivity() != null }
        val main = follow(login) as MainActivity
        idleUntil(300) { false }
        assertTrue(main.findViewById<NavigationView>(R.id.nvMainDelivery).menu.findItem(R.id.menu_group_seller).isVisible)
        assertEquals(FragmentOrders::class.java, main.getCurrentFragment().javaClass)
    }
}
