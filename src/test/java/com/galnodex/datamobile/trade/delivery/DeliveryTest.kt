package com.galnodex.datamobile.trade.delivery

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterDocs
import com.galnodex.datamobile.trade.common.objects.BaseDocument
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs
import com.galnodex.datamobile.trade.forms.common.MainActivity
import com.galnodex.datamobile.trade.interactors.load.DeliveryDocsLoadInteractor
import com.galnodex.datamobile.trade.forms.delivery.ActivityDeliveryOrder
import com.galnodex.datamobile.trade.forms.delivery.FragmentDeliveries
import com.galnodex.datamobile.trade.user.UserTest
import com.galnodex.datamobile.trade.common.devices.kkm.Emulator
import com.galnodex.datamobile.trade.common.services.FiscalPrintService
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.repositories.local.DeliveryLocalRepo
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import com.galnodex.datamobile.trade.common.services.TrackService
import android.location.Location
import android.location.LocationManager
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

/**
 * The courier's deliveries, behind the licence check the stand-in refuses: the demo courier's login with the documents
 * held in the app's database as a download saves them (the track service's test runs on the courier's own database,
 * see there).
 */
class DeliveryTest : CourierTest() {

    /** Numbers of the documents a list shows, in its order (none while the list is hidden). */
    private fun rows(list: View): List<String> = list.findViewById<RecyclerView>(R.id.rvDeliveryOrders).let { rv ->
        if (rv.visibility != View.VISIBLE) emptyList()
        else (rv.adapter as AdapterDocs).deliveries.orEmpty().mapNotNull { (it.getDoc() as? BaseDocument)?.number }
    }

    private fun freeList(main: MainActivity) = main.findViewById<ViewGroup>(R.id.vpDeliveryOrders).getChildAt(0)

    @Test
    fun deliveriesComeFromTheServerInPriorityOrderAndAScanOpensOne() {
        // two free documents as a download saved them: the demo seed 701 (priority 1) and 702 with priority 5
        val main = demoCourier {
            holdDelivery(702) { addProperty("Priority", 5) }
            Settings.DELIVERIES_ORDER_BY = com.galnodex.datamobile.trade.common.helpers.Enums.DeliveriesOrderBy.PRIORITY
            Settings.writeSettings()
        }
        val list = freeList(main)
        assertTrue(idleUntil { rows(list).size == 2 })
        assertEquals(listOf("Д-000702", "Д-000701"), rows(list))
        assertEquals("2", main.findViewById<View>(R.id.tlDeliveryOrders).let { texts(it, R.id.tvCustomDeliveryTabBadge) }.first())

        (main.getCurrentFragment() as FragmentDeliveries).onBarcodeScanned(BarcodeArgs("990000000702"))
        var next: android.content.Intent? = null
        assertTrue(idleUntil { next = startedBy(main); next?.component?.className == ActivityDeliveryOrder::class.java.name })
        assertEquals(702, next!!.getIntExtra(Core.INTENT_DELIVERY_SERVER_ID, 0))
        assertEquals(DMEnums.DeliveryViewMode.TO_TAKEN, next!!.getSerializableExtra(Core.INTENT_DELIVERY_MODE))
    }

    /** A download of the documents that gets no answer from the server is a failed one. */
    @Test
    fun aDownloadWithoutAnAnswerFromTheServerFails() {
        startAdmin().finish()
        server.stop()
        assertFalse(DeliveryDocsLoadInteractor().loadDeliveryDocs(2))
    }

    @Test
    fun takingChosenFreeDeliveriesMarksThemTakenOnTheDevice() {
        val main = demoCourier { holdDelivery(702) }
        val list = freeList(main)
        assertTrue(idleUntil { rows(list).size == 2 })
        val rv = list.findViewById<RecyclerView>(R.id.rvDeliveryOrders)
        val chosen = ((rv.adapter as AdapterDocs).deliveries!![rv.getChildAdapterPosition(rv.getChildAt(1))].getDoc() as BaseDocument).number!!
        val other = rows(list).single { it != chosen }
        rv.getChildViewHolder(rv.getChildAt(1)).itemView.performLongClick()
        idleUntil(300) { false }
        rv.getChildAt(1).findViewById<android.widget.CheckBox>(R.id.chbxDevliveryChoiceDocToAccept).performClick()
        list.findViewById<View>(R.id.btnAcceptMultiDelivery).performClick()

        // in demo the take is the device's own: the chosen document is taken by the courier and leaves the free list
        assertTrue(idleUntil { rows("SELECT IsTaken, User_ServerID FROM Deliveries WHERE Number = '$chosen'") == listOf(listOf("1", "2")) })
        assertEquals(listOf("0"), rows("SELECT IsTaken FROM Deliveries WHERE Number = '$other'").single())
        assertTrue(idleUntil { rows(list) == listOf(other) })
    }

