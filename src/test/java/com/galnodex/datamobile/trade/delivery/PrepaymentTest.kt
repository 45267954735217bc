/*
 * Robolectric tests drive the courier's prepayment screens through their views and check the
 * outcome in the local SQLite tables, in what the test server received and in the emulator KKM's
 * cash box. prepayments() reaches the screen through the delivery drawer after a login, and
 * commit() fills the sum field and presses the commit button; the first two tests combine them.
 * The report and checkout tests put rows straight into the shared SQLiteDB instance, then read the
 * sums the app derives from them. FiscalPrintService and Emulator are process-wide singletons, so
 * the checkout test clears the service's busy flag and records the emulator's cash and shift state
 * before it acts.
 */
package com.galnodex.datamobile.trade.delivery

import android.support.design.widget.NavigationView
import android.support.v4.app.DialogFragment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.elements.DMToolbar
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.forms.common.MainActivity
import com.galnodex.datamobile.trade.user.UserTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.devices.kkm.Emulator
import com.galnodex.datamobile.trade.common.services.FiscalPrintService
import com.galnodex.datamobile.trade.forms.delivery.ActivityDeliveryOrder
import com.google.gson.JsonParser
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The courier's prepayments, from the drawer of MainActivity; a delivery's prepayment at the checkout. */
class PrepaymentTest : CourierTest() {

    /** The prepayments screen opened from the drawer of [main]: by default the courier's, logged in after the first load. */
    private fun prepayments(main: MainActivity = run { loadFromServer(); loginAs("Курьер Иванов", "1111") }): MainActivity {
        // The condition is never true, so the call only pauses and lets the login's pending work
        // run before the drawer menu is touched.
        idleUntil(500) { false }
        val menu = main.findViewById<NavigationView>(R.id.nvMainDelivery).menu
        assertTrue(menu.findItem(R.id.menu_group_delivery).isVisible)
        // Menu.performIdentifierAction returns true only when an item with this id exists and was
        // performed, so the assertion fails if the prepayments entry is missing.
        assertTrue(menu.performIdentifierAction(R.id.menu_delivery_operations_prepayments, 0))
        // findViewById returns null until the prepayments layout is attached, so the commit
        // button's presence marks the screen as ready.
        assertTrue(idleUntil { main.findViewById<View>(R.id.btnDeliveryPrepaymentCommit) != null })
        return main
    }

    /**
     * The sum is written into the field directly and is read by the screen only on the click, so
     * callers can pass any text, an empty one included.
     */
    private fun commit(main: MainActivity, sum: String) {
        main.findViewById<TextView>(R.id.dmetDeliveryPrepaymentSum).text = sum
        main.findViewById<View>(R.id.btnDeliveryPrepaymentCommit).performClick()
    }

    @Test
    fun aPrepaymentAddedByTheDemoCourierIsSavedAndListed() {
        // the add asks the licence first, which the stand-in refuses (nothing sent, nothing saved): the demo courier's add
        // makes no check and sends nothing, it saves the prepayment
        val main = prepayments(demoCourier())
        commit(main, "150")
        assertTrue(idleUntil { texts(main.findViewById(R.id.rvDeliveryPrepayments)).any { it.startsWith("150") } })
        // The saved row must carry the value 150 and the user ServerID 2; after the save the sum
        // field goes back to "0".
        assertEquals(1, SQLQuery.getCountRowsInTable("DeliveryPrepayments", "WHERE Value = 150 AND User_ServerID = 2"))
        assertEquals("0", main.findViewById<TextView>(R.id.dmetDeliveryPrepaymentSum).text.toString())
    }

    @Test
    fun anEmptyOrZeroSumIsRefusedWithItsMessage() {
        val main = prepayments()
        // Both an empty field and a zero sum must be refused with the same message on the same
        // open screen.
        for (sum in listOf("", "0")) {
            commit(main, sum)
            assertTrue(idleUntil { texts(main.window.decorView).contains("Введите сумму предоплаты") })
            // Five seconds on the main looper let the first message's snackbar go, so the second
            // sum's check sees a fresh message and not the earlier one still showing.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5))   // the snackbar times out
            assertTrue(idleUntil { !texts(main.window.decorView).contains("Введите сумму предоплаты") })
        }
        idleUntil(500) { false }
        assertTrue(server.received("Prepayments").isEmpty())
        assertEquals(0, SQLQuery.getCountRowsInTable("DeliveryPrepayments", null))
    }

    @Test
    fun theShiftReportSumsTheCouriersPrepayments() {
        loadFromServer()
        val main = loginAs("Курьер Иванов", "1111")
        // prepayments taken earlier: two of this courier, one of another user
        SQLiteDB.getInstance().execSQL(
            "INSERT INTO DeliveryPrepayments (Date, Value, User_ServerID) VALUES ('2026-12-17 09:00:00', 150, 2), ('2026-12-17 10:00:00', 50.5, 2), ('2026-12-17 10:00:00', 70, 3)")
        idleUntil(500) { false }
        main.findViewById<NavigationView>(R.id.nvMainDelivery).menu.performIdentifierAction(R.id.menu_delivery_operations_reports, 0)
        assertTrue(idleUntil { main.findViewById<View>(R.id.btnDeliveryReportSend) != null })
        idleUntil(500) { false }
        main.findViewById<View>(R.id.btnDeliveryReportSend).performClick()
        val fm = main.supportFragmentManager
        // The dialog is found through its fragment tag; android.R.id.button1 is the positive
        // button of its layout, which sends the report.
        assertTrue(idleUntil { (fm.findFragmentByTag("DialogSendReport") as DialogFragment?)?.dialog?.isShowing == true })
        (fm.findFragmentByTag("DialogSendReport") as DialogFragment).dialog!!.findViewById<View>(android.R.id.button1).performClick()
        assertTrue(idleUntil(20_000) { server.received("Reports").isNotEmpty() })
        // The expected 200.5 is 150 + 50.5, the two rows of user 2; the 70 of user 3 must be left
        // out, or the sum would be 270.5.
        assertEquals(200.5, server.received("Reports")[0].getAsJsonObject("Report")["SumOfPrepayments"].asDouble, 0.001)
        // the saved report shows the sum in the report history
        assertTrue(idleUntil { SQLQuery.getCountRowsInTable("DeliveryReports", "WHERE SumOfPrepayments = 200.5") == 1 })
        idleUntil(1_000) { false }
        main.findViewById<DMToolbar>(R.id.tbDeliveryMain).menu.performIdentifierAction(R.id.delivery_toolbar_report_show_history, 0)
        // The pattern accepts a dot or a comma before the 5, so the check holds with either
        // decimal separator.
        assertTrue(idleUntil { main.findViewById<TextView>(R.id.tvDeliveryReportItemGettingPrepayment)?.text?.matches(Regex("200[.,]5 .*")) == true })
    }

