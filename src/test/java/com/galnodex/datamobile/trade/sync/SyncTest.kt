package com.galnodex.datamobile.trade.sync

import android.app.Application
import com.galnodex.datamobile.trade.AppTest
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.objects.DeliveryTask
import com.galnodex.datamobile.trade.common.objects.GPSStack
import com.galnodex.datamobile.trade.common.objects.OrderComplexDetail
import com.galnodex.datamobile.trade.common.objects.OrderDetail
import com.galnodex.datamobile.trade.common.objects.Partner
import com.galnodex.datamobile.trade.common.objects.SyncStack
import com.galnodex.datamobile.trade.common.objects.ZReport
import com.galnodex.datamobile.trade.common.services.SyncService
import com.galnodex.datamobile.trade.interactors.delivery.TaskDetailsInteractor
import com.galnodex.datamobile.trade.interactors.load.LoadInteractor
import com.galnodex.datamobile.trade.interactors.seller.FragmentOrdersInteractor
import com.galnodex.datamobile.trade.interactors.seller.SellerOrderDetailsInteractor
import com.galnodex.datamobile.trade.repositories.local.ArtCharLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryTaskLocalRepo
import com.galnodex.datamobile.trade.repositories.local.GPSStackLocalRepo
import com.galnodex.datamobile.trade.repositories.local.OrderComplexDetailLocalRepo
import com.galnodex.datamobile.trade.repositories.local.OrderLocalRepo
import com.galnodex.datamobile.trade.repositories.local.ZReportLocalRepo
import com.galnodex.datamobile.trade.repositories.network.ZReportNetworkRepo
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.xml.sax.InputSource
import java.io.File
import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory

/** The sync service sends the local queue, GPS points and Z-reports, and the database when asked. */
class SyncTest : AppTest() {

    private fun queue(): List<String> = SQLiteDB.getInstance()
        .rawQuery("SELECT TableName, Operation FROM SyncStack ORDER BY ID", null)
        .use { c -> generateSequence { if (c.moveToNext()) "${c.getString(0)}:${c.getInt(1)}" else null }.toList() }

