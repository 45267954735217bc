package com.galnodex.datamobile.trade.seller

import android.view.View
import android.widget.TextView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.elements.DMToolbar
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.forms.common.MainActivity
import com.galnodex.datamobile.trade.forms.seller.ActivitySellerOrder
import com.galnodex.datamobile.trade.forms.seller.FragmentOrders
import com.galnodex.datamobile.trade.user.UserTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Shared steps of the seller jobs: data from the server, login as the seller, the orders screen. */
abstract class SellerTest : UserTest() {

    fun rows(sql: String): List<List<String?>> = SQLiteDB.getInstance().rawQuery(sql, null).use { c ->
        generateSequence { if (c.moveToNext()) (0 until c.columnCount).map { c.getString(it) } else null }.toList()
    }

    /** Prefs as the admin sets them, the first load, then the seller's login: MainActivity opens the orders. */
    fun ordersScreen(vararg prefs: Pair<String, Any>): MainActivity {
        val edit = settings().edit()
        for ((k, v) in prefs) if (v is Int) edit.putInt(k, v) else edit.putString(k, v.toString())
        edit.commit()
        loadFromServer()
        val main = loginAs("Продавец Петрова", "2222")
        idleUntil(1000) { false }
        return main
    }

    fun toolbarAction(activity: android.app.Activity, toolbarId: Int, itemId: Int) {
        activity.findViewById<DMToolbar>(toolbarId).menu.performIdentifierAction(itemId, 0)
    }
}

/** J24, J25: the orders list and order creation. */
class OrdersTest : SellerTest() {

    @Test
    fun createsAnAgentOrderWithTheShopAndOpensIt() {
        val main = ordersScreen(
            "TYPE_CREATE_ORDER_WITH_FISCAL_TAGS" to 2, "ORDER_DEFAULT_TAG_1057" to "4", "ORDER_DEFAULT_TAG_1171" to "+79990000000",
            "ORDER_TYPE_PAY_DEFAULT" to 0, "CURRENT_SHOP" to """{"Id":501,"Name":"Магазин на Ленина","Address":"ул. Ленина, 1"}"""
        )
        assertTrue(main.getCurrentFragment() is FragmentOrders)
        toolbarAction(main, R.id.tbDeliveryMain, R.id.seller_toolbar_sales_create_order)
        assertTrue(idleUntil { startedBy(main) != null })
        println(rows("SELECT * FROM Orders"))
        println(rows("SELECT * FROM SyncStack"))
    }
}
