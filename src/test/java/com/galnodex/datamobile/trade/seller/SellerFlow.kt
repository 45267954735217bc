/*
 * Shared steps for the seller tests on top of UserTest: prefs written as the admin would set them,
 * the first load from the server, then the login as the seller. Helpers built on that create an
 * order, run toolbar menu items and read an order's total. newOrder builds on the MainActivity
 * that ordersScreen returns, so the prefs passed to it take effect before the order exists.
 */
package com.galnodex.datamobile.trade.seller

import android.content.DialogInterface
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.MenuItem
import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import com.galnodex.datamobile.trade.common.elements.dialogs.DMNewListDialog
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.forms.seller.ActivitySellerOrder
import com.galnodex.datamobile.trade.forms.seller.detail.FragmentOrderDetails
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.helpers.Enums
import android.content.Intent
import com.galnodex.datamobile.trade.common.elements.DMToolbar
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.forms.common.MainActivity
import com.galnodex.datamobile.trade.forms.seller.FragmentOrders
import com.galnodex.datamobile.trade.forms.seller.FragmentOrdersListCurrent
import com.galnodex.datamobile.trade.user.UserTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** Shared steps of the seller jobs: data from the server, login as the seller, the orders screen. */
abstract class SellerTest : UserTest() {

    /** Prefs as the admin sets them, the first load, then the seller's login: MainActivity opens the orders. */
    fun ordersScreen(vararg prefs: Pair<String, Any>): MainActivity {
        val edit = settings().edit()
        // Each pref is stored by its value's type: Int and Boolean keep theirs, and anything else
        // is stored as its toString, so a JSON object is passed as a string.
        for ((k, v) in prefs) if (v is Int) edit.putInt(k, v) else if (v is Boolean) edit.putBoolean(k, v) else edit.putString(k, v.toString())
        // commit writes synchronously, so the prefs are in place before the load and the login
        // read them.
        edit.commit()
        // The load comes before the login, so the seller's screen opens on the loaded data.
        loadFromServer()
        val main = seller()
        idleUntil(1000) { false }
        return main
    }

    fun seller(): MainActivity = loginAs("Продавец Петрова", "2222")

    /**
     * Runs the item through the toolbar's menu by id without finding or clicking its view, so the
     * item must be in that toolbar's menu.
     */
    fun toolbarAction(activity: android.app.Activity, toolbarId: Int, itemId: Int) {
        activity.findViewById<DMToolbar>(toolbarId).menu.performIdentifierAction(itemId, 0)
    }

    /** A new order opened from the orders list. */
    fun newOrder(vararg prefs: Pair<String, Any>): ActivitySellerOrder {
        val main = ordersScreen(*prefs)
        toolbarAction(main, R.id.tbDeliveryMain, R.id.seller_toolbar_sales_create_order)
        // Waits for the start request, then follow turns it into the started order screen.
        assertTrue(idleUntil { shadowOf(main).peekNextStartedActivity() != null })
        val order = follow(main) as ActivitySellerOrder
        assertTrue(idleUntil { order.getCurrentFragment() is FragmentOrderDetails })
        idleUntil(500) { false }
        return order
    }

    /**
     * The order's total exactly as shown, for comparison with a formatted expected sum.
     */
    fun total(order: Activity) = order.findViewById<TextView>(R.id.tvSellerOrderItemsTotalSum).text.toString()

    /**
     * Waits until the total equals res_sum_of_order_value filled with the sum formatted by
     * Utils.formatDouble. It returns whether that happened, so callers wrap it in assertTrue.
     */
    fun shows(order: Activity, sum: Double) =
        idleUntil { total(order) == String.format(order.getString(R.string.res_sum_of_order_value), Utils.formatDouble(sum)) }

}

