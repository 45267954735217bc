/*
 * Sets the scanner tab of the common settings through its dialogs: a vendor from a list, a scan
 * key taken from a key event, a soft-button mode, a sensitivity value and two switches. It then
 * checks both the texts shown on screen and the values reread from storage.
 */
package com.galnodex.datamobile.trade.admin

import android.support.v4.view.ViewPager
import android.view.KeyEvent
import android.widget.TextView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** Scanner device settings (tab 2 of the common settings). */
class AdminDeviceSettingsTest : AdminTest() {

    @Test
    fun scannerSettingsAreSaved() {
        val main = openAdminMain()
        main.findViewById<ViewPager>(R.id.vpAdminCommonSettings).currentItem = 2
        idleUntil(500) { false }
        fun tap(id: Int) { main.findViewById<android.view.View>(id).performClick(); idleUntil(300) { false } }

        tap(R.id.settingsScannerVendorET)
        pick("Honeywell")
        tap(R.id.settingsChangeScanKeyET)
        // The scan-key dialog takes its key from this key-up event, and the field then shows the
        // numeric key code rather than a key name, as the text check below expects.
        ShadowDialog.getLatestDialog().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_F9))
        tap(R.id.settingsTypeSoftScannerButtonET)
        pick("Встроенный сканер")
        tap(R.id.settingsExternalScannerSensitivityET)
        answerDialog("75")
        tap(R.id.settingsUseCameraScanner)
        tap(R.id.settingsUseExternalScanner)
        assertEquals(listOf("Honeywell", "${KeyEvent.KEYCODE_F9}", "Встроенный сканер", "75"),
            listOf(R.id.settingsScannerVendorET, R.id.settingsChangeScanKeyET, R.id.settingsTypeSoftScannerButtonET,
                R.id.settingsExternalScannerSensitivityET).map { main.findViewById<TextView>(it).text.toString() })

        Settings.readSettings() // as after a restart
        assertEquals("Honeywell", Settings.SCANNER_DEVICE)
        assertEquals(KeyEvent.KEYCODE_F9, Settings.SCANKEY)
        assertEquals(DMEnums.DMSoftScannerButtonMode.INTERNAL_SCANNER, Settings.SOFT_SCANNER_BTN_MODE)
        assertEquals(75, Settings.EXTERNAL_SCANNER_SENSITIVITY)
        // Each switch is tapped once and both must end on, so both start off here.
        assertEquals(listOf(true, true), listOf(Settings.USE_CAMERA_AS_SCANNER, Settings.USE_EXTERNAL_SCANNER))
    }
}
