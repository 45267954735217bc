/*
 * Checks order creation from the seller's orders screen, and the current and finished order lists.
 * The first test creates one order in each fiscal tag mode from prefs set before login, then
 * compares the rows written to Orders and SyncStack. The second writes orders straight into
 * SQLite, then opens, deletes and clears them through list rows, popups and confirm dialogs.
 * Started activities are read with startedBy and, where needed, built with Robolectric from the
 * captured intent.
 */
package com.galnodex.datamobile.trade.seller

import android.content.DialogInterface
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.elements.dialogs.DMNewListDialog
import com.galnodex.datamobile.trade.common.helpers.Enums
import com.galnodex.datamobile.trade.forms.seller.detail.FragmentOrderDetails
import android.content.Intent
import org.robolectric.shadows.ShadowDialog
import com.galnodex.datamobile.trade.common.elements.DMToolbar
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.forms.common.MainActivity
import com.galnodex.datamobile.trade.forms.seller.ActivitySellerOrder
import com.galnodex.datamobile.trade.forms.seller.FragmentOrders
import com.galnodex.datamobile.trade.forms.seller.FragmentOrdersListCurrent
import com.galnodex.datamobile.trade.forms.seller.FragmentOrdersListFinished
import android.support.design.widget.TabLayout
import com.galnodex.datamobile.trade.user.UserTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** The orders list and order creation. */
class OrdersTest : SellerTest() {

    @Test
    fun createsOrdersInEachFiscalTagModeAndOpensThem() {
        // The prefs hold default values for tags 1057 and 1171 and the current shop as JSON; its
        // Address is copied into each new order.
        val main = ordersScreen(
            "TYPE_CREATE_ORDER_WITH_FISCAL_TAGS" to 2, "ORDER_DEFAULT_TAG_1057" to "4", "ORDER_DEFAULT_TAG_1171" to "+79990000000",
            "ORDER_TYPE_PAY_DEFAULT" to 0, "CURRENT_SHOP" to """{"Id":501,"Name":"Магазин на Ленина","Address":"ул. Ленина, 1"}"""
        )
        assertTrue(main.getCurrentFragment() is FragmentOrders)
        var open: Intent? = null
        // Sets the mode and taps create; when pick is given, it taps that row of the list dialog
        // the mode shows. Returns the new order's row id from the intent that started
        // ActivitySellerOrder.
        fun create(mode: Enums.SettingsCreateOrderWithFiscalTags, pick: Int? = null): Int {
            Settings.TYPE_CREATE_ORDER_WITH_FISCAL_TAGS = mode // as the admin's settings screen sets it
            toolbarAction(main, R.id.tbDeliveryMain, R.id.seller_toolbar_sales_create_order)
            if (pick != null) {
                idleUntil(500) { false }
                row((ShadowDialog.getLatestDialog() as DMNewListDialog).recyclerView!!, pick).performClick()
            }
            // open is assigned inside the condition, so the last captured intent stays for the
            // final step.
            assertTrue(idleUntil { open = startedBy(main); open != null })
            assertEquals(ActivitySellerOrder::class.java.name, open!!.component!!.className)
            return open!!.getIntExtra(Core.INTENT_ORDER_ROW_ID, 0)
        }
        val ids = listOf(create(Enums.SettingsCreateOrderWithFiscalTags.AGENT),
            create(Enums.SettingsCreateOrderWithFiscalTags.USUAL), create(Enums.SettingsCreateOrderWithFiscalTags.ASK, 1))
        // Row ids 1, 2 and 3 follow the order of creation.
        assertEquals(listOf(1, 2, 3), ids)
        val tags = """{"TAG_1057":"4","TAG_1171":"+79990000000"}"""
        // AGENT and the ASK choice at position 1 store the tags JSON from the prefs, while USUAL
        // stores an empty FiscalTags; TypePay 0 comes from ORDER_TYPE_PAY_DEFAULT.
        assertEquals(listOf(listOf("ул. Ленина, 1", "0", tags, "3"), listOf("ул. Ленина, 1", "0", "", "3"), listOf("ул. Ленина, 1", "0", tags, "3")),
            rows("SELECT Address, TypePay, FiscalTags, User_ServerID FROM Orders ORDER BY ID"))
        // each one queued for /CreateOrder, then its pay type
        assertEquals(ids.flatMap { listOf(listOf("Orders", "0", "", "$it"), listOf("Orders", "1", "TypePay", "$it")) },
            rows("SELECT TableName, Operation, Field, Key_ID FROM SyncStack ORDER BY Timestamp"))
        // Builds the screen from the last intent, the ASK order, whose innerID must be 3.
        val order = Robolectric.buildActivity(ActivitySellerOrder::class.java, open).setup().get()
        assertTrue(idleUntil { order.getCurrentFragment() is FragmentOrderDetails })
        assertEquals(3, order.order!!.innerID)
    }

