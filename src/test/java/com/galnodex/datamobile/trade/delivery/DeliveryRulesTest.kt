package com.galnodex.datamobile.trade.delivery

import android.content.DialogInterface
import android.support.design.widget.NavigationView
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterDocs
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.services.FiscalPrintService
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs
import com.galnodex.datamobile.trade.common.objects.BaseDocument
import com.galnodex.datamobile.trade.common.objects.DeliveryTask
import com.galnodex.datamobile.trade.forms.delivery.ActivityDeliveryOrder
import com.galnodex.datamobile.trade.forms.delivery.FragmentDeliveries
import com.galnodex.datamobile.trade.forms.delivery.detail.FragmentDeliveryDetails
import com.galnodex.datamobile.trade.forms.common.MainActivity
import com.galnodex.datamobile.trade.forms.delivery.detail.FragmentDeliveryScanMarkedDetails
import com.galnodex.datamobile.trade.repositories.local.DeliveryTaskLocalRepo
import com.google.gson.JsonParser
import com.galnodex.datamobile.trade.user.UserTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Rules of the delivery card the jobs rest on: marking codes checked by scan, cancelled quantities; and of the
 * deliveries list: whose documents it shows, their sums to pay; by the demo courier on deliveries held in the
 * app's database (the server stand-in refuses the licence). And of the shift report: which deliveries it reports.
 */
class DeliveryRulesTest : CourierTest() {

    /** A marking code (GS1 DataMatrix) of the good with GTIN [ean] and serial [sn] (13 characters). */
    private fun km(ean: String, sn: String) = "01${ean}21$sn\u001d91EE06\u001d92AbCdEfGhIjKlMnOpQrStUvWxYz0123456789+/AbCdEf="

    /**
     * Seed delivery 701 (0,5 л × 2, 100 г × 1) copied under [id], taken by this courier earlier, opened from the taken
     * tab by the demo courier; [hold] changes the demo database first (as a download would have).
     */
    private fun openTaken(id: Int, hold: () -> Unit = {}): ActivityDeliveryOrder {
        val main = demoCourier { hold(); holdDelivery(id, taken = true) }
        assertTrue(idleUntil { main.findViewById<ViewGroup>(R.id.vpDeliveryOrders)?.getChildAt(1) != null })
        val taken = main.findViewById<ViewGroup>(R.id.vpDeliveryOrders).getChildAt(1)
        val rv = taken.findViewById<RecyclerView>(R.id.rvDeliveryOrders)
        assertTrue(idleUntil { rv.visibility == View.VISIBLE && !(rv.adapter as AdapterDocs).deliveries.isNullOrEmpty() })
        rv.getChildAt(1).performClick()
        assertTrue(idleUntil { shadowOf(main).peekNextStartedActivity() != null })
        val card = follow(main) as ActivityDeliveryOrder
        assertTrue(idleUntil { card.findViewById<TextView>(R.id.tvDeliveryOrderItemsTotalSum)?.text?.contains("189.30") == true })
        return card
    }

    private fun rowMenu(card: ActivityDeliveryOrder, row: Int, item: String) {
        card.findViewById<RecyclerView>(R.id.rvDeliveryOrderItems).getChildAt(row).findViewById<View>(R.id.ibAdapterDeliveryItemMenu).performClick()
        tapPopup(item)
    }

    /** The water (Art 101, line 0,5 л × 2 of the delivery) marked as goods with marking codes in the app's catalogue. */
    private fun markWater() = SQLiteDB.getInstance().execSQL("UPDATE Arts SET IsMarked = 1 WHERE ServerID = 101")

    private fun shows(card: ActivityDeliveryOrder, text: String) = idleUntil { texts(card.window.decorView).any { it.contains(text) } }