    /** A delivery the courier took earlier, opened from the taken tab. */
    private fun openTaken(id: Int): ActivityDeliveryOrder {
        val main = demoCourier { holdDelivery(id, taken = true) }
        assertTrue(idleUntil { main.findViewById<ViewGroup>(R.id.vpDeliveryOrders)?.getChildAt(1) != null })
        val taken = main.findViewById<ViewGroup>(R.id.vpDeliveryOrders).getChildAt(1)
        assertTrue(idleUntil { rows(taken).isNotEmpty() })
        val rv = taken.findViewById<RecyclerView>(R.id.rvDeliveryOrders)
        rv.getChildAt(1).performClick()
        assertTrue(idleUntil { shadowOf(main).peekNextStartedActivity() != null })
        val card = follow(main) as ActivityDeliveryOrder
        assertTrue(idleUntil { card.findViewById<View>(R.id.rvDeliveryOrderItems) != null })
        return card
    }

    @Test
    fun cardShowsTheDeliveryAndCancellingOneUnitLowersTheSum() {
        val card = openTaken(703)
        val total = card.findViewById<TextView>(R.id.tvDeliveryOrderItemsTotalSum)
        assertTrue(idleUntil { total.text.contains("189.30") })
        assertEquals(listOf("Д-000703"), texts(card.findViewById(R.id.tbDeliveryOrder), 0).filter { it.startsWith("Д-") })

        card.findViewById<RecyclerView>(R.id.rvDeliveryOrderItems).getChildAt(0).findViewById<View>(R.id.ibAdapterDeliveryItemMenu).performClick()
        tapPopup("Отменить позицию")
        idleUntil(500) { false }
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog
        dialog.findViewById<android.widget.EditText>(R.id.etDialogCancelRowDeliveryQty)!!.setText("1")
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(idleUntil { total.text.contains("129.40") })
        assertEquals("Кол-во: 1", texts(card.findViewById(R.id.rvDeliveryOrderItems), R.id.tvAdapterDeliveryItemQty).first())
        assertEquals(listOf("1"), texts(card.findViewById(R.id.tbDeliveryOrder), R.id.tvDeliveryOrderBadgeQty))
    }

    @Test
    fun aTaskFromTheServerIsOpenedFromTheFreeTabAndTaken() {
        // a free task of the courier as a download saved it
        val main = demoCourier { holdTask(JsonParser.parseString("""{"ID": 901, "Number": "З-000901", "Date": "2026-12-16 10:00:00",
            "DateFrom": "2026-12-17 10:00:00", "DateTo": "2026-12-17 12:00:00", "Description": "Забрать документы", "Address": "ул. Садовая, 15",
            "Phones": "+79001234567", "ClientName": "Смирнов А.А.", "Priority": 1, "IsDeleted": false, "IsUpdated": false,
            "User": {"ID": 2, "Name": "Курьер (демо)"}, "DocStatus": {"ID": 1, "Value": "Новый"}}""").asJsonObject) }
        val list = freeList(main)
        assertTrue(idleUntil { "З-000901" in rows(list) })
        val rv = list.findViewById<RecyclerView>(R.id.rvDeliveryOrders)
        val position = (rv.adapter as AdapterDocs).deliveries!!.indexOfFirst { (it.getDoc() as? BaseDocument)?.number == "З-000901" }
        rv.scrollToPosition(position)
        idleUntil(300) { false }
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        assertTrue(idleUntil { shadowOf(main).peekNextStartedActivity() != null })
        val task = follow(main)
        assertTrue(idleUntil { task.findViewById<TextView>(R.id.tvDeliveryTaskDescription)?.text?.toString() == "Забрать документы" })
        task.findViewById<View>(R.id.btnDeliveryTaskMainAction).performClick()
        // in demo the take is the device's own: the task is marked taken and the screen closes
        assertTrue(idleUntil { task.isFinishing })
        assertEquals(listOf(listOf("1")), rows("SELECT IsTaken FROM DeliveryTasks WHERE ServerID = 901"))
    }

