/*
 * Exercises LoginActivity against the data that loadFromServer brings from the local test server,
 * where the courier user's password is "1111" and the seller's is "2222". Each test loads first
 * and then drives a login screen. A wrong or empty password must show the incorrect-password
 * message and start nothing, while the right one starts MainActivity and sets Core.currentUser.
 * Badge codes log in both when scanned and when typed into the barcode dialog, and a delivery
 * module switched off beforehand stays off after login.
 */
package com.galnodex.datamobile.trade.user

import android.content.DialogInterface
import android.support.design.widget.NavigationView
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs
import com.galnodex.datamobile.trade.common.objects.User
import com.galnodex.datamobile.trade.forms.common.LoginActivity
import com.galnodex.datamobile.trade.forms.common.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Login from the launcher after the admin's load. */
class LoginTest : UserTest() {

    /** The error snackbar's "details" opens the message. */
    private fun shownMessage(login: LoginActivity): String? {
        // Gives the snackbar time to appear and taps its action. It then returns the text of the
        // latest dialog if that dialog is still showing, or null otherwise.
        idleUntil(300) { false }
        login.window.decorView.findViewById<View>(R.id.snackbar_action).performClick()
        idleUntil(300) { false }
        return ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()
    }

    @Test
    fun passwordLoginOpensMainForTheRightPasswordOnly() {
        loadFromServer()
        val login = openLogin()
        // "1111" is the courier's password, so a password that is valid for another user must
        // still be refused.
        tryLogin(login, "Продавец Петрова", "1111")
        val spinner = login.findViewById<Spinner>(R.id.spnrLoginUsers)
        // Sorted, so only the set of the two loaded users is compared, not the spinner's order.
        assertEquals(listOf("Курьер Иванов", "Продавец Петрова"),
            (0 until spinner.count).map { (spinner.getItemAtPosition(it) as User).name }.sorted())
        assertEquals(context.getString(R.string.res_incorrect_password), shownMessage(login))
        // Dismissed so that the next shownMessage reads the dialog raised by the second try, not
        // this one.
        ShadowDialog.getLatestDialog().dismiss()
        tryLogin(login, "Продавец Петрова", "")
        assertEquals(context.getString(R.string.res_incorrect_password), shownMessage(login))
        assertNull(startedBy(login))

        tryLogin(login, "Продавец Петрова", "2222")
        idleUntil { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, startedBy(login)!!.component!!.className)
        assertEquals("Продавец Петрова", Core.currentUser!!.name)
        // remembered: the next login screen preselects the user
        val next = openLogin().findViewById<Spinner>(R.id.spnrLoginUsers)
        // The preselection is read only once the new spinner has items.
        idleUntil { next.count > 0 }
        assertEquals("Продавец Петрова", (next.selectedItem as User).name)
    }

    @Test
    fun badgeBarcodeLogsInWhetherScannedOrTyped() {
        loadFromServer()
        val login = openLogin()
        idleUntil { login.findViewById<Spinner>(R.id.spnrLoginUsers).count > 0 }
        // A code that matches no loaded user must give the not-found toast.
        login.onBarcodeScanned(BarcodeArgs("0000"))
        assertTrue(idleUntil { ShadowToast.showedToast(context.getString(R.string.res_error_user_not_found)) })
        login.onBarcodeScanned(BarcodeArgs("2000000000022"))
        idleUntil { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, startedBy(login)!!.component!!.className)
        assertEquals("Курьер Иванов", Core.currentUser!!.name)

        val again = openLogin()
        again.findViewById<View>(R.id.imgbtnLoginByBC).performClick()
        idleUntil(300) { false }
        // The barcode button opens an input dialog fragment under this tag. The local edit helper
        // searches its view tree depth-first and gives null when no EditText is found.
        val dialog = (again.supportFragmentManager.findFragmentByTag("DIALOG_EDIT_USERNAME") as DialogFragment).dialog as AlertDialog
        fun edit(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { edit(g.getChildAt(it)) } }
        edit(dialog.window!!.decorView)!!.setText("2000000000039")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { shadowOf(again).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, startedBy(again)!!.component!!.className)
        assertEquals("Продавец Петрова", Core.currentUser!!.name)
    }

    @Test
    fun anInactiveModuleIsCheckedAtTheServerWhichRefusesIt() {
        // as a device whose delivery module was switched off left it
        context.getSharedPreferences("MagicSettings", 0).edit().putBoolean("MAGIC_D_1", false).commit()
        // A stale delivery id is stored beforehand. The login's check must clear it to an empty
        // string and leave the module inactive, with its drawer group hidden.
        context.getSharedPreferences("Params", 0).edit().putString("g_delivery", "old-guid").commit()
        loadFromServer()
        val main = loginAs("Курьер Иванов", "1111")
        assertEquals("", context.getSharedPreferences("Params", 0).getString("g_delivery", null))
        assertFalse(Core.isDeliveryIsActivated)
        assertFalse(main.findViewById<NavigationView>(R.id.nvMainDelivery).menu.findItem(R.id.menu_group_delivery).isVisible)
    }
}
