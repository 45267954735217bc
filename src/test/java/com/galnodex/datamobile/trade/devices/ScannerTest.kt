package com.galnodex.datamobile.trade.devices

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import com.galnodex.datamobile.trade.AppTest
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.forms.admin.AdminSplash
import com.galnodex.datamobile.trade.forms.common.LoginActivity
import com.galnodex.datamobile.trade.forms.common.Splash
import com.galnodex.datamobile.trade.forms.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** J51: barcodes from each kind of reader reach the login screen, which logs the user in by badge. */
class ScannerTest : AppTest() {
    private val badge = "2000000000022"

    /** The app as the admin part leaves it, with the users the data load wrote; then the user part. */
    private fun loginScreen(scanner: String): LoginActivity {
        settings().edit().putString("SCANNER_DEVICE", scanner).commit()
        Core.setScanner(null) // as the device settings do when another scanner is chosen
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        return follow(splash) as LoginActivity
    }

    private fun opensMain(login: Activity): Boolean =
        idleUntil { startedBy(login)?.component?.className == MainActivity::class.java.name }

    @Test
    fun barcodesFromEveryReaderLogTheUserIn() {
        grantPermissions()
        val admin = Robolectric.buildActivity(AdminSplash::class.java).setup().get()
        assertTrue(idleUntil { startedBy(admin) != null })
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
        for ((scanner, intent) in broadcasts) {
            val login = loginScreen(scanner)
            context.sendBroadcast(intent)
            assertTrue(scanner, opensMain(login))
        }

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
    }
}