    @Test
    fun markedGoodsNeedTheirCodesScannedOnceEachBeforeCheckout() {
        val card = openTaken(711) { markWater() }
        val details = card.getCurrentFragment() as FragmentDeliveryDetails
        val items = card.findViewById<RecyclerView>(R.id.rvDeliveryOrderItems)
        assertTrue(idleUntil { texts(items, R.id.tvAdapterDeliveryItemKmScannedQty) == listOf("Не отсканировано КМ: 2") })
        // no codes yet: checkout is refused
        card.findViewById<View>(R.id.btnDeliveryOrderItemsCheckout).performClick()
        assertTrue(shows(card, "Отсканированы не все коды маркировки"))
        assertEquals(null, card.findViewById<View>(R.id.tvDeliveryCheckoutSumOfOrder))

        details.onBarcodeScanned(BarcodeArgs("4600000000011"))                      // the good's plain barcode
        assertTrue(shows(card, "Штрихкод не является кодом маркировки"))
        details.onBarcodeScanned(BarcodeArgs(km("04600000000011", "5ABCDEFGHIJK1")))
        assertTrue(idleUntil { texts(items, R.id.tvAdapterDeliveryItemKmScannedQty) == listOf("Не отсканировано КМ: 1") })
        assertEquals(listOf(listOf("${801 + 711}", "0104600000000011215ABCDEFGHIJK1")),
            rows("SELECT DeliveryDetails_ServerID, BarcodeKiz FROM DeliveryDetailBarcodes"))
        details.onBarcodeScanned(BarcodeArgs(km("04600000000011", "5ABCDEFGHIJK1")))   // the same code again
        assertTrue(shows(card, "Код маркировки уже отсканирован"))
        details.onBarcodeScanned(BarcodeArgs(km("04600000000035", "5ABCDEFGHIJK3")))   // a code of the chocolate (not marked)
        assertTrue(shows(card, "Товар не маркирован"))
        details.onBarcodeScanned(BarcodeArgs(km("04600000000011", "5ABCDEFGHIJK2")))
        assertTrue(idleUntil { texts(items, R.id.tvAdapterDeliveryItemKmScannedQty).isEmpty() })
        details.onBarcodeScanned(BarcodeArgs(km("04600000000011", "5ABCDEFGHIJK4")))   // the line has all its codes
        assertTrue(shows(card, "В документе отсутствуют позиции, требующие сканирования данного КМ"))
        assertEquals(2, rows("SELECT * FROM DeliveryDetailBarcodes").size)
        // all codes in: checkout goes on to the KKM (the emulator's shift question or the checkout page);
        // the service's state outlives a test in this process: start as a new process would (as DeliveryTest's cash checkout does)
        FiscalPrintService.setKKMIsBusy(false)
        FiscalPrintService.startDisconnectFromKKM()
        assertTrue(idleUntil { !FiscalPrintService.isKKMIsBusy() })
        card.findViewById<View>(R.id.btnDeliveryOrderItemsCheckout).performClick()
        assertTrue(idleUntil { card.findViewById<View>(R.id.tvDeliveryCheckoutSumOfOrder) != null
            || ShadowDialog.getLatestDialog()?.let { texts(it.window!!.decorView).contains("Смена закрыта. Откройте смену.") } == true })
    }

