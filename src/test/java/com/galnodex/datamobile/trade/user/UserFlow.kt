package com.galnodex.datamobile.trade.user

import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import com.galnodex.datamobile.trade.AppTest
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.objects.User
import com.galnodex.datamobile.trade.forms.common.LoginActivity
import com.galnodex.datamobile.trade.forms.common.MainActivity
import com.galnodex.datamobile.trade.forms.common.Splash
import com.galnodex.datamobile.trade.interactors.load.LoadInteractor
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Steps of the user part that job tests share: the admin's first load, then a login from the launcher. */
abstract class UserTest : AppTest() {

    /** Fresh install: AdminSplash initialises the app, then the app's LoadInteractor loads the server's data (J18). */
    fun loadFromServer() {
        startAdmin().finish()
        if (!runBlocking { LoadInteractor().loadData(null) }) throw AssertionError("load from the server failed")
    }

    /** Splash → LoginActivity, as the user starts the app. */
    fun openLogin(): LoginActivity {
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        return follow(splash) as LoginActivity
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
}

