package com.galnodex.datamobile.trade.devices

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import com.galnodex.datamobile.trade.AppTest
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.forms.admin.AdminSplash
import com.galnodex.datamobile.trade.forms.common.DMPhotoScanner
import com.galnodex.datamobile.trade.forms.common.LoginActivity
import com.galnodex.datamobile.trade.forms.common.MainActivity
import com.example.scandemo.SerialPort
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The user part starts with every scanner and pay terminal chosen in the settings,
 * and a badge read by each kind of reader reaches the login screen, which logs the user in.
 */
class ScannerTest : AppTest() {
    private val badge = "2000000000022"

    /** The user part as it starts with [scanner] and [terminal] chosen in the settings. */
    private fun loginScreen(scanner: String, terminal: String = "Нет"): LoginActivity {
        settings().edit().putString("SCANNER_DEVICE", scanner).putString("PAY_TERMINAL_TYPE_DEVICE", terminal).commit()
        Core.setScanner(null) // as the device settings do when another scanner is chosen
        return openLogin()
    }

    private fun opensMain(login: Activity): Boolean =
        idleUntil { startedBy(login)?.component?.className == MainActivity::class.java.name }

    @Test
    fun everyReaderStartsAndItsBarcodeLogsTheUserIn() {
        grantPermissions()
        val admin = Robolectric.buildActivity(AdminSplash::class.java).setup().get()
        assertTrue(idleUntil { startedBy(admin) != null })
        // the user with this badge, as the data load leaves it
        SQLiteDB.getInstance().execSQL(
            "INSERT INTO Users (ServerID, Name, Password, Barcode, IsAdmin, IsSeller, IsDelivery) VALUES (?,?,?,?,0,1,1)",
            arrayOf<Any>(2, "Продавец", "1", badge))

        val broadcasts = mapOf(
            "Cipher" to Intent("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP").putExtra("Decoder_Data", badge),
            "MPTIC" to Intent("com.sim.action.SIMSCAN").putExtra("value", badge),
            "Urovo" to Intent("urovo.rcv.message").putExtra("barocode", badge.toByteArray()).putExtra("length", badge.length),
            "Urovo (Broadcast)" to Intent("android.intent.ACTION_DECODE_DATA").putExtra("barcode_string", badge),
            "Motorola ET1" to Intent("com.galnodex.datamobile.et1").putExtra("com.motorolasolutions.emdk.datawedge.data_string", badge),
            "Smart.Droid" to Intent("DATA_SCAN").putExtra("com.hht.emdk.datawedge.data_string", badge),
            "SpeedData" to Intent("com.se4500.onDecodeComplete").putExtra("se4500", badge),
            "MobileBase" to Intent("app.dsic.barcodetray.BARCODE_BR_DECODING_DATA")
                .putExtra("EXTRA_BARCODE_DECODED_SYMBOLE", 1).putExtra("EXTRA_BARCODE_DECODED_DATA", badge),
            "SmartLite" to Intent("com.xcheng.scanner.action.BARCODE_DECODING_BROADCAST").putExtra("EXTRA_BARCODE_DECODING_DATA", "$badge\r\n"),
            "Chainway" to Intent("com.scanner.broadcast").putExtra("data", badge),
        )
        val terminals = listOf("Нет", "2Can", "Атол 60Ф", "PayMe", "Tap-on-Phone(Сбербанк)", "Tap2Go", "PAX A77",
            "PAX A930 (POSCENTER BANK-Ф)", "PAX D200", "Ingenico ICMP", "Эмулятор")
        // Reckon loads its native device library when its class loads: only on the device itself
        val scanners = context.resources.getStringArray(R.array.res_scanner_devices).filter { it != "Reckon" }
        scanners.forEachIndexed { i, scanner ->
            val login = loginScreen(scanner, terminals[i % terminals.size])
            val driver = if (scanner == "SmartSlim") "smartlite" else scanner.filter { it.isLetterOrDigit() }.lowercase()
            assertEquals(driver, Core.Scanner!!.javaClass.simpleName.lowercase())
            assertNotNull(terminals[i % terminals.size], Settings.PAY_TERMINAL)
            broadcasts[scanner]?.let {
                context.sendBroadcast(it)
                assertTrue(scanner, opensMain(login))
            }
        }

        // a PAX A77 hands the read text over as a key event with characters
        val pax = loginScreen("PAX A77")
        pax.dispatchKeyEvent(KeyEvent(1000, badge, 0, 0))
        assertTrue("PAX A77", opensMain(pax))

        // the scan key triggers an SDK reader (Cruiser's serial port); its read reaches the screen
        settings().edit().putInt("SCANKEY", KeyEvent.KEYCODE_BUTTON_L1).commit()
        val key = loginScreen("Cruiser")
        key.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_L1))
        assertTrue(idleUntil { SerialPort.deliverScan(badge) })
        assertTrue("scan key", opensMain(key))

        // a keyboard-wedge reader types the code and Enter
        settings().edit().putBoolean("USE_EXTERNAL_SCANNER", true).commit()
        val wedge = loginScreen("Universal")
        var t = 1000L
        for (c in "$badge\n") {
            val code = if (c == '\n') KeyEvent.KEYCODE_ENTER else KeyEvent.KEYCODE_0 + (c - '0')
            wedge.dispatchKeyEvent(KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0))
            t += 10
        }
        assertTrue("wedge", opensMain(wedge))

        // the camera: the badge dialog opens the camera screen, which hands the decoded code back
        val camera = loginScreen("Universal")
        camera.findViewById<android.view.View>(R.id.imgbtnLoginByBC).performClick()
        idleUntil { camera.supportFragmentManager.findFragmentByTag("DIALOG_EDIT_USERNAME") != null }
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog)
            .getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick()
        assertTrue(idleUntil { shadowOf(camera).peekNextStartedActivity() != null })
        val open = startedBy(camera)!!
        assertEquals(DMPhotoScanner::class.java.name, open.component!!.className)
        val scannerScreen = Robolectric.buildActivity(DMPhotoScanner::class.java, open).setup().get()
        scannerScreen.handleResult(Result(badge, null, null, BarcodeFormat.EAN_13))
        assertTrue(scannerScreen.isFinishing)
        shadowOf(camera).receiveResult(open, shadowOf(scannerScreen).resultCode, shadowOf(scannerScreen).resultIntent)
        assertTrue("camera", opensMain(camera))
    }
}
