package com.galnodex.datamobile.trade.delivery

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs
import com.galnodex.datamobile.trade.common.objects.GPSStack
import com.galnodex.datamobile.trade.common.objects.SyncStack
import com.galnodex.datamobile.trade.forms.common.MainActivity
import com.galnodex.datamobile.trade.forms.delivery.ActivityDeliveryOrder
import com.galnodex.datamobile.trade.forms.delivery.FragmentDeliveries
import com.galnodex.datamobile.trade.interactors.load.REST.StackDocsLoadRestInteractor
import com.galnodex.datamobile.trade.interactors.sync.SyncInteractor
import com.galnodex.datamobile.trade.repositories.local.GPSStackLocalRepo
import com.galnodex.datamobile.trade.repositories.local.SyncStackLocalRepo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * The licence check that the stand-in refuses, from the user launcher on the courier's own database (not the demo
 * one): nothing is downloaded or uploaded past the refusal, and a screen that asks it closes.
 */
class LicenceTest : CourierTest() {

    /** The free (0) or taken (1) list of the deliveries screen. */
    private fun list(main: MainActivity, tab: Int) = main.findViewById<ViewGroup>(R.id.vpDeliveryOrders).getChildAt(tab)

    private fun shownRows(list: View) = list.findViewById<RecyclerView>(R.id.rvDeliveryOrders).let { if (it.visibility == View.VISIBLE) it.adapter?.itemCount ?: 0 else 0 }

    @Test
    fun aRefusedLicenceDownloadsNothingSwitchesTheModuleOffAndStopsTheUpload() {
        loadFromServer()
        putDelivery(702)                                    // the server holds 701 (seed) and 702 for every courier
        val main = loginAs("Курьер Иванов", "1111")
        // the deliveries screen asks the licence first: refused, the delivery module is switched off
        assertTrue(idleUntil { main.supportFragmentManager.findFragmentByTag("LicenceDeactivatedDialog") != null })
        assertFalse(Settings.MAGIC_DELIVERY_IS_ACTIVATED)
        // nothing is downloaded: no rows, and the server keeps both documents free and waiting for this device
        // (no take, no CleanApprovedStackDocs)
        idleUntil(2000) { false }
        assertEquals(0, SQLQuery.getCountRowsInTable("Deliveries", null))
        assertFalse(server.document("Deliveries", 702)["IsTaken"]?.asBoolean == true)
        assertEquals(2, runBlocking { StackDocsLoadRestInteractor().checkQtyDocsInStack() })   // the app's own count request
        assertTrue(idleUntil { main.findViewById<ViewGroup>(R.id.vpDeliveryOrders)?.getChildAt(1) != null })
        assertEquals(listOf(0, 0), listOf(0, 1).map { shownRows(list(main, it)) })
        assertEquals(context.getString(R.string.res_state_free_deliveries_is_empty),
            list(main, 0).findViewById<TextView>(R.id.tvDeliveryOrdersState).text.toString())

        // a change of a delivery and a GPS point left queued: the sync round of the user mode asks the licence and,
        // refused, sends nothing
        SyncStackLocalRepo().insert(SQLiteDB.TABLE_Deliveries, DMEnums.SyncStackOperations.UPDATE, SyncStack.FIELD_DELIVERY_DOC_STATUS, 702)
        GPSStackLocalRepo().insertGPS(GPSStack(date = "2026-12-17 10:00:00", latitude = 55.75, longitude = 37.61, userServerID = 2))
        assertEquals(DMEnums.TradeMode.USER, Core.currentMode)
        runBlocking { SyncInteractor.instance.doServerSync() }
        assertEquals(1, SQLQuery.getCountRowsInTable("SyncStack", null))
        assertEquals(1, SQLQuery.getCountRowsInTable("GPSStack", null))
        assertTrue(server.received("GPS").isEmpty())
    }

    @Test
    fun aCardWhoseTakeIsRefusedClosesByInvalidGuidAndTheDeliveryStaysFree() {
        loadFromServer()
        putDelivery(702)
        holdDelivery(702)                                   // downloaded before the licence was withdrawn
        val main = loginAs("Курьер Иванов", "1111")
        assertTrue(idleUntil { !Settings.MAGIC_DELIVERY_IS_ACTIVATED })
        // a scan opens the free delivery to be taken (as in the deliveries list)
        (main.getCurrentFragment() as FragmentDeliveries).onBarcodeScanned(BarcodeArgs("990000000702"))
        assertTrue(idleUntil { shadowOf(main).peekNextStartedActivity()?.component?.className == ActivityDeliveryOrder::class.java.name })
        val card = follow(main) as ActivityDeliveryOrder
        assertEquals(DMEnums.DeliveryViewMode.TO_TAKEN, card.mode)
        assertTrue(idleUntil { card.findViewById<View>(R.id.btnDeliveryMainActionOrder)?.visibility == View.VISIBLE })

        card.findViewById<View>(R.id.btnDeliveryMainActionOrder).performClick()
        // the take asks the licence: ERROR_NOT_VALID_DELETE_ALL closes the card (closeByInvalidGUID)
        assertTrue(idleUntil { card.isFinishing })
        assertEquals(Activity.RESULT_CANCELED, shadowOf(card).resultCode)
        assertEquals(true, shadowOf(card).resultIntent?.getBooleanExtra(Core.INTENT_CLOSED_BY_INVALID_GUID, false))
        assertEquals(listOf(listOf("0")), rows("SELECT IFNULL(IsTaken, 0) FROM Deliveries WHERE ServerID = 702"))
        assertFalse(server.document("Deliveries", 702)["IsTaken"]?.asBoolean == true)
    }
}
