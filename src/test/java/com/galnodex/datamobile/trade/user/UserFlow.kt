package com.galnodex.datamobile.trade.user

import android.content.DialogInterface
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.galnodex.datamobile.trade.common.elements.dialogs.DMNewListDialog
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowDialog
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import com.galnodex.datamobile.trade.AppTest
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.objects.User
import com.galnodex.datamobile.trade.forms.common.LoginActivity
import com.galnodex.datamobile.trade.forms.common.MainActivity
import com.galnodex.datamobile.trade.interactors.load.LoadInteractor
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Steps of the user part that job tests share: the admin's first load, then a login from the launcher. */
abstract class UserTest : AppTest() {

    /** Fresh install: AdminSplash initialises the app, then the app's LoadInteractor loads the server's data. */
    fun loadFromServer() {
        startAdmin().finish()
        if (!runBlocking { LoadInteractor().loadData(null) }) throw AssertionError("load from the server failed")
    }

    /** The wizard's Demo choice on a fresh install: the demo database in place, then the login screen it opens. */
    fun startDemo(): LoginActivity {
        val wizard = startAdmin(firstLaunch = true)
        val next = wizard.findViewById<Button>(R.id.btnWelcomeScreenNext)
        repeat(3) { next.performClick(); idleUntil(200) { false } }
        wizard.findViewById<Spinner>(R.id.spnrWelcomePageTypeWork).setSelection(1)          // Demo
        wizard.findViewById<Spinner>(R.id.spnrWelcomePageTypeDemoModule).setSelection(1)    // user module
        next.performClick()
        if (!idleUntil { Settings.USE_DEMO_DB }) throw AssertionError("the demo database is not in place")
        repeat(2) { next.performClick(); idleUntil(200) { false } }
        return follow(wizard) as LoginActivity
    }

    /** Picks [name] in the users list, types [password] and taps the login button; returns the screen. */
    fun tryLogin(login: LoginActivity, name: String, password: String) {
        val spinner = login.findViewById<Spinner>(R.id.spnrLoginUsers)
        if (!idleUntil { spinner.count > 0 }) throw AssertionError("no users to log in as")
        val position = (0 until spinner.count).firstOrNull { (spinner.getItemAtPosition(it) as User).name == name }
            ?: throw AssertionError("$name is not in the users list")
        // the two-argument form, as Robolectric's setSelection(int) hands the listener no view; a frame
        // then lays the spinner out and its listener clears the password field
        spinner.setSelection(position, false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        login.findViewById<EditText>(R.id.etLoginPassword).setText(password)
        login.findViewById<Button>(R.id.btnLogin).performClick()
    }

    /** From the launcher to MainActivity as [name] with [password]. */
    fun loginAs(name: String, password: String): MainActivity {
        val login = openLogin()
        tryLogin(login, name, password)
        if (!idleUntil { shadowOf(login).peekNextStartedActivity() != null })
            throw AssertionError("login as $name opened nothing")
        return follow(login) as MainActivity
    }

    fun editText(v: View): EditText = v as? EditText ?: (0 until (v as ViewGroup).childCount).firstNotNullOf { runCatching { editText(v.getChildAt(it)) }.getOrNull() }

    /** Types [text] into the input dialog fragment shown under [tag] and confirms it. */
    fun type(activity: FragmentActivity, tag: String, text: String) {
        if (!idleUntil { activity.supportFragmentManager.findFragmentByTag(tag) != null }) throw AssertionError("no dialog $tag")
        val dialog = (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog as AlertDialog
        editText(dialog.window!!.decorView).setText(text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil(500) { false }
    }

    /** Answers the yes/no (or any) dialog fragment shown under [tag] with its [button]. */
    fun answer(activity: FragmentActivity, tag: String, button: Int = DialogInterface.BUTTON_POSITIVE) {
        idleUntil(2000) { activity.supportFragmentManager.findFragmentByTag(tag) != null }
        val dialog = (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog as AlertDialog
        dialog.getButton(button).performClick()
    }

    /** Picks [position] in the list dialog shown last. */
    fun pickInList(position: Int) {
        idleUntil(500) { false }
        row((ShadowDialog.getLatestDialog() as DMNewListDialog).recyclerView!!, position).performClick()
        idleUntil(500) { false }
    }

    /** The list of the popup menu shown last. */
    private fun popup(): ListView {
        idleUntil(300) { false }
        val global = Class.forName("android.view.WindowManagerGlobal")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }
            .get(global.getMethod("getInstance").invoke(null)) as List<*>
        fun list(v: View): ListView? = v as? ListView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { list(g.getChildAt(it)) } }
        return list(views.last() as View)!!
    }

    fun popupTitles(): List<String> = popup().let { m -> (0 until m.adapter.count).map { (m.adapter.getItem(it) as MenuItem).title.toString() } }

    /** Taps the entry titled [title] of the popup menu shown last. */
    fun tapPopup(title: String) {
        val menu = popup()
        menu.performItemClick(null, popupTitles().indexOf(title).also { assertTrue(title, it >= 0) }, 0)
        idleUntil(300) { false }
    }

    fun row(rv: RecyclerView, position: Int): View {
        idleUntil(2000) {
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            rv.layout(0, 0, 1080, 1920) // the pager lays out no page under Robolectric
            rv.findViewHolderForAdapterPosition(position) != null
        }
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }
}
