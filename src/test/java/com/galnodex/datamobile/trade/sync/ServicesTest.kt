package com.galnodex.datamobile.trade.sync

import android.app.Application
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.os.Looper
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.services.LoadDataService
import com.galnodex.datamobile.trade.common.services.StackDocsListenerService
import com.galnodex.datamobile.trade.user.UserTest
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The services the app starts by itself poll the back end. */
class ServicesTest : UserTest() {

    private fun <T : Service> run(type: Class<T>): T {
        val intent = generateSequence { shadowOf(context as Application).nextStartedService }
            .first { it.component?.className == type.name }
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get()
    }

    private fun count(sql: String) = SQLiteDB.getInstance().rawQuery(sql, null).use { it.moveToFirst(); it.getInt(0) }

    /** Advances the main looper's clock by [seconds] (the services' CountDownTimers run on it), letting IO work finish. */
    private fun pass(seconds: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        idleUntil(1500) { false }
    }

    @Test
    fun loadDataServiceLoadsOnItsOwnEveryInterval() {
        settings().edit().putBoolean("USE_SERVICE_LOAD_DATA", true).putInt("DELAY_NETWORK_LOAD_DATA", 5).commit()
        startAdmin()
        val service = run(LoadDataService::class.java)
        assertTrue(idleUntil { count("SELECT COUNT(*) FROM Arts") == 3 && !service.isThreadBusy })
        assertEquals(2, count("SELECT COUNT(*) FROM Shops"))

        server.putCatalogue("Shops", JsonParser.parseString("""{"Id":503,"Name":"Магазин на Мира","Address":"ул. Мира, 3"}""").asJsonObject)
        pass(2)
        assertEquals(2, count("SELECT COUNT(*) FROM Shops"))
        pass(4)
        assertTrue(idleUntil { count("SELECT COUNT(*) FROM Shops WHERE ServerID = 503") == 1 })
    }

    @Test
    fun stackDocsListenerNotifiesWhenTheServersCountChanges() {
        settings().edit().putBoolean("IS_WRITE_LOG", true).commit()
        startAdmin()
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notifications = shadowOf(manager)
        run(StackDocsListenerService::class.java)
        // no local users yet: nothing is asked
        pass(1)
        assertEquals(0, notifications.size())

        SQLiteDB.getInstance().execSQL("INSERT INTO Users (ServerID, Name, Password, IsAdmin, IsSeller, IsDelivery) VALUES (3, 'Продавец Петрова', '2222', 0, 1, 0), (2, 'Курьер Иванов', '1111', 0, 0, 1)")
        // the courier logs in: the current user, whose serverID (2) is not its local row id (3, after the admin's
        // and the seller's rows)
        tryLogin(openLogin(), "Курьер Иванов", "1111")
        assertTrue(idleUntil { Core.currentUser != null })
        pass(31)
        // the seeded delivery waits for this device; the count is asked for the current user by its serverID
        assertTrue(idleUntil { notifications.size() == 1 })
        assertEquals(2, sent("GetQtyStackDocs").first().get("User_ID").asInt)
        assertEquals(context.getString(R.string.res_notification_qty_in_stack_docs_changed),
            shadowOf(notifications.allNotifications[0]).contentText)
        assertEquals(1, settings().getInt("STACK_SERVICE_LAST_QTY_DOCS", 0))
        manager.cancelAll()

        // the same count: no notification; a new document: a new one
        pass(31)
        assertEquals(0, notifications.size())
        server.putDocument("Deliveries", JsonParser.parseString("""{"ID":702,"Number":"Д-000702"}""").asJsonObject)
        pass(31)
        assertTrue(idleUntil { notifications.size() == 1 })
        assertEquals(2, settings().getInt("STACK_SERVICE_LAST_QTY_DOCS", 0))
    }
}
