/*
 * Edits the network tab, the start page of the admin main screen, through its input dialogs and
 * checks the results in the shared preferences and on screen. The connection check runs first with
 * a wrong password and must show the web-service error, then with the right one and must show one
 * of three success texts. Changing the sync delay must stop and restart the sync service, and
 * turning on the background data load must start its service.
 */
package com.galnodex.datamobile.trade.admin

import android.app.Application
import android.view.View
import android.widget.Switch
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.services.LoadDataService
import com.galnodex.datamobile.trade.common.services.SyncService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Network settings (tab 0 of the common settings, the admin start page). */
class AdminNetworkSettingsTest : AdminTest() {

    @Test
    fun networkSettingsAreSavedAndTheConnectionChecked() {
        val main = openAdminMain()
        idleUntil(300) { false }
        fun edit(id: Int, value: String) {
            main.findViewById<View>(id).performClick()
            answerDialog(value)
        }
        edit(R.id.settingsNetworkIPET, "127.0.0.1")
        // The port of the test's server goes in here, so the connection check below reaches it on
        // the local host.
        edit(R.id.settingsNetworkPortET, server.port.toString())
        edit(R.id.settingsNetworkUsernameET, USER)
        edit(R.id.settingsNetworkPasswordET, "bad")
        assertEquals("bad", settings().getString("WEBSERVICE_PASSWORD", null))
        assertEquals("127.0.0.1", main.findViewById<android.widget.TextView>(R.id.settingsNetworkIPET).text.toString())

        val check = main.findViewById<View>(R.id.btnAdminCommonSettingsCheckConnection)
        check.performClick()
        assertTrue(idleUntil { texts(main.window.decorView).contains(context.getString(R.string.res_web_service_error)) })

        edit(R.id.settingsNetworkPasswordET, PASSWORD)
        check.performClick()
        // Any of the three texts counts as success, so the check passes whichever of them is on
        // screen when the condition is polled.
        val ok = listOf(R.string.res_check_connection_success, R.string.settings_was_send_to_server, R.string.settings_was_updated_from_server).map { context.getString(it) }
        assertTrue(idleUntil { texts(main.window.decorView).any { it in ok } })

        val app = shadowOf(context as Application)
        fun stopped() = generateSequence { app.nextStoppedService }.map { it.component!!.className }.toList()
        // Started services are cleared and pending stopped ones are drained first, so the checks
        // below see only what the sync-delay edit causes.
        app.clearStartedServices(); stopped()
        edit(R.id.settingsNetworkDelaySyncET, "45")
        assertEquals(45, settings().getInt("DELAY_NETWORK_SYNC", 0))
        // Exactly one stop, of SyncService, is expected, followed by its start.
        assertEquals(listOf(SyncService::class.java.name), stopped())
        assertEquals(SyncService::class.java.name, app.nextStartedService.component!!.className)

        edit(R.id.settingsNetworkLoadDataAsServiceIntervalET, "15")
        main.findViewById<Switch>(R.id.settingsNetworkUseLoadDataAsService).performClick()
        idleUntil(500) { false }
        assertEquals(15, settings().getInt("DELAY_NETWORK_LOAD_DATA", 0))
        assertTrue(settings().getBoolean("USE_SERVICE_LOAD_DATA", false))
        assertEquals(LoadDataService::class.java.name, app.nextStartedService.component!!.className)
    }
}
