/*
 * Each test starts with a fresh app folder and the local back-end server running, and checks what
 * a launcher does on first start. With permissions, AdminSplash initialises the settings and
 * database and opens the welcome wizard, and it upgrades an older database. Without permissions it
 * shows what is missing. The user Splash does nothing until the admin part has run.
 */
package com.galnodex.datamobile.trade

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.forms.admin.AdminSplash
import com.galnodex.datamobile.trade.forms.common.LoginActivity
import com.galnodex.datamobile.trade.forms.common.Splash
import com.galnodex.datamobile.trade.forms.common.WelcomeScreens.ActivityWelcome
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The two launchers on a fresh install. */
class StartTest : AppTest() {

    @Test
    fun adminSplashInitialisesTheAppAndOpensTheWizard() {
        grantPermissions()
        val splash = Robolectric.buildActivity(AdminSplash::class.java).setup().get()

        var next: Intent? = null
        // startedBy takes the started intent off the queue, so the lambda keeps it in next; a
        // second startedBy call would return null.
        assertTrue(idleUntil { next = startedBy(splash); next != null })
        assertEquals(ActivityWelcome::class.java.name, next!!.component!!.className)
        assertTrue(settings().getBoolean("APP_WAS_INIT", false))
        assertNotNull(SQLiteDB.getInstance())
        assertTrue(context.getDatabasePath("dmtrade.db").exists())
    }

    @Test
    fun adminSplashUpgradesTheDatabaseOfTheVersionBefore() {
        // Builds the current schema, removes one column and stamps the file as version 47, so the
        // next open sees an older version and the upgrade has to put DataMatrix back.
        SQLiteDB(context).writableDatabase.run {
            execSQL("ALTER TABLE DeliveryDetails DROP COLUMN DataMatrix")
            version = 47
            close()
        }
        grantPermissions()
        val splash = Robolectric.buildActivity(AdminSplash::class.java).setup().get()

        assertTrue(idleUntil { startedBy(splash) != null })
        assertTrue(rows("PRAGMA table_info(DeliveryDetails)").any { it[1] == "DataMatrix" })
    }

    @Test
    fun adminSplashWithoutPermissionsShowsWhatIsMissing() {
        val splash = Robolectric.buildActivity(AdminSplash::class.java).setup().get()
        idleUntil(500) { false }

        // The first started intent is the system permission request, and taking it leaves nothing
        // else started, as the next line checks.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", startedBy(splash)!!.action)
        assertNull(startedBy(splash))
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.llSplashPermissions).visibility)
        val text = splash.findViewById<TextView>(R.id.tvSplashPermissions).text.toString()
        assertTrue(text, text.contains("Камера: нет"))
        assertTrue(!settings().getBoolean("APP_WAS_INIT", false))
    }

    @Test
    fun userSplashWaitsForTheAdminPartThenOpensLogin() {
        val first = Robolectric.buildActivity(Splash::class.java).setup().get()
        val state = first.findViewById<TextView>(R.id.tvSplashState)
        // Before any admin start, Splash reports the app as not initialised and opens nothing.
        idleUntil { state.text.toString() == context.getString(R.string.res_app_not_init) }
        assertEquals(context.getString(R.string.res_app_not_init), state.text.toString())
        assertNull(startedBy(first))

        grantPermissions()
        val admin = Robolectric.buildActivity(AdminSplash::class.java).setup().get()
        assertTrue(idleUntil { startedBy(admin) != null })
        assertTrue(Settings.APP_WAS_INIT)

        val second = Robolectric.buildActivity(Splash::class.java).setup().get()
        // peek leaves the intent in place, so startedBy on the next line can still take it.
        assertTrue(idleUntil { shadowOf(second).peekNextStartedActivity() != null })
        assertEquals(LoginActivity::class.java.name, startedBy(second)!!.component!!.className)
    }
}