    @Test
    fun listsOpensAndDeletesOrders() {
        loadFromServer()
        // what the seller's earlier work (order creation, checkout) left: two current orders, the second one paid, one finished
        val db = SQLiteDB.getInstance()
        // Orders 11 and 12 are current (IsUnloaded 0) and 13 is finished; they get row ids 1, 2
        // and 3.
        for ((n, done) in listOf("11" to 0, "12" to 0, "13" to 1))
            db.execSQL("INSERT INTO Orders (Date, Number, IsUnloaded, User_ServerID) VALUES (datetime('now'), ?, ?, 3)", arrayOf(n, done))
        // A payment on Order_ID 2 makes order 12 the paid one.
        db.execSQL("INSERT INTO OrderPayments (Value, TypePay, Order_ID) VALUES (100, 0, 2)")
        val main = seller()
        val current = (main.getCurrentFragment() as FragmentOrders).childFragmentManager.fragments.first { it is FragmentOrdersListCurrent }
        val rv = current.view!!.findViewById<RecyclerView>(R.id.rvSellerOrders)
        assertTrue(idleUntil { rv.adapter!!.itemCount == 3 }) // the day's header and the two orders

        // Position 0 is the day's header, so position 1 is order 11, opened with row id 1.
        row(rv, 1).performClick()
        val open = startedBy(main)!!
        assertEquals(ActivitySellerOrder::class.java.name, open.component!!.className)
        assertEquals(1, open.getIntExtra(Core.INTENT_ORDER_ROW_ID, 0))

        // Position 2, the paid order 12, goes first, because deleting order 11 first would move
        // order 12 up to position 1.
        for (position in listOf(2, 1)) { // the paid one is refused, the other one goes
            row(rv, position).findViewById<View>(R.id.rlAdapterDeliveriesItemMenu).performClick()
            tapPopup("Удалить")
            answer(main, "YES_NO_DIALOG_DELETE_ORDER")
            idleUntil(1000) { false }
        }
        // Order 11 is gone, 12 stays because it has a payment, and 13 was never in the current
        // list.
        assertEquals(listOf(listOf("12"), listOf("13")), rows("SELECT Number FROM Orders ORDER BY ID"))
        assertTrue(idleUntil { rv.adapter!!.itemCount == 2 })

        // the finished tab: its toolbar's "delete all" (routed through FragmentOrders), confirmed
        val orders = main.getCurrentFragment() as FragmentOrders
        // Tab 1 is the finished list.
        orders.view!!.findViewById<TabLayout>(R.id.tlSellerOrders).getTabAt(1)!!.select()
        val finished = orders.childFragmentManager.fragments.first { it is FragmentOrdersListFinished }
        val frv = finished.view!!.findViewById<RecyclerView>(R.id.rvSellerOrders)
        assertTrue(idleUntil { frv.adapter!!.itemCount == 2 }) // header + order 13
        toolbarAction(main, R.id.tbDeliveryMain, R.id.seller_toolbar_delete_all_finished)
        // The confirm dialog belongs to FragmentOrders' child manager, so it is looked up there.
        assertTrue(idleUntil { orders.childFragmentManager.findFragmentByTag("DIALOG_DELETE_ALL_FINISHED") != null })
        ((orders.childFragmentManager.findFragmentByTag("DIALOG_DELETE_ALL_FINISHED") as DialogFragment).dialog as AlertDialog)
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Only the current order 12 is left.
        assertTrue(idleUntil { rows("SELECT Number FROM Orders") == listOf(listOf("12")) })
        // The state view shows once the finished list has nothing left.
        assertTrue(idleUntil { finished.view!!.findViewById<View>(R.id.tvSellerOrdersState).visibility == View.VISIBLE })
    }
}