    /** The app started the service (Core.init → SyncService.init); runs it as the system would. */
    private fun startSyncService(): ServiceController<SyncService> {
        val app = context as Application
        val intent = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component?.className == SyncService::class.java.name }
        return Robolectric.buildService(SyncService::class.java, intent).create().startCommand(0, 1)
    }

    @Test
    fun syncServiceSendsTheQueueUntilTheServerConfirmsIt() {
        settings().edit().putInt("DELAY_NETWORK_SYNC", 1).putBoolean("IS_WRITE_LOG", true).commit()
        startAdmin()
        // what the seller's screens leave: an order created (INSERT + its pay type), its partner chosen and finished
        // at once, and an order saved
        val orders = FragmentOrdersInteractor()
        val order = orders.createNewOrder("ул. Ленина, 1", "", DMEnums.TypePay.CASH)
        orders.insertSyncStack("Orders", DMEnums.SyncStackOperations.INSERT, "", order.innerID)
        orders.insertSyncStack("Orders", DMEnums.SyncStackOperations.UPDATE, "TypePay", order.innerID)
        OrderLocalRepo().updatePartner(order.apply { partner = Partner(551, "ООО Ромашка") })
        orders.insertSyncStack("Orders", DMEnums.SyncStackOperations.UPDATE, SyncStack.FIELD_ORDER_PARTNER, order.innerID)
        orders.insertSyncStack("Orders", DMEnums.SyncStackOperations.FINISH, "", order.innerID)
        val saved = orders.createNewOrder("ул. Мира, 3", "", DMEnums.TypePay.CASH)
        orders.insertSyncStack("Orders", DMEnums.SyncStackOperations.INSERT, "", saved.innerID)
        // what the task screen leaves: the comment of a task (its status on the server, not set on the device)
        server.putDocument("DeliveryTasks", JsonParser.parseString("""{"ID": 901, "Number": "З-000901", "DocStatus": {"ID": 2}}""").asJsonObject)
        val task = DeliveryTask().apply { serverID = 901; number = "З-000901" }
        DeliveryTaskLocalRepo().run { insertInDB(task); updateComment(task.apply { comment = "Позвонить за час" }) }
        orders.insertSyncStack("DeliveryTasks", DMEnums.SyncStackOperations.UPDATE, SyncStack.FIELD_DELIVERY_TASK_COMMENT, 901)
        GPSStackLocalRepo().insertGPS(GPSStack(date = "2026-12-17 10:00:00", latitude = 55.75, longitude = 37.61, userServerID = 3))
        ZReportLocalRepo().insertInDB(ZReport().apply { date = "2026-12-17 10:00:00"; kkmNumber = "K1"; sessionNumber = 7 })
        server.requestDatabaseUpload(Core.deviceID)

        val service = startSyncService()

        // the first round (its GPS points go after the queue) sends the whole queue and the server confirms every
        // entry: FINISH sorts last, so it goes after the order's INSERT, with the serverID the INSERT brought
        assertTrue(idleUntil { server.received("GPS").isNotEmpty() })
        assertEquals(listOf<String>(), queue())
        val serverId = OrderLocalRepo().getByRowID(order.innerID)!!.serverID
        assertEquals(listOf(serverId), sent("FinishOrder").map { it.get("Order_ID").asInt })
        val held = server.document("Orders", serverId)
        assertEquals(true, held.get("IsFinished")?.asBoolean)
        assertEquals(551, held.getAsJsonObject("Partner").get("ID").asInt)
        // the task's comment goes without a DocStatus_ID: the task keeps its status on the server
        val heldTask = server.document("DeliveryTasks", 901)
        assertEquals("Позвонить за час", heldTask.get("Comment").asString)
        assertFalse(heldTask.has("DocStatus_ID"))
        assertEquals(2, heldTask.getAsJsonObject("DocStatus").get("ID").asInt)

        // the seller deletes the saved order from the list: a DELETE keyed by its serverID, its row gone; the next
        // round sends it and the server confirms it
        val savedId = OrderLocalRepo().getByRowID(saved.innerID)!!.serverID
        orders.insertSyncStack("Orders", DMEnums.SyncStackOperations.DELETE, "", savedId)
        orders.deleteOrder(orders.getOrderByRowId(saved.innerID)!!)
        assertTrue(idleUntil { queue().isEmpty() })
        assertEquals(true, server.document("Orders", savedId).get("IsDeleted")?.asBoolean)
        // the first round had sent its GPS points and Z-report (after the queue) and emptied their tables
        assertEquals(55.75, server.received("GPS").single().get("Latitude").asDouble, 0.0)
        assertEquals(1, server.received("ZReports").size)
        assertEquals(listOf(0, 0), listOf("GPSStack", "ZReports").map { t ->
            SQLiteDB.getInstance().rawQuery("SELECT COUNT(*) FROM $t", null).use { it.moveToFirst(); it.getInt(0) } })
        assertTrue(idleUntil { server.uploadedDatabase(Core.deviceID) != null })
        // the server gets the database file's bytes as they are (the file holds bytes windows-1251 lacks, 0x98)
        val file = File(Core.FOLDER_DM_DATABASE + "/dmtrade.db").readBytes()
        assertTrue(file.contains(0x98.toByte()))
        assertArrayEquals(file, server.uploadedDatabase(Core.deviceID))
        service.destroy()
    }

    @Test
    fun aSetPartIsSentForItsLineAndKeepsTheIdTheServerGaveIt() {
        settings().edit().putInt("DELAY_NETWORK_SYNC", 1).putBoolean("IS_WRITE_LOG", true).commit()
        // the server's set: the juice (202) is a part of the water (201)
        server.putCatalogue("ComplexArtChars", JsonParser.parseString("""{"serverID":901,"isDeleted":false,"artChar":{"ID":202},"parentArtChar":{"ID":201}}""").asJsonObject)
        startAdmin().finish()
        assertTrue(runBlocking { LoadInteractor().loadData(null) })
        // what the order screen leaves: an order of a juice and a water, a juice added to the water's line as a set part
        val orders = FragmentOrdersInteractor()
        val lines = SellerOrderDetailsInteractor()
        val order = orders.createNewOrder("ул. Ленина, 1", "", DMEnums.TypePay.CASH)
        orders.insertSyncStack("Orders", DMEnums.SyncStackOperations.INSERT, "", order.innerID)
        for (artChar in listOf(202, 201)) {
            lines.insertOrderDetail(OrderDetail(orderInnerID = order.innerID, artChar = ArtCharLocalRepo().getByServerID(artChar)!!, qty = 1.0, price = 59.9))
            orders.insertSyncStack("OrderDetails", DMEnums.SyncStackOperations.INSERT, "", SQLQuery.getLastAutoincrementID(SQLiteDB.TABLE_OrderDetails))
        }
        val water = SQLQuery.getLastAutoincrementID(SQLiteDB.TABLE_OrderDetails)
        lines.insertOrderComplexDetail(OrderComplexDetail(orderDetail_ID = water, qty = 1f, complexArtChar = lines.getComplexArtCharById(202, 201)))
        val partId = SQLQuery.getLastAutoincrementID(SQLiteDB.TABLE_OrderComplexDetails)
        orders.insertSyncStack("OrderComplexDetails", DMEnums.SyncStackOperations.INSERT, "", partId)
        val service = startSyncService()

        // the part goes to the server after its line, and the server confirms it
        assertTrue(idleUntil { queue().isEmpty() })
        assertEquals(listOf(901), sent("AddOrderComplexDetail").map { it.get("ArtChar_ID").asInt })
        // its row keeps the id the server gave it: the seller deletes the part, a DELETE keyed by that id, and the
        // server finds the part and confirms it
        val part = OrderComplexDetailLocalRepo().getByRowID(partId)!!
        orders.insertSyncStack("OrderComplexDetails", DMEnums.SyncStackOperations.DELETE, "", part.serverID)
        OrderComplexDetailLocalRepo().delete(part)
        assertTrue(idleUntil { queue().isEmpty() })
        service.destroy()
    }

    @Test
    fun aTaskHandedToAnotherCourierLeavesTheDeviceOnceTheServerHasIt() {
        settings().edit().putInt("DELAY_NETWORK_SYNC", 1).commit()
        startAdmin()
        // what the task screen leaves when the courier hands task 902 to courier 4: the change queued, the task flagged deleted
        server.putDocument("DeliveryTasks", JsonParser.parseString("""{"ID": 902, "Number": "З-000902", "User": {"ID": 2}}""").asJsonObject)
        val task = DeliveryTask().apply { serverID = 902; number = "З-000902"; isDeleted = true }
        DeliveryTaskLocalRepo().run { insertInDB(task); updateIsDeleted(task) }
        TaskDetailsInteractor().insertSyncStack("DeliveryTasks", DMEnums.SyncStackOperations.CHANGE_OWNER, SyncStack.FIELD_DELIVERY_TASK_CHANGE_OWNER, 902, 4)
        val service = startSyncService()

        // the server gives the task to courier 4 and confirms it: the task is gone from this device
        assertTrue(idleUntil { queue().isEmpty() })
        assertEquals(4, server.document("DeliveryTasks", 902).getAsJsonObject("User").get("ID").asInt)
        assertEquals(listOf<List<String?>>(), rows("SELECT ID FROM DeliveryTasks WHERE ServerID = 902"))
        service.destroy()
    }

    @Test
    fun aZReportRequestKeepsACashierNameWithAnAmpersand() {
        // the XML request of Z-reports: the cashier's name is the text of its element, "&" and all
        val xml = ZReportNetworkRepo().getXMLObject_ReportsZ(arrayListOf(ZReport().apply {
            date = "2026-12-17 10:00:00"; kkmNumber = "K1"; sessionNumber = 7; cashierName = "Иванов & Ко" }))
        val request = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(InputSource(StringReader(xml)))
        assertEquals("Иванов & Ко", request.getElementsByTagName("CashierName").item(0).textContent)
    }
}