    @Test
    fun theLineCodesScreenTakesOnlyNewCodesOfItsGoodUpToTheLineQuantity() {
        val card = openTaken(712) { markWater() }
        val code = (1..4).map { km("04600000000011", "5ABCDEFGHIJK$it") }
        (card.getCurrentFragment() as FragmentDeliveryDetails).onBarcodeScanned(BarcodeArgs(code[0]))   // checked on the card
        assertTrue(idleUntil { rows("SELECT * FROM DeliveryDetailBarcodes").size == 1 })
        rowMenu(card, 0, "Коды маркировки")
        assertTrue(idleUntil { card.getCurrentFragment() is FragmentDeliveryScanMarkedDetails })
        val screen = card.getCurrentFragment() as FragmentDeliveryScanMarkedDetails
        val count = card.findViewById<TextView>(R.id.tvScannedBarcodesCount)
        assertTrue(idleUntil { count.text.toString() == "Отсканировано: 1" })

        screen.onBarcodeScanned(BarcodeArgs(code[0]))
        assertTrue(shows(card, "Код маркировки уже отсканирован"))
        screen.onBarcodeScanned(BarcodeArgs(km("04600000000035", "5ABCDEFGHIJK9")))   // the chocolate's code
        assertTrue(shows(card, "Штрихкод не относится к этому товару"))
        screen.onBarcodeScanned(BarcodeArgs(code[1]))
        assertTrue(idleUntil { count.text.toString() == "Отсканировано: 2" })
        screen.onBarcodeScanned(BarcodeArgs(code[2]))                                  // the line has 2 units
        assertTrue(shows(card, "Превышено количество по штрихкоду"))
        assertEquals(1, rows("SELECT * FROM DeliveryDetailBarcodes").size)            // new codes wait for "accept"

        // the first code removed from its popup menu: gone at once from the database
        card.findViewById<RecyclerView>(R.id.rvDeliveryScanMarkedItems).getChildAt(0).findViewById<View>(R.id.ibAdapterOrderItemMenu).performClick()
        tapPopup("Удалить")
        assertTrue(idleUntil { count.text.toString() == "Отсканировано: 1" })
        assertEquals(0, rows("SELECT * FROM DeliveryDetailBarcodes").size)
        card.findViewById<View>(R.id.btnDeliveryDetailsBarcodeAccept).performClick()
        assertTrue(idleUntil { card.getCurrentFragment() is FragmentDeliveryDetails })
        assertEquals(listOf(listOf("0104600000000011215ABCDEFGHIJK2")), rows("SELECT BarcodeKiz FROM DeliveryDetailBarcodes"))
    }

    /** The row cancel dialog open on top: its quantity field, reason spinner and apply button. */
    private fun cancelDialog() = (ShadowDialog.getLatestDialog() as AlertDialog).let { d ->
        Triple(d.findViewById<android.widget.EditText>(R.id.etDialogCancelRowDeliveryQty)!!,
            d.findViewById<android.widget.Spinner>(R.id.spnrDialogCancelRowDeliveryReason)!!, d.getButton(DialogInterface.BUTTON_POSITIVE))
    }

    @Test
    fun aLineIsCancelledTwiceWithinItsQuantityShownCancelledAndReturned() {
        val card = openTaken(713)
        val total = card.findViewById<TextView>(R.id.tvDeliveryOrderItemsTotalSum)
        rowMenu(card, 0, "Отменить позицию")
        idleUntil(500) { false }
        var (qty, reason, apply) = cancelDialog()
        assertEquals("2", qty.text.toString())                        // the whole line offered
        qty.setText("3"); assertFalse(apply.isEnabled)                 // more than the line has
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(card); callActivityOnResume(card) }
        idleUntil(300) { false }; assertFalse(apply.isEnabled)         // nor after leaving the app and coming back
        qty.setText("0"); assertFalse(apply.isEnabled)
        qty.setText("1"); assertTrue(apply.isEnabled)
        apply.performClick()                                           // reason 1 "Отказ покупателя"
        assertTrue(idleUntil { total.text.contains("129.40") })

        // cancelled again, the rest of the line, for another reason with a comment
        rowMenu(card, 0, "Отменить позицию")
        idleUntil(500) { false }
        cancelDialog().let { qty = it.first; reason = it.second; apply = it.third }
        assertEquals("1", qty.text.toString())
        qty.setText("2"); assertFalse(apply.isEnabled)                 // only 1 is left on the line
        reason.setSelection(1, false)                                  // "Брак" asks for a comment
        idleUntil(300) { false }
        val comment = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<android.widget.EditText>(R.id.etDialogCancelRowDeliveryComment)!!
        assertTrue(comment.isShown)
        comment.setText("Мятая"); qty.setText("1")
        apply.performClick()
        assertTrue(idleUntil { total.text.contains("69.50") })
        assertEquals(listOf("2"), texts(card.findViewById(R.id.tbDeliveryOrder), R.id.tvDeliveryOrderBadgeQty))   // two reasons
        assertEquals(listOf(listOf("1", "1", ""), listOf("1", "2", "Мятая")),
            rows("SELECT CAST(Qty AS INT), DeliveryReasonCancel_ServerID, CommentCancel FROM DeliveryDetails WHERE IsCanceled = 1 ORDER BY ID"))