    @Test
    fun cashCheckoutPrintsOnTheEmulatorAndRecordsThePayment() {
        settings().edit().putString("KKM_TYPE_DEVICE", "Эмулятор").commit()       // as the admin chose it
        val card = openTaken(704)
        // the service's state outlives a test in this process: start as a new process would (as the KKM tests do)
        FiscalPrintService.setKKMIsBusy(false)
        FiscalPrintService.startDisconnectFromKKM()
        assertTrue(idleUntil { !FiscalPrintService.isKKMIsBusy() })
        val emu = Emulator.getInstance()
        val cash = emu.cashInCashBox
        val wasOpen = emu.isSessionOpened
        assertTrue(idleUntil { card.findViewById<TextView>(R.id.tvDeliveryOrderItemsTotalSum).text.contains("189.30") })
        card.findViewById<View>(R.id.btnDeliveryOrderItemsCheckout).performClick()
        if (!wasOpen) {   // the shift is closed: the app offers to open it
            assertTrue(idleUntil { ShadowDialog.getLatestDialog()?.let { texts(it.window!!.decorView, 0).contains("Смена закрыта. Откройте смену.") } == true })
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        assertTrue(idleUntil { card.findViewById<TextView>(R.id.tvDeliveryCheckoutSumOfOrder)?.text?.toString() == "189,30 руб." })
        card.findViewById<View>(R.id.btnDeliveryCheckoutNext).performClick()           // info → cash, the whole sum offered
        assertTrue(idleUntil { card.findViewById<TextView>(R.id.teDeliveryCheckoutPaymentsGettingSumRub)?.text.toString() == "189" })
        card.findViewById<View>(R.id.btnDeliveryCheckoutNext).performClick()           // cash → receipt printed → success
        assertTrue(idleUntil { Math.abs(emu.cashInCashBox - cash - 189.30) < 0.001 })
        assertTrue(emu.isSessionOpened)
        assertTrue(idleUntil { SQLQuery.getCountRowsInTable("DeliveryPayments", null) == 1 })
        card.findViewById<View>(R.id.btnDeliveryCheckoutNext).performClick()           // finish
        assertTrue(idleUntil { card.isFinishing })
        assertTrue(DeliveryLocalRepo().getByServerID(704)!!.isUnloaded)
    }

    @Test
    fun withATakenDeliveryTheTrackServiceStartsAndStoresGpsPoints() {
        settings().edit().putBoolean("USE_GPS_TRACKER", true).putInt("DELAY_LOCATION_CHECK", 1).commit()   // as the admin set it
        shadowOf(context as android.app.Application).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        // the demo database stores no GPS point (its listener skips them), so the courier works on the device's own
        // database with a delivery taken before the licence was refused: the refusal does not stop the tracking
        loadFromServer()
        holdDelivery(705, taken = true)
        loginAs("Курьер Иванов", "1111")
        val app = shadowOf(context as android.app.Application)
        var start: android.content.Intent? = null
        assertTrue(idleUntil { start = generateSequence { app.nextStartedService }.firstOrNull { it.component?.className == TrackService::class.java.name }; start != null })
        Robolectric.buildService(TrackService::class.java, start).create().startCommand(0, 1)

        val manager = context.getSystemService(android.content.Context.LOCATION_SERVICE) as LocationManager
        // GpsLocationListener skips a point equal to the best last known fix, so two fixes from the two providers are given
        shadowOf(manager).simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply {
            latitude = 55.70; longitude = 37.50; time = System.currentTimeMillis(); accuracy = 1f })
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 55.7558; longitude = 37.6173; time = System.currentTimeMillis(); accuracy = 5f })
        assertTrue(idleUntil { SQLQuery.getCountRowsInTable("GPSStack", "WHERE Latitude > 55.6 AND Longitude > 37.4 AND User_ServerID = 2") == 1 })
    }
}
