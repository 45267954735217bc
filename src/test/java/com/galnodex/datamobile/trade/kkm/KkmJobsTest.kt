package com.galnodex.datamobile.trade.kkm

import android.app.Activity
import android.support.design.widget.NavigationView
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.galnodex.datamobile.trade.AppTest
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.objects.User
import com.galnodex.datamobile.trade.forms.admin.AdminSplash
import com.galnodex.datamobile.trade.repositories.local.UserLocalRepo
import com.galnodex.datamobile.trade.repositories.local.ReportLocalRepo
import com.galnodex.datamobile.trade.common.objects.Report
import com.galnodex.datamobile.trade.common.elements.DMToolbar
import com.galnodex.datamobile.trade.common.devices.kkm.Emulator
import com.galnodex.datamobile.trade.common.services.FiscalPrintService
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.interactors.sync.SyncInteractor
import com.galnodex.datamobile.trade.common.elements.DMSubtitleView
import com.galnodex.datamobile.trade.common.elements.dialogs.DMNewListDialog
import org.robolectric.shadows.ShadowDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

/** Shift report, report history, KKM screen and KKM settings, from the user launcher. */
class KkmJobsTest : AppTest() {

    @Test
    fun shiftReportShowsTheDaysSumsAndSendsThemBehindTheRefusedLicence() {
        val main = login("Штрих-М")
        val db = SQLiteDB.getInstance()
        // the day's documents of the user (ServerID 2): a finished delivery paid 500 cash + 300 card,
        // one still in progress, a delivery refund of 120 cash, an order 250 cash + 50 card, its refund 40 card
        db.execSQL("INSERT INTO Deliveries (ServerID, User_ServerID, IsTaken, IsUnloaded) VALUES (9701, 2, 1, 1), (9702, 2, 1, 0)")
        db.execSQL("INSERT INTO DeliveryPayments (Delivery_ServerID, Value, TypePay) VALUES (9701, 500, 0), (9701, 300, 1)")
        db.execSQL("INSERT INTO DeliveryRefunds (ID, ServerID, User_ServerID, IsTaken, IsUnloaded) VALUES (5, 9901, 2, 1, 1)")
        db.execSQL("INSERT INTO DeliveryRefundPayments (DeliveryRefund_ID, Value, TypePay) VALUES (5, 120, 0)")
        db.execSQL("INSERT INTO Orders (ID, ServerID, User_ServerID, IsUnloaded) VALUES (7, 77, 2, 1)")
        db.execSQL("INSERT INTO OrderPayments (Order_ID, Value, TypePay) VALUES (7, 250, 0), (7, 50, 1)")
        db.execSQL("INSERT INTO OrderRefunds (ID, ServerID, User_ServerID, IsUnloaded) VALUES (8, 88, 2, 1)")
        db.execSQL("INSERT INTO OrderRefundPayments (OrderRefund_ID, Value, TypePay) VALUES (8, 40, 1)")
        // a change of the finished delivery still queued for the server: the send syncs first
        db.execSQL("INSERT INTO SyncStack (TableName, Operation, Key_ID, Timestamp, User_ServerID) VALUES ('Deliveries', 1, 1, 1, 2)")

        menu(main, R.id.menu_delivery_operations_reports)
        assertTrue(idleUntil { text(main, R.id.tvDeliveryReportGettingCash).startsWith("500") })
        assertEquals("3", text(main, R.id.tvDeliveryReportCountTakenDocs))   // 2 deliveries + 1 refund
        assertTrue(text(main, R.id.tvDeliveryReportGettingCard).startsWith("300"))
        assertTrue(text(main, R.id.tvDeliveryReportRefundCash).startsWith("120"))
        assertTrue(text(main, R.id.tvSellerReportGettingCash).startsWith("250"))
        assertTrue(text(main, R.id.tvSellerReportGettingCard).startsWith("50"))
        assertTrue(text(main, R.id.tvSellerReportRefundCard).startsWith("40"))

        main.findViewById<View>(R.id.btnDeliveryReportSend).performClick()
        answer(main, "DialogSendReport")
        answer(main, "DialogCheckForFixDocs")          // fix the delivery still in progress
        // the licence check is made and refused; the send goes on behind it
        assertTrue(idleUntil(20_000) { server.received("Reports").isNotEmpty() })
        answer(main, "CloseSessionQuestionDialog", 20_000)
        assertTrue(!Settings.MAGIC_DELIVERY_IS_ACTIVATED && !Settings.MAGIC_SELLER_IS_ACTIVATED)   // refusal recorded
        val sent = server.received("Reports")[0].toString()
        assertTrue(sent, sent.contains("9701") && sent.contains("9901"))
        assertEquals(1, SQLQuery.getCountRowsInTable(SQLiteDB.TABLE_Reports, null))
        // the reported documents are gone, the one fixed in progress stays
        assertEquals(0, SQLQuery.getCountRowsInTable("Deliveries", "WHERE ServerID = 9701"))
        assertEquals(0, SQLQuery.getCountRowsInTable("DeliveryRefunds", null))
        assertEquals(1, SQLQuery.getCountRowsInTable("Deliveries", "WHERE ServerID = 9702 AND IsFixed = 1"))
        assertEquals(0, SQLQuery.getCountRowsInTable("SyncStack", null))   // the user's queue is cleared after the send
    }

