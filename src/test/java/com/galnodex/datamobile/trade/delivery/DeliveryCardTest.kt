package com.galnodex.datamobile.trade.delivery

import android.content.DialogInterface
import android.content.Intent
import android.support.v4.app.DialogFragment
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterDocs
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs
import com.galnodex.datamobile.trade.common.elements.dialogs.DMNewListDialog
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.objects.BaseDocument
import com.galnodex.datamobile.trade.forms.common.FragmentViewArt
import com.galnodex.datamobile.trade.forms.common.MainActivity
import com.galnodex.datamobile.trade.forms.delivery.ActivityDeliveryOrder
import com.galnodex.datamobile.trade.forms.delivery.FragmentDeliveries
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The delivery card's own actions (sidebar, buttons, rows). The stand-in refuses the licence, so the deliveries are
 * held in the app's database: the attributes on the courier's own database, where they are queued too; the other actions
 * in the demo database, where the app makes no check and queues and sends nothing, checked by what it saves and shows.
 */
class DeliveryCardTest : CourierTest() {

    /** Opens the card of taken delivery [number] from the taken tab. */
    private fun open(main: MainActivity, number: String): ActivityDeliveryOrder {
        assertTrue(idleUntil { main.findViewById<ViewGroup>(R.id.vpDeliveryOrders)?.getChildAt(1) != null })
        val rv = main.findViewById<ViewGroup>(R.id.vpDeliveryOrders).getChildAt(1).findViewById<RecyclerView>(R.id.rvDeliveryOrders)
        fun position() = (rv.adapter as AdapterDocs).deliveries.orEmpty().indexOfFirst { (it.getDoc() as? BaseDocument)?.number == number }
        assertTrue(idleUntil { rv.visibility == View.VISIBLE && position() >= 0 })
        row(rv, position()).performClick()
        assertTrue(idleUntil { shadowOf(main).peekNextStartedActivity() != null })
        val card = follow(main) as ActivityDeliveryOrder
        assertTrue(idleUntil { card.findViewById<TextView>(R.id.tvDeliveryOrderItemsTotalSum)?.text?.contains("189.30") == true })
        return card
    }

    private fun tap(card: ActivityDeliveryOrder, id: Int) { card.findViewById<View>(id).performClick(); idleUntil(300) { false } }

    @Test
    fun eachAttributeIsSavedQueuedAndShown() {
        // on the courier's own database a delivery taken before the licence was refused: the refused lists show nothing,
        // its scan opens it; its changes are saved and queued (the refused sync sends none of them: LicenceTest)
        loadFromServer()
        holdDelivery(721, taken = true)
        val main = loginAs("Курьер Иванов", "1111")
        assertTrue(idleUntil { !Settings.MAGIC_DELIVERY_IS_ACTIVATED })
        (main.getCurrentFragment() as FragmentDeliveries).onBarcodeScanned(BarcodeArgs("990000000721"))
        assertTrue(idleUntil { shadowOf(main).peekNextStartedActivity() != null })
        val card = follow(main) as ActivityDeliveryOrder
        assertTrue(idleUntil { card.findViewById<TextView>(R.id.tvDeliveryOrderItemsTotalSum)?.text?.contains("189.30") == true })
        // the toolbar's menu button opens the sidebar with the attributes (the frames the system would draw settle it)
        card.toolbar.menu.performIdentifierAction(R.id.delivery_toolbar_order_menu, 0)
        val sidebar = card.findViewById<DrawerLayout>(R.id.dlDeliveryOrder)
        assertTrue(idleUntil(3000) { sidebar.computeScroll(); sidebar.isDrawerOpen(GravityCompat.END) })
        tap(card, R.id.dmsbvDeliveryOrderTypePay); pickInList(1)
        tap(card, R.id.dmsbvDeliveryOrderStatusPay); pickInList(1)
        tap(card, R.id.dmsbvDeliveryOrderStatusDoc); pickInList(2)
        tap(card, R.id.dmsbvDeliveryOrderComment); type(card, "DIALOG_EDIT_COMMENT", "к подъезду")
        tap(card, R.id.dmsbvDeliveryOrderAddress); type(card, "DIALOG_EDIT_ADDRESS", "ул. Мира, 5")
        tap(card, R.id.dmsbvDeliveryOrderEmail); type(card, "DIALOG_EDIT_EMAIL", "a@b.ru")
        tap(card, R.id.dmsbvDeliveryOrderPhoneNumber); type(card, "DIALOG_EDIT_PHONE", "9161234567")
        tap(card, R.id.dmsbvDeliveryClientNotificationType); pickInList(1)
        assertEquals(listOf(listOf("1", "2", "3", "к подъезду", "ул. Мира, 5", "a@b.ru", "+79161234567", "1")),
            rows("SELECT TypePay, PayStatus_ServerID, DocStatus_ServerID, Comment, Address, Email, Phone, ClientNotificationType FROM Deliveries WHERE ServerID = 721"))
        assertEquals(listOf("TypePay", "PayStatus", "DocStatus", "Comment", "Address", "Email", "Phone", "ClientNotificationType"),
            rows("SELECT Field FROM SyncStack WHERE TableName = 'Deliveries' AND Operation = 1 AND Key_ID = 721 ORDER BY Timestamp").map { it[0] })
        // the sidebar shows each value, the phones' list the new phone
        assertEquals(listOf("Картой", "Оплачен", "Доставлен", "к подъезду", "ул. Мира, 5", "a@b.ru", "SMS"),
            listOf(R.id.dmsbvDeliveryOrderTypePay, R.id.dmsbvDeliveryOrderStatusPay, R.id.dmsbvDeliveryOrderStatusDoc, R.id.dmsbvDeliveryOrderComment,
                R.id.dmsbvDeliveryOrderAddress, R.id.dmsbvDeliveryOrderEmail, R.id.dmsbvDeliveryClientNotificationType).map { texts(card.findViewById(it)).last() })
        assertEquals(listOf("+79161234567"), texts(row(card.findViewById(R.id.rvDeliveryOrderPhoneNumbers), 0)))
    }