        // the cancelled lines, one per good, and the return of the line from there
        card.findViewById<View>(R.id.tvDeliveryOrderBadgeQty).let { generateSequence(it) { v -> v.parent as? View }.first { v -> v.hasOnClickListeners() } }.performClick()
        assertTrue(idleUntil { card.getCurrentFragment() is com.galnodex.datamobile.trade.forms.delivery.FragmentOrderCanceledDetails })
        val list = card.findViewById<RecyclerView>(R.id.rvDeliveryOrderItemDetails)
        assertTrue(idleUntil { list.visibility == View.VISIBLE && list.childCount == 1 })
        assertEquals(listOf("0,5 л", "Кол-во: 2"), texts(list).filter { it == "0,5 л" || it.startsWith("Кол-во") })
        list.getChildAt(0).findViewById<View>(R.id.ibAdapterDeliveryItemMenu).performClick()
        tapPopup("Вернуть из отмены")
        assertTrue(shows(card, "Нет отменённых позиций"))
        assertEquals(listOf(listOf("2", "0")), rows("SELECT CAST(Qty AS INT), IsCanceled FROM DeliveryDetails WHERE ArtChar_ServerID = 201 AND Delivery_ServerID = 713"))
        card.onBackPressed()
        assertTrue(idleUntil { card.findViewById<TextView>(R.id.tvDeliveryOrderItemsTotalSum)?.text?.contains("189.30") == true })
    }

    @Test
    fun onAMarkedLineOnlyUnitsWithoutCodesAreCancelledByCountAndACodedRestWhole() {
        val card = openTaken(714) { markWater() }
        (card.getCurrentFragment() as FragmentDeliveryDetails).onBarcodeScanned(BarcodeArgs(km("04600000000011", "5ABCDEFGHIJK1")))
        assertTrue(idleUntil { rows("SELECT * FROM DeliveryDetailBarcodes").size == 1 })
        rowMenu(card, 0, "Отменить позицию")
        idleUntil(500) { false }
        val (qty, _, apply) = cancelDialog()
        assertEquals("1", qty.text.toString())                        // 2 units, 1 with its code
        qty.setText("2"); assertFalse(apply.isEnabled)
        qty.setText("1"); apply.performClick()
        assertTrue(idleUntil { card.findViewById<TextView>(R.id.tvDeliveryOrderItemsTotalSum).text.contains("129.40") })

        // the unit left has its code: it is cancelled whole
        rowMenu(card, 0, "Отменить позицию")
        idleUntil(500) { false }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertFalse(dialog.findViewById<View>(R.id.etDialogCancelRowDeliveryQty)!!.isShown)
        dialog.findViewById<android.widget.Switch>(R.id.switchCancelMarkedRowFull)!!.let { assertTrue(it.isShown && it.isChecked && !it.isEnabled) }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(idleUntil { card.findViewById<TextView>(R.id.tvDeliveryOrderItemsTotalSum).text.contains("69.50") })
        assertEquals(listOf(listOf("1"), listOf("1")),
            rows("SELECT CAST(Qty AS INT) FROM DeliveryDetails WHERE IsCanceled = 1 AND ArtChar_ServerID = 201 AND Delivery_ServerID = 714 ORDER BY ID"))
        // the demo database keeps the code where it was scanned: the app copies it to the cancelled line (and queues it)
        // only outside demo mode (ShowCancelRowWithBarcodes)
        assertEquals(listOf(listOf("0104600000000011215ABCDEFGHIJK1")), rows("SELECT BarcodeKiz FROM DeliveryDetailBarcodes"))
    }

    /** The free tab's list of [main] once it shows the delivery numbered [number]. */
    private fun freeListWith(main: MainActivity, number: String): RecyclerView {
        assertTrue(idleUntil { main.findViewById<ViewGroup>(R.id.vpDeliveryOrders)?.getChildAt(0) != null })
        val rv = main.findViewById<ViewGroup>(R.id.vpDeliveryOrders).getChildAt(0).findViewById<RecyclerView>(R.id.rvDeliveryOrders)
        assertTrue(idleUntil { rv.visibility == View.VISIBLE && number in numbers(rv) })
        return rv
    }

    private fun numbers(rv: RecyclerView) = (rv.adapter as AdapterDocs).deliveries.orEmpty().map { (it.getDoc() as? BaseDocument)?.number }

    @Test
    fun theListShowsTheSumToPayToTheKopeck() {
        // one line 100.10 × 3: the database sums it as 300.2999…, still 300.30 to pay
        val main = demoCourier { holdDelivery(715) { getAsJsonArray("DeliveryDetails").run {
            remove(1); get(0).asJsonObject.run { addProperty("Price", 100.1); addProperty("Qty", 3) } } } }
        val rv = freeListWith(main, "Д-000715")
        assertEquals(listOf("Сумма: 300,30 руб."), texts(row(rv, numbers(rv).indexOf("Д-000715")), R.id.tvAdapterDeliveriesSum))
    }

    @Test
    fun theListLeavesOutAnotherCouriersDocuments() {
        // the list holds the courier's own and nobody's documents, not one a later download handed to another courier
        val main = demoCourier {
            holdDelivery(716)
            val task = JsonParser.parseString("""{"ID": 902, "Number": "З-000902", "Date": "2026-12-16 10:00:00", "DateFrom": "2026-12-17 10:00:00",
                "DateTo": "2026-12-17 12:00:00", "Description": "Забрать документы", "Priority": 1, "IsDeleted": false, "IsUpdated": false,
                "User": {"ID": 2, "Name": "Курьер (демо)"}, "DocStatus": {"ID": 1, "Value": "Новый"}}""").asJsonObject
            holdTask(task)
            task.add("User", JsonParser.parseString("""{"ID": 4, "Name": "Курьер Петров"}"""))
            DeliveryTaskLocalRepo().updateInDB(appGson.fromJson(task, DeliveryTask::class.java))
        }
        val rv = freeListWith(main, "Д-000716")
        assertFalse(numbers(rv).toString(), "З-000902" in numbers(rv))
    }

    @Test
    fun theShiftReportSendsAndClearsTheCouriersOwnCancelledDeliveriesOnly() {
        loadFromServer()
        val main = loginAs("Курьер Иванов", "1111")
        // the report takes (and then clears) the courier's own cancelled deliveries, fixed or not, and no other user's:
        // here his, fixed with his taken ones earlier, and the administrator's
        SQLiteDB.getInstance().execSQL("INSERT INTO Deliveries (ServerID, User_ServerID, IsTaken, IsFixed, IsCanceled) VALUES (9711, 2, 1, 1, 1), (9712, 1, 1, 0, 1)")
        assertTrue(idleUntil { main.getCurrentFragment() is FragmentDeliveries })
        main.findViewById<NavigationView>(R.id.nvMainDelivery).menu.performIdentifierAction(R.id.menu_delivery_operations_reports, 0)
        // the report built: his cancelled delivery counts among his taken ones
        assertTrue(idleUntil { main.findViewById<TextView>(R.id.tvDeliveryReportCountTakenDocs)?.text?.toString() == "1" })
        main.findViewById<View>(R.id.btnDeliveryReportSend).performClick()
        answer(main, "DialogSendReport")
        assertTrue(idleUntil(20_000) { server.received("Reports").isNotEmpty() })
        assertEquals("9711", server.received("Reports")[0].getAsJsonObject("ReportDetails")["ReportDeliveryIDs"].asString)
        assertTrue(idleUntil { rows("SELECT ServerID FROM Deliveries WHERE ServerID = 9711").isEmpty() })
        assertEquals(listOf(listOf("9712")), rows("SELECT ServerID FROM Deliveries WHERE ServerID IN (9711, 9712)"))
    }
}
