package com.galnodex.datamobile.trade.sync

import android.view.View
import android.widget.Button
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.objects.atol_online.model.AtolOnlineProfile
import com.galnodex.datamobile.trade.interactors.load.LoadInteractor
import com.galnodex.datamobile.trade.repositories.local.AtolOnlineProfilesLocalRepo
import com.galnodex.datamobile.trade.user.UserTest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The device's settings go to the server from the admin part and come back at the user's login. */
class DeviceSettingsTest : UserTest() {

    @Test
    fun settingsSentToTheServerComeBackAtLogin() {
        settings().edit().putBoolean("CHECK_RESTS", true).commit()
        val login = startAdmin()
        login.findViewById<Button>(R.id.btnAdminLogin).performClick()
        val main = follow(login)
        idleUntil(300) { false }
        // a device with no Atol Online profile sends none (a blank one would switch the KKM type at the next login)
        main.findViewById<View>(R.id.btnAdminCommonSettingsCheckConnection).performClick()
        assertTrue(idleUntil { server.deviceSettings(Core.deviceID) != null })
        assertTrue(server.deviceSettings(Core.deviceID).get("AtolOnlineProfile")?.isJsonNull ?: true)

        // the default Atol Online profile the admin made (Atol jobs) goes with the settings
        AtolOnlineProfilesLocalRepo().insert(AtolOnlineProfile(name = "Касса 1", address = "127.0.0.1:1", login = "l",
            password = "p", groupcode = "g1", kktInn = "7700000000", isDefault = true))
        main.findViewById<View>(R.id.btnAdminCommonSettingsCheckConnection).performClick()
        assertTrue(idleUntil { server.deviceSettings(Core.deviceID).get("AtolOnlineProfile")?.isJsonObject == true })
        val held = server.deviceSettings(Core.deviceID)
        assertEquals(true, held.getAsJsonObject("DeviceSettings").get("IsNeedCheckRests").asBoolean)
        assertEquals("g1", held.getAsJsonObject("AtolOnlineProfile").get("GroupCode").asString)

        // the device loses them; the user's login takes the server's copy
        Settings.CHECK_RESTS = false
        Settings.writeSettings()
        AtolOnlineProfilesLocalRepo().deleteAll()
        runBlocking { LoadInteractor().loadData(null) }
        loginAs("Продавец Петрова", "2222")
        assertTrue(idleUntil { Settings.CHECK_RESTS })
        assertTrue(settings().getBoolean("CHECK_RESTS", false))
        val profile = AtolOnlineProfilesLocalRepo().getDefaultProfile()!!
        assertEquals(listOf("Касса 1", "g1", "7700000000"), listOf(profile.name, profile.groupcode, profile.kktInn))
        assertEquals("Атол Online", Settings.KKM_TYPE_DEVICE)
    }
}