    @Test
    fun reportHistoryListsSavedReportsAndTheDocumentsOnHand() {
        val main = login("Эмулятор")
        // a report saved by an earlier send, and a delivery still on hand with 3 of an art
        ReportLocalRepo().insertInDB(Report(deliveryQtyTakenDocs = 4, deliverySumOnCash = 500.0, deliverySumOnCard = 300.0))
        val db = SQLiteDB.getInstance()
        db.execSQL("INSERT INTO ArtChars (ServerID, Name) VALUES (11, 'Чай зелёный')")
        db.execSQL("INSERT INTO Deliveries (ServerID, Number, User_ServerID, IsTaken, IsUnloaded) VALUES (9702, 'Д-702', 2, 1, 0)")
        db.execSQL("INSERT INTO DeliveryDetails (Delivery_ServerID, ArtChar_ServerID, Qty) VALUES (9702, 11, 3)")

        menu(main, R.id.menu_delivery_operations_reports)
        main.findViewById<DMToolbar>(R.id.tbDeliveryMain).menu.performIdentifierAction(R.id.delivery_toolbar_report_show_history, 0)
        assertTrue(idleUntil { text(main, R.id.tvDeliveryReportItemGettingCash).startsWith("500") })
        assertTrue(text(main, R.id.tvDeliveryReportItemGettingCard).startsWith("300"))
        assertEquals("4", text(main, R.id.tvDeliveryReportItemQtyTakenDocs))

        main.onBackPressed()
        assertTrue(idleUntil { main.findViewById<View>(R.id.btnDeliveryReportShowArts) != null })
        idleUntil(500) { false }
        main.findViewById<View>(R.id.btnDeliveryReportShowArts).performClick()
        assertTrue(idleUntil { text(main, R.id.tvAdapterDeliveryReportItemName) == "Чай зелёный" })
        assertTrue(text(main, R.id.tvAdapterDeliveryReportItemNumber).contains("Д-702"))
    }

