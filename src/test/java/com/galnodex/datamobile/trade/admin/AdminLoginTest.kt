/*
 * Covers the two ways into the admin main screen: the password button and a scanned badge barcode.
 * With no users in the table, the button enters without a password. Once loadUsers has run, a
 * wrong password starts nothing and shows the incorrect-password text in the error snackbar's
 * details dialog.
 */
package com.galnodex.datamobile.trade.admin

import android.widget.Button
import android.widget.EditText
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs
import com.galnodex.datamobile.trade.forms.admin.AdminFragmentCommonSettings
import com.galnodex.datamobile.trade.forms.admin.AdminLoginActivity
import com.galnodex.datamobile.trade.forms.admin.AdminMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

/** The admin login. */
class AdminLoginTest : AdminTest() {

    @Test
    fun adminLoginByPasswordAndWithoutAdmins() {
        // no users yet: the button enters without a password
        val main = openAdminMain()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.flAdminMain) is AdminFragmentCommonSettings)

        // From here on the Users table holds an admin, so the login screen built next checks that
        // admin's password.
        loadUsers()
        val login = Robolectric.buildActivity(AdminLoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.etAdminLoginPassword).setText("wrong")
        login.findViewById<Button>(R.id.btnAdminLogin).performClick()
        idleUntil(300) { false }
        // startedBy gives null when the login activity has started nothing, which is how a refused
        // login shows up here.
        assertNull(startedBy(login))
        // the error snackbar's details show the app's message
        find(login.window.decorView, Button::class.java).first { it.text == context.getString(R.string.res_snackbar_error_details) }.performClick()
        idleUntil(300) { false }
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(context.getString(R.string.res_incorrect_password)))

        login.findViewById<EditText>(R.id.etAdminLoginPassword).setText("admin1")
        login.findViewById<Button>(R.id.btnAdminLogin).performClick()
        assertEquals(AdminMainActivity::class.java.name, startedBy(login)!!.component!!.className)
        // The current admin must be the user that loadUsers gave server ID 1 and the admin flag.
        assertEquals(1, Core.getCurrentAdminUser()!!.serverID)
    }

    @Test
    fun loginByBadgeBarcode() {
        startAdmin()
        loadUsers()
        val login = Robolectric.buildActivity(AdminLoginActivity::class.java).setup().get()
        // A code that matches no user's barcode starts nothing; the second code is the badge
        // barcode that loadUsers gave the admin user.
        login.onBarcodeScanned(BarcodeArgs("0000"))
        assertNull(startedBy(login))
        login.onBarcodeScanned(BarcodeArgs("2000000000015"))
        assertEquals(AdminMainActivity::class.java.name, startedBy(login)!!.component!!.className)
    }
}
