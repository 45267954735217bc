package com.galnodex.datamobile.trade.admin

import android.app.Dialog
import android.support.design.widget.NavigationView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.galnodex.datamobile.trade.AppTest
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.objects.User
import com.galnodex.datamobile.trade.forms.admin.AdminMainActivity
import com.galnodex.datamobile.trade.interactors.load.LoadInteractor
import com.galnodex.datamobile.trade.repositories.local.UserLocalRepo
import org.robolectric.shadows.ShadowDialog

/** Helpers of the admin-part tests: the users the data load leaves, the admin drawer, dialogs. */
abstract class AdminTest : AppTest() {

    /** The Users table as a full data load from the seed leaves it. */
    protected fun loadUsers() {
        SQLQuery.clearTable(SQLiteDB.TABLE_Users)
        UserLocalRepo().insertInDB(User().apply { serverID = 1; name = "Администратор"; password = "admin1"; isAdmin = true; barcode = "2000000000015" })
        UserLocalRepo().insertInDB(User().apply { serverID = 2; name = "Курьер Иванов"; password = "1"; isDelivery = true; barcode = "2000000000022" })
    }

    /** The catalogue as the data load takes it from the server stand-in. */
    protected fun loadFromServer() {
        if (!kotlinx.coroutines.runBlocking { LoadInteractor().loadData(null) }) throw AssertionError("load failed")
    }

    /** AdminSplash → login as the (only, default) admin → the admin main screen. */
    protected fun openAdminMain(): AdminMainActivity {
        val login = startAdmin()
        login.findViewById<Button>(R.id.btnAdminLogin).performClick()
        return follow(login) as AdminMainActivity
    }

    /** Picks a drawer item; returns the fragment now shown. */
    protected fun AdminMainActivity.drawer(item: Int): android.support.v4.app.Fragment {
        findViewById<NavigationView>(R.id.nvAdminMain).menu.performIdentifierAction(item, 0)
        idleUntil(300) { false }
        return supportFragmentManager.findFragmentById(R.id.flAdminMain)!!
    }

    protected fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    protected fun <T : View> find(v: View, type: Class<T>): List<T> = when {
        type.isInstance(v) -> listOf(type.cast(v))
        v is ViewGroup -> (0 until v.childCount).flatMap { find(v.getChildAt(it), type) }
        else -> emptyList()
    }

    /** Taps the row showing [text] in the dialog now shown (list dialogs). */
    protected fun pick(text: String) {
        idleUntil(300) { false }
        val root = ShadowDialog.getLatestDialog()!!.window!!.decorView
        var v: View = find(root, TextView::class.java).firstOrNull { it.text.toString() == text }
            ?: throw AssertionError("no '$text' in ${texts(root)}")
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
        idleUntil(300) { false }
    }

    /** The dialog now shown: types [text] into its field (if given) and presses its positive button. */
    protected fun answerDialog(text: String? = null): Dialog {
        idleUntil(300) { false }
        val dialog = ShadowDialog.getLatestDialog()!!
        if (text != null) find(dialog.window!!.decorView, EditText::class.java).first().setText(text)
        dialog.findViewById<View>(android.R.id.button1).performClick()
        idleUntil(300) { false }
        return dialog
    }
}
