/*
 * Sets the other-settings tab of the common settings: the goods view type, GPS tracking and its
 * delay, no-sleep mode, and logging with its day count. It copies the device ID to the clipboard,
 * exports and imports the database, and rereads storage to check each value. It ends by turning on
 * the demo database and checking that a newly built login activity carries FLAG_KEEP_SCREEN_ON.
 */
package com.galnodex.datamobile.trade.admin

import android.Manifest
import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.support.design.widget.TextInputLayout
import android.support.v4.view.ViewPager
import android.view.WindowManager
import android.widget.TextView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.helpers.Enums
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.forms.admin.AdminLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Other settings (tab 3 of the common settings). */
class AdminOtherSettingsTest : AdminTest() {

    @Test
    fun otherSettingsAreSavedAndTheDatabaseExportedAndImported() {
        // Location permissions are granted before the screen opens, so turning on GPS tracking
        // below does not wait on a permission request.
        shadowOf(context as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val main = openAdminMain()
        main.findViewById<ViewPager>(R.id.vpAdminCommonSettings).currentItem = 3
        idleUntil(500) { false }
        fun tap(id: Int) { main.findViewById<android.view.View>(id).performClick(); idleUntil(300) { false } }

        tap(R.id.settingsArtsViewTypeET)
        pick(context.getString(R.string.arts_view_type_list))
        tap(R.id.settingsOtherUseGPSTrack)
        // The GPS switch raises a confirmation dialog, which is accepted here without any text.
        answerDialog()
        tap(R.id.settingsOtherDelayTrackGPSET)
        answerDialog("20")
        tap(R.id.settingsAdminOtherSettingsNoSleep)
        tap(R.id.settingsAdminOtherSettingsIsWriteLog)
        // The day-count field is the EditText inside a TextInputLayout, so the click goes to that
        // EditText to open the input dialog.
        main.findViewById<TextInputLayout>(R.id.settingsAdminOtherSettingsLogDayAmount).editText!!.performClick()
        answerDialog("14")
        tap(R.id.adminOtherSettingsSnET)
        val clip = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        // Tapping the serial field must put exactly Core.deviceID into the clipboard's first item.
        assertEquals(Core.deviceID, clip.getItemAt(0).text.toString())

        tap(R.id.btnAdminOtherSettingsExportDB)
        // The export counts as done when the file under FOLDER_DM_DATABASE is non-empty.
        assertTrue(File(Core.FOLDER_DM_DATABASE + "/dmtrade.db").length() > 0)
        tap(R.id.btnAdminOtherSettingsImportDB)
        // the export's snackbar goes first (time passes), then the import's shows
        assertTrue(idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            texts(main.window.decorView).contains(context.getString(R.string.res_state_db_was_imported_success)) })
        Settings.readSettings() // as after a restart
        // Picking the list view type must store the ArtsViewType with id 1.
        assertEquals(Enums.ArtsViewType.getById(1), Settings.ARTS_VIEW_TYPE)
        assertTrue(Settings.USE_GPS_TRACKER)
        assertEquals(20, Settings.DELAY_LOCATION_CHECK)
        assertEquals(14, Settings.LOG_DAY_AMOUNT)
        assertEquals(listOf(true, true), listOf(Settings.USE_NO_SLEEP_MODE, Settings.IS_WRITE_LOG))
        tap(R.id.settingsAdminOtherSettingsUseDemoDB)
        answerDialog()
        assertTrue(idleUntil { settings().getBoolean("USE_DEMO_DB", false) })
        val next = Robolectric.buildActivity(AdminLoginActivity::class.java).setup().get()
        // This needs a new activity because the no-sleep flag is checked on a window created after
        // the setting was saved.
        assertTrue(next.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
    }
}
