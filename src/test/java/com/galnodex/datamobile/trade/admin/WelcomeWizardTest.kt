/*
 * Runs the first-launch wizard with a chosen work type and demo module and checks where it leads.
 * The server type opens the admin login with the demo database off. The demo type with module 1
 * opens the user login, with the demo database on and holding users. The wizard helper also checks
 * that the first-launch flag has been cleared.
 */
package com.galnodex.datamobile.trade.admin

import android.widget.Button
import android.widget.Spinner
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.forms.admin.AdminLoginActivity
import com.galnodex.datamobile.trade.forms.common.LoginActivity
import com.galnodex.datamobile.trade.forms.common.WelcomeScreens.ActivityWelcome
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The first-launch wizard; the demo database it switches on. */
class WelcomeWizardTest : AdminTest() {

    /** Goes through the wizard choosing [typeWork] (and [module] in demo); returns the screen it opens. */
    private fun wizard(typeWork: Int, module: Int = 0): String {
        val welcome = startAdmin(firstLaunch = true)
        assertEquals(ActivityWelcome::class.java, welcome.javaClass)
        val next = welcome.findViewById<Button>(R.id.btnWelcomeScreenNext)
        // The tap counts follow the wizard's page order: three taps before the spinners are set,
        // two after, and one more to finish.
        repeat(3) { next.performClick(); idleUntil(200) { false } }
        welcome.findViewById<Spinner>(R.id.spnrWelcomePageTypeWork).setSelection(typeWork)
        idleUntil(200) { false }
        welcome.findViewById<Spinner>(R.id.spnrWelcomePageTypeDemoModule).setSelection(module)
        idleUntil(200) { false }
        repeat(2) { next.performClick(); idleUntil(500) { false } }
        // Waits until USE_DEMO_DB matches the choice before the last tap: off for type 0, on for
        // any other type.
        idleUntil { !Settings.USE_DEMO_DB == (typeWork == 0) }
        next.performClick()
        assertFalse(settings().getBoolean("IS_FIRST_LAUNCH", true))
        // startedBy gives the intent the welcome activity started, and its class name tells which
        // login screen comes next.
        return startedBy(welcome)!!.component!!.className
    }

    @Test
    fun serverLeadsToTheAdminLogin() {
        assertEquals(AdminLoginActivity::class.java.name, wizard(typeWork = 0))
        assertFalse(Settings.USE_DEMO_DB)
    }

    @Test
    fun demoWithTheUserModuleEnablesTheDemoDatabase() {
        assertEquals(LoginActivity::class.java.name, wizard(typeWork = 1, module = 1))
        assertTrue(settings().getBoolean("USE_DEMO_DB", false))
        // the working database is now the demo one (a fresh install has no users)
        assertTrue(SQLQuery.getCountRowsInTable(SQLiteDB.TABLE_Users, "") > 0)
    }
}
