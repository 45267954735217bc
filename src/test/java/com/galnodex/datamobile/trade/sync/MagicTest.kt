/*
 * Tests how the licence check run by MagicService ends a user's session on the main screen. Each
 * test logs in, takes the service intent the app queued and runs it, then waits for the dialog
 * while advancing the main looper's clock so that re-check delays pass. Closing the dialog must
 * leave the main activity finishing with RESULT_CANCELED and a boolean extra naming the reason. It
 * must also write flags into the MagicSettings preferences.
 */
package com.galnodex.datamobile.trade.sync

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.services.MagicService
import com.galnodex.datamobile.trade.forms.common.MainActivity
import com.galnodex.datamobile.trade.user.UserTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The licence heartbeat on the main screen; the stand-in always refuses the licence. */
class MagicTest : UserTest() {

    /** Runs the MagicService the app started, as the system would. */
    private fun runMagicService() {
        // Started services come out in order. The sequence ends at the first null, so first throws
        // if the app never started MagicService.
        val intent = generateSequence { shadowOf(context as Application).nextStartedService }
            .first { it.component?.className == MagicService::class.java.name }
        Robolectric.buildService(MagicService::class.java, intent).create().startCommand(0, 1)
    }

    /** Waits (advancing the main looper's clock for the re-check delays) for the dialog [tag], then taps "Close". */
    private fun closeDialog(main: MainActivity, tag: String) {
        assertTrue(idleUntil(20_000) {
            // Moves the clock one second on each poll, so delays posted to the main looper can
            // elapse within the 20 000 ms limit.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            main.supportFragmentManager.findFragmentByTag(tag) != null
        })
        val dialog = (main.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil(300) { false }
    }

    private fun closedWith(main: MainActivity, extra: String) {
        assertTrue(main.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(main).resultCode)
        assertTrue(shadowOf(main).resultIntent.getBooleanExtra(extra, false))
    }

    @Test
    fun refusedLicenceSwitchesTheModulesOffAndClosesTheMainScreen() {
        // the first load's own check has already switched the delivery module off
        loadFromServer()
        val main = loginAs("Продавец Петрова", "2222")
        assertTrue(Core.isSellerIsActivated)
        runMagicService()

        closeDialog(main, "LicenceDeactivatedDialog")
        val magic = context.getSharedPreferences("MagicSettings", 0)
        // The default here is true, so the assertion holds only if the key is stored as false.
        assertFalse(magic.getBoolean("MAGIC_D_1", true))
        assertFalse(magic.getBoolean("MAGIC_S_1", true))
        closedWith(main, "ForceCloseByInvalidGuid")
    }

    @Test
    fun unreachableServerPastTheLimitAsksForTheWebService() {
        loadFromServer()
        val main = loginAs("Курьер Иванов", "1111")
        // One below the limit, so the single failed attempt against the stopped server reaches
        // CHECK_MAX_ATTEMPTS.
        Settings.MAGIC_QTY_TRY = MagicService.CHECK_MAX_ATTEMPTS - 1
        server.stop()
        runMagicService()

        closeDialog(main, "NeedWebServiceDialog")
        assertTrue(context.getSharedPreferences("MagicSettings", 0).getBoolean("MAGIC_NEED_WS", false))
        closedWith(main, "ForceCloseByNeedWS")
    }
}
