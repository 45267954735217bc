/*
 * Checks the settings round trip through a QR code. Two values are set and written, the scan-QR
 * screen generates an image file, and the values are then changed. Decoding that image and handing
 * its text to the screen must restore the first values, both in memory and in storage, and lead to
 * the admin login. The second test feeds text that is not a configuration and expects the error
 * snackbar and no activity started.
 */
package com.galnodex.datamobile.trade.admin

import android.widget.Button
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.helpers.Enums
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs
import com.galnodex.datamobile.trade.forms.admin.AdminFragmentScanQRConfig
import com.galnodex.datamobile.trade.forms.admin.AdminLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.io.File
import javax.imageio.ImageIO

/** The settings as a QR image and back. */
class AdminQrConfigTest : AdminTest() {

    @Test
    fun generatedQrIsReadBack() {
        val main = openAdminMain()
        Settings.DELAY_DELIVERIES_UPDATE = 77; Settings.TYPE_OF_SALE = Enums.TypeOfSale.PERCENT; Settings.writeSettings()
        val screen = main.drawer(R.id.menu_admin_settings_scan_qr) as AdminFragmentScanQRConfig
        main.findViewById<android.view.View>(R.id.fbCAdminScanQRActions).performClick()
        main.findViewById<Button>(R.id.btnCAdminGenerateQR).performClick()
        // single() fails unless the QR folder holds exactly one file after the generate tap.
        val qr = File(Core.FOLDER_DM_RESOURCES_PHOTOS_QR!!).listFiles()!!.single()
        // The values are changed after generating, so the checks below can pass only if the
        // scanned text wrote the QR contents back.
        Settings.DELAY_DELIVERIES_UPDATE = 5; Settings.TYPE_OF_SALE = Enums.TypeOfSale.AMOUNT; Settings.writeSettings()
        // Robolectric's content resolver gives no real image for a file Uri (ImageDecoder), so the
        // picture is decoded here and its text handed to the screen as the scanner does.
        val img = ImageIO.read(qr)
        // RGBLuminanceSource takes packed ARGB ints row by row, which getRGB returns when the scan
        // size equals the image width.
        val pixels = img.getRGB(0, 0, img.width, img.height, null, 0, img.width)
        val text = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(img.width, img.height, pixels)))).text
        screen.onBarcodeScanned(BarcodeArgs(text))
        assertTrue(idleUntil { shadowOf(main).peekNextStartedActivity()?.component?.className == AdminLoginActivity::class.java.name })
        assertEquals(77, Settings.DELAY_DELIVERIES_UPDATE)
        assertEquals(77, settings().getInt("DELAY_DELIVERIES_UPDATE", 0))
        assertEquals(Enums.TypeOfSale.PERCENT, Settings.TYPE_OF_SALE)
        // TYPE_OF_SALE is stored as an int, and PERCENT is expected to be stored as 1.
        assertEquals(1, settings().getInt("TYPE_OF_SALE", 0))
    }

    @Test
    fun aQrThatIsNoConfigurationIsRefused() {
        val main = openAdminMain()
        val screen = main.drawer(R.id.menu_admin_settings_scan_qr) as AdminFragmentScanQRConfig
        screen.onBarcodeScanned(BarcodeArgs("https://example.org"))
        assertTrue(idleUntil { texts(main.window.decorView).contains(context.getString(R.string.res_snackbar_error_details)) })
        find(main.window.decorView, Button::class.java).first { it.text == context.getString(R.string.res_snackbar_error_details) }.performClick()
        idleUntil(300) { false }
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Не удалось прочитать штрихкод"))
        // Nothing is waiting to start, so the refused code does not lead to the login.
        assertNull(shadowOf(main).peekNextStartedActivity())
    }
}