    @Test
    fun theCardCallsTheClientOpensAGoodIsFixedCancelledAndHandedToAnotherCourier() {
        val main = demoCourier {
            holdDelivery(722, taken = true); holdDelivery(724, taken = true)   // line ids are the seed's + the delivery id: 2 apart
            // the other courier, as the users' download saves him
            SQLiteDB.getInstance().execSQL("INSERT INTO Users (ServerID, Name, IsAdmin, IsDelivery, IsSeller, Password) VALUES (4, 'Курьер Петров', 0, 1, 0, '4444')")
        }
        val card = open(main, "Д-000722")
        // the client's phone: its button dials it
        row(card.findViewById(R.id.rvDeliveryOrderPhoneNumbers), 0).findViewById<View>(R.id.btnAdapterDeliveryPhone).performClick()
        val call = startedBy(card)!!
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:+79001234567", call.dataString)
        // a line opens the good's card
        row(card.findViewById(R.id.rvDeliveryOrderItems), 1).performClick()
        assertTrue(idleUntil { card.getCurrentFragment() is FragmentViewArt && card.findViewById<TextView>(R.id.tvViewArtName)?.text == "100 г" })
        card.onBackPressed()
        assertTrue(idleUntil { card.findViewById<View>(R.id.dmsvDeliveryOrderIsFixed) != null })
        // fixed (a local mark)
        tap(card, R.id.dmsvDeliveryOrderIsFixed)
        assertTrue(idleUntil { rows("SELECT IsFixed FROM Deliveries WHERE ServerID = 722") == listOf(listOf("1")) })
        // cancelled with a reason: saved, the card closes
        tap(card, R.id.btnDeliveryOrderCancel); type(card, "DialogCancelDoc", "Клиент отказался")
        assertTrue(idleUntil { card.isFinishing })
        assertEquals(listOf(listOf("1", "Клиент отказался")), rows("SELECT IsCanceled, ReasonCancel FROM Deliveries WHERE ServerID = 722"))

        // the other delivery handed to the other courier: gone from this device
        val other = open(main, "Д-000724")
        tap(other, R.id.btnDeliveryOrderChangeOwner)
        pickInList(1)                                                  // "Всем", then the other courier
        assertTrue(idleUntil { other.isFinishing })
        assertEquals(listOf(listOf("1")), rows("SELECT IsDeleted FROM Deliveries WHERE ServerID = 724"))
    }
}