    @Test
    fun theCashCheckoutAsksOnlyWhatThePrepaymentLeaves() {
        settings().edit().putString("KKM_TYPE_DEVICE", "Эмулятор").commit()       // as the admin chose it
        // a cash delivery (seed 701, 189.30) this device took earlier, with 100 prepaid
        val main = demoCourier { holdDelivery(706, taken = true) { add("DeliveryPayments", JsonParser.parseString("""[{"ID": 9706, "Delivery_ID": 706, "TypePay": 0, "Value": 100, "IsPrepayed": true}]""")) } }
        assertTrue(idleUntil { main.findViewById<ViewGroup>(R.id.vpDeliveryOrders)?.getChildAt(1)?.findViewById<RecyclerView>(R.id.rvDeliveryOrders)?.let { it.visibility == View.VISIBLE && it.childCount > 1 } == true })
        main.findViewById<ViewGroup>(R.id.vpDeliveryOrders).getChildAt(1).findViewById<RecyclerView>(R.id.rvDeliveryOrders).getChildAt(1).performClick()
        assertTrue(idleUntil { shadowOf(main).peekNextStartedActivity() != null })
        val card = follow(main) as ActivityDeliveryOrder
        // Clearing the busy flag and disconnecting lets the checkout connect to the KKM afresh;
        // the wait ends once the flag is clear.
        FiscalPrintService.setKKMIsBusy(false)           // the service's state outlives a test in this process (as in DeliveryTest's cash checkout)
        FiscalPrintService.startDisconnectFromKKM()
        assertTrue(idleUntil { !FiscalPrintService.isKKMIsBusy() })
        val emu = Emulator.getInstance()
        // The cash box and shift state are read before the checkout, so the later check measures
        // only what this sale adds and the shift dialog is expected only when the shift was
        // closed.
        val cash = emu.cashInCashBox
        val wasOpen = emu.isSessionOpened
        assertTrue(idleUntil { card.findViewById<TextView>(R.id.tvDeliveryOrderItemsTotalSum)?.text?.contains("189.30") == true })
        card.findViewById<View>(R.id.btnDeliveryOrderItemsCheckout).performClick()
        if (!wasOpen) {   // the shift is closed: the app offers to open it
            assertTrue(idleUntil { ShadowDialog.getLatestDialog()?.let { texts(it.window!!.decorView).contains("Смена закрыта. Откройте смену.") } == true })
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        assertTrue(idleUntil { card.findViewById<View>(R.id.btnDeliveryCheckoutNext)?.isEnabled == true })
        card.findViewById<View>(R.id.btnDeliveryCheckoutNext).performClick()           // info → cash: 189.30 − 100 offered
        // The cash page offers what the prepayment leaves: 189.30 − 100 = 89.30, split into 89
        // roubles and 30 kopecks.
        assertTrue(idleUntil { card.findViewById<TextView>(R.id.teDeliveryCheckoutPaymentsGettingSumRub)?.text.toString() == "89" })
        assertEquals("30", card.findViewById<TextView>(R.id.teDeliveryCheckoutPaymentsGettingSumCop).text.toString())
        card.findViewById<TextView>(R.id.teDeliveryCheckoutPaymentsGettingSumCop).text = "00"   // 100 handed over: change from the remainder
        card.findViewById<TextView>(R.id.teDeliveryCheckoutPaymentsGettingSumRub).text = "100"
        // With 100.00 handed over, the change is 100.00 − 89.30 = 10.70, shown with a comma.
        assertEquals("Сдача: 10,70 руб.", card.findViewById<TextView>(R.id.tvDeliveryCheckoutPaymentsSumLease).text.toString())
        assertTrue(card.findViewById<View>(R.id.btnDeliveryCheckoutNext).isEnabled)
        card.findViewById<View>(R.id.btnDeliveryCheckoutNext).performClick()           // cash → receipt printed → success
        // The cash box grows by the 89.30 taken now, not by the 100 handed over nor by the full
        // 189.30.
        assertTrue(idleUntil { Math.abs(emu.cashInCashBox - cash - 89.30) < 0.001 })
        assertTrue(idleUntil { SQLQuery.getCountRowsInTable("DeliveryPayments", null) == 2 })
        // Two payment rows remain: the earlier prepayment of 100 and the new cash payment of 89.3
        // with TypePay 0 and IsPrepayed 0.
        assertEquals(1, SQLQuery.getCountRowsInTable("DeliveryPayments", "WHERE Value = 89.3 AND TypePay = 0 AND IsPrepayed = 0"))
    }
}