    @Test
    fun kkmScreenReachesTheShtrihDriverAndShowsItsNoLinkError() {
        val main = login("Штрих-М")
        menu(main, R.id.menu_delivery_operations_kkm_menu)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.llSettingsKKMOperations).visibility)
        answer(main, "DialogConnectToDevice")                    // connect → status through DM_KKM → ShtrihKKM
        val noLink = "Нет связи с фискальным принтером ShtrihFptr"
        assertTrue(idleUntil { ShadowToast.showedToast(noLink) })

        main.findViewById<View>(R.id.dmstSettingsKKMGetReportX).performClick()
        assertTrue(idleUntil { ShadowToast.shownToastCount() >= 2 })
        main.findViewById<View>(R.id.dmstSettingsKKMGetReportZ).performClick()
        answer(main, "CloseSessionQuestionDialog")
        assertTrue(idleUntil { ShadowToast.shownToastCount() >= 3 && ShadowToast.getTextOfLatestToast() == noLink })
        // nothing was printed, so nothing is recorded or queued
        assertEquals(0, SQLQuery.getCountRowsInTable(SQLiteDB.TABLE_ZReports, null))
        assertEquals(0, SQLQuery.getCountRowsInTable(SQLiteDB.TABLE_SyncStack, null))

        tap(main, R.id.dmstSettingsKKMPrintCopyCheque); type(main, "KKMPrintCopyCheque", "3")
        assertTrue(idleUntil { (FiscalPrintService.printChequeState as? FiscalPrintService.PrintChequeState.Error)
            ?.let { it.isCopy && it.ex?.message == noLink } == true })

        tap(main, R.id.dmstSettingsKKMIncomeOutcome)                     // cash in and out screen
        answer(main, "DialogCommitConnect", button = android.R.id.button2)
        // the service takes no new job while an earlier one still runs, as a user waits for it
        assertTrue(idleUntil { !FiscalPrintService.isKKMIsBusy() })
        val shownBefore = ShadowDialog.getShownDialogs().toSet()
        main.findViewById<EditText>(R.id.dmetKKTWorkWithCashBalanceValue).setText("500")
        tap(main, R.id.btnKKTWorkWithCashIncome)
        assertTrue(idleUntil { (ShadowDialog.getShownDialogs() - shownBefore)
            .any { it.findViewById<TextView>(android.R.id.message)?.text?.contains(noLink) == true } })
    }

    @Test
    fun kkmAndTerminalSettingsAreSavedAndReadBack() {
        // admin part, fresh install (no admin user yet: the login button enters), device settings → KKM screen
        settings().edit().putString("KKM_DEVICE", "ATOL 30F").putString("KKM_DEVICE_MAC", "00:11:22:33:44:55").commit()   // a paired KKM
        val login = startAdmin()
        login.findViewById<View>(R.id.btnAdminLogin).performClick()
        val main = follow(login) as FragmentActivity
        main.findViewById<ViewPager>(R.id.vpAdminCommonSettings).currentItem = 2
        idleUntil(500) { false }
        tap(main, R.id.dmstSettingsKKMSettings)
        assertEquals(View.GONE, main.findViewById<View>(R.id.llSettingsKKMOperations).visibility)   // the emulator
        assertTrue(main.findViewById<View>(R.id.dmstSettingsKKMOpenSettings).isShown)
        tap(main, R.id.dmstSettingsKKMOpenSettings)
        assertEquals("Эмулятор", subtitle(main, R.id.dmstSettingsKKMType))

        tap(main, R.id.dmstSettingsKKMType); pick("Атол (драйвер 10)")
        assertEquals("00:11:22:33:44:55", settings().getString("KKM_DEVICE_MAC", null))   // Bluetooth by default: the paired device stays
        assertEquals("ATOL 30F (00:11:22:33:44:55)", subtitle(main, R.id.dmstSettingsKKMSelectedDevice))
        tap(main, R.id.dmstSettingsPayTerminalType); pick("PayMe")
        tap(main, R.id.dmstSettingsPayTerminalPayMeLogin); type(main, "DIALOG_EDIT_PAY_ME_LOGIN", "shop-7")
        tap(main, R.id.dmstSettingsKKMOpenParams)                      // driver 10 parameters screen
        tap(main, R.id.dmstAtolDto10SettingsPort); pick("TCP/IP")
        tap(main, R.id.dmstAtolDto10SettingsDevicePort); type(main, "DIALOG_PROFILE_NAME", "5555")
        assertEquals("Атол (драйвер 10)", settings().getString("KKM_TYPE_DEVICE", null))
        assertEquals("shop-7", Settings.PAY_ME_LOGIN)

        // read back: the settings screen is built again from what was saved
        main.onBackPressed(); idleUntil(500) { false }
        assertEquals("Атол (драйвер 10)", subtitle(main, R.id.dmstSettingsKKMType))
        assertEquals("PayMe", subtitle(main, R.id.dmstSettingsPayTerminalType))
        assertEquals("shop-7", subtitle(main, R.id.dmstSettingsPayTerminalPayMeLogin))
        tap(main, R.id.dmstSettingsKKMOpenParams)
        assertEquals("5555", subtitle(main, R.id.dmstAtolDto10SettingsDevicePort))
        assertEquals("TCP/IP", subtitle(main, R.id.dmstAtolDto10SettingsPort))

        // the KKM screen with driver 10 over TCP/IP ("Port" 2): no Z / open shift; the stand-in reports no link
        main.onBackPressed(); idleUntil(300) { false }; main.onBackPressed(); idleUntil(300) { false }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.llSettingsKKMOperations).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.dmstSettingsKKMGetReportZ).visibility)
        answer(main, "DialogConnectToDevice")
        assertTrue(idleUntil { ShadowToast.showedToast("Нет связи с ККТ") })
    }

    /**
     * The KKM screen keeps its operations hidden for the emulator (as its code says) and shows
     * the status; the shift is opened and closed through FiscalPrintService as the checkout pre-check and the Z action
     * call it, and what the app records goes to the server.
     */
    @Test
    fun emulatorShiftThroughTheServiceIsRecordedAndSent() {
        val main = login("Эмулятор")
        val emu = Emulator.getInstance()       // one per process: another test may have left its shift open
        if (emu.isSessionOpened) { FiscalPrintService.printReport(1); assertTrue(idleUntil { !emu.isSessionOpened && !FiscalPrintService.isKKMIsBusy() }) }
        val db = SQLiteDB.getInstance()
        db.execSQL("DELETE FROM ZReports"); db.execSQL("DELETE FROM SyncStack")
        menu(main, R.id.menu_delivery_operations_kkm_menu)
        assertEquals(View.GONE, main.findViewById<View>(R.id.llSettingsKKMOperations).visibility)
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(main); callActivityOnResume(main) }
        assertTrue(idleUntil { text(main, R.id.tvSettingsKKMSessionState) == context.getString(R.string.res_kkm_session_is_closed) })
        assertTrue(text(main, R.id.tvSettingsKKMBatteryLevel).contains("100"))

        FiscalPrintService.openSession()
        assertTrue(idleUntil { text(main, R.id.tvSettingsKKMSessionState) == context.getString(R.string.res_kkm_session_is_opened) })
        val number = emu.sessionNumber
        // the KKMSessions row, queued and sent (the sync runs after the opening): the server's id comes back
        assertTrue(idleUntil { SQLQuery.getCountRowsInTable("KKMSessions", "WHERE KKMNumber = 'EMULATOR' AND KKMSessionNumber = '$number' AND IFNULL(ServerID, 0) > 0") == 1 })

        FiscalPrintService.printReport(1)                                  // Z: closes the shift
        assertTrue(idleUntil { text(main, R.id.tvSettingsKKMSessionState) == context.getString(R.string.res_kkm_session_is_closed) })
        assertEquals(1, SQLQuery.getCountRowsInTable("ZReports", "WHERE KKMNumber = 'EMULATOR' AND SessionNumber = $number"))
        assertEquals(1, SQLQuery.getCountRowsInTable("KKMSessions", "WHERE KKMSessionNumber = '$number' AND DateFinish IS NOT NULL"))
        assertEquals(1, SQLQuery.getCountRowsInTable("SyncStack", "WHERE TableName = 'KKMSessions' AND Operation = ${DMEnums.SyncStackOperations.UPDATE.ordinal}"))
        // the next sync (one may still be running from the opening) sends the Z report and the finish date
        assertTrue(idleUntil {
            kotlinx.coroutines.runBlocking { SyncInteractor.getInstance().doServerSync() }
            server.received("ZReports").size == 1 && SQLQuery.getCountRowsInTable("SyncStack", null) == 0
        })
    }

    /** Leaves the fiscal print service idle for the next test (its tasks finish on the main looper). */
    @After
    fun letTheKkmSettle() {
        idleUntil { !FiscalPrintService.isKKMIsBusy() }
    }

    // ---- steps

    /** Fresh install initialised by the admin part, a user the data load left, logged in through the screen. */
    private fun login(kkm: String): FragmentActivity {
        settings().edit().putString("KKM_TYPE_DEVICE", kkm).commit()     // as the admin chose it
        grantPermissions()
        val admin = Robolectric.buildActivity(AdminSplash::class.java).setup().get()
        assertTrue(idleUntil { startedBy(admin) != null })
        UserLocalRepo().insertInDB(User().apply {
            serverID = 2; name = "Курьер"; password = "1111"; isDelivery = true; isSeller = true
        })
        val login = openLogin()
        assertTrue(idleUntil { login.findViewById<View>(R.id.llLoginActions).visibility == View.VISIBLE })
        login.findViewById<EditText>(R.id.etLoginPassword).setText("1111")
        login.findViewById<View>(R.id.btnLogin).performClick()
        assertTrue(idleUntil { org.robolectric.Shadows.shadowOf(login).peekNextStartedActivity() != null })
        val main = follow(login) as FragmentActivity
        // the service's state outlives a test in this process (a task stranded on a previous test's main looper
        // keeps it busy): start as a new process would, and drop the KKM held before the type change, as the KKM settings do
        FiscalPrintService.setKKMIsBusy(false)
        FiscalPrintService.startDisconnectFromKKM()
        assertTrue(idleUntil { !FiscalPrintService.isKKMIsBusy() })
        return main
    }

    private fun menu(main: Activity, id: Int) {
        main.findViewById<NavigationView>(R.id.nvMainDelivery).menu.performIdentifierAction(id, 0)
        idleUntil(300) { false }
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id)?.text?.toString() ?: ""

    private fun tap(a: Activity, id: Int) {
        a.findViewById<View>(id).performClick()
        idleUntil(500) { false }
    }

    private fun subtitle(a: Activity, id: Int) = a.findViewById<DMSubtitleView>(id).subtitle?.toString()

    /** Picks [item] in the list dialog shown last. */
    private fun pick(item: String) {
        val rv = (ShadowDialog.getLatestDialog() as DMNewListDialog).recyclerView!!
        rv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 800, 5000)
        (0 until rv.childCount).map { rv.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.ctvListDialog).text == item }.performClick()
        idleUntil(500) { false }
    }

    /** Types [value] into the input dialog shown under [tag] and confirms it. */
    private fun type(a: FragmentActivity, tag: String, value: String) {
        assertTrue(idleUntil { (a.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.dialog?.isShowing == true })
        val dialog = (a.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog!!
        fun edit(v: View): EditText? = v as? EditText ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { edit(g.getChildAt(it)) } }
        edit(dialog.window!!.decorView)!!.setText(value)
        answer(a, tag)
    }

    /** Taps a button of the dialog shown under [tag] (yes by default). */
    private fun answer(a: FragmentActivity, tag: String, millis: Long = 10_000, button: Int = android.R.id.button1) {
        val fm = a.supportFragmentManager
        assertTrue("no dialog $tag", idleUntil(millis) { (fm.findFragmentByTag(tag) as DialogFragment?)?.dialog?.isShowing == true })
        (fm.findFragmentByTag(tag) as DialogFragment).dialog!!.findViewById<View>(button).performClick()
        idleUntil(300) { false }
    }
}
