package com.galnodex.datamobile.trade.sync

import android.app.Application
import com.galnodex.datamobile.trade.AppTest
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.objects.GPSStack
import com.galnodex.datamobile.trade.common.objects.ZReport
import com.galnodex.datamobile.trade.common.services.SyncService
import com.galnodex.datamobile.trade.interactors.seller.FragmentOrdersInteractor
import com.galnodex.datamobile.trade.repositories.local.GPSStackLocalRepo
import com.galnodex.datamobile.trade.repositories.local.OrderLocalRepo
import com.galnodex.datamobile.trade.repositories.local.ZReportLocalRepo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** J20: the sync service sends the local queue, GPS points and Z-reports, and the database when asked. */
class SyncTest : AppTest() {

    private fun queue(): List<String> = SQLiteDB.getInstance()
        .rawQuery("SELECT TableName, Operation FROM SyncStack ORDER BY ID", null)
        .use { c -> generateSequence { if (c.moveToNext()) "${c.getString(0)}:${c.getInt(1)}" else null }.toList() }

    @Test
    fun syncServiceSendsTheQueueUntilTheServerConfirmsIt() {
        settings().edit().putInt("DELAY_NETWORK_SYNC", 1).commit()
        startAdmin()
        // what the seller's screens leave: an order created (INSERT + its pay type) and finished at once
        val orders = FragmentOrdersInteractor()
        val order = orders.createNewOrder("ул. Ленина, 1", "", DMEnums.TypePay.CASH)
        orders.insertSyncStack("Orders", DMEnums.SyncStackOperations.INSERT, "", order.innerID)
        orders.insertSyncStack("Orders", DMEnums.SyncStackOperations.UPDATE, "TypePay", order.innerID)
        orders.insertSyncStack("Orders", DMEnums.SyncStackOperations.FINISH, "", order.innerID)
        GPSStackLocalRepo().insertGPS(GPSStack(date = "2026-12-17 10:00:00", latitude = 55.75, longitude = 37.61, userServerID = 3))
        ZReportLocalRepo().insertInDB(ZReport().apply { date = "2026-12-17 10:00:00"; kkmNumber = "K1"; sessionNumber = 7 })
        server.requestDatabaseUpload(Core.deviceID)

        // the app started the service (Core.init → SyncService.init); run it as the system would
        val app = context as Application
        val intent = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component?.className == SyncService::class.java.name }
        val service = Robolectric.buildService(SyncService::class.java, intent).create().startCommand(0, 1)

        // FINISH is sent first (it sorts first) and fails while the order is unknown to the server: it stays queued
        assertTrue(idleUntil { server.received("GPS").isNotEmpty() })
        assertTrue(idleUntil { OrderLocalRepo().getByRowID(order.innerID)!!.serverID > 0 })
        val serverId = OrderLocalRepo().getByRowID(order.innerID)!!.serverID
        // the next round sends it and the server confirms it: the queue is empty
        assertTrue(idleUntil { queue().isEmpty() })
        val held = server.document("Orders", serverId)
        assertEquals(true, held.get("IsFinished")?.asBoolean)
        assertEquals(55.75, server.received("GPS").single().get("Latitude").asDouble, 0.0)
        assertEquals(1, server.received("ZReports").size)
        assertEquals(listOf(0, 0), listOf("GPSStack", "ZReports").map { t ->
            SQLiteDB.getInstance().rawQuery("SELECT COUNT(*) FROM $t", null).use { it.moveToFirst(); it.getInt(0) } })
        assertTrue(idleUntil { server.uploadedDatabase(Core.deviceID) != null })
        service.destroy()
    }
}
