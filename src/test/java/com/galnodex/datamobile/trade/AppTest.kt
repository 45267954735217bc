package com.galnodex.datamobile.trade

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import com.galnodex.datamobile.trade.forms.admin.AdminSplash
import com.galnodex.datamobile.trade.forms.common.LoginActivity
import com.galnodex.datamobile.trade.forms.common.Splash
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import stubs.server.BackendServer
import java.io.File

/**
 * Base of the job tests: the back-end stand-in runs on 127.0.0.1 and the app's settings point at it
 * before a launcher starts, as an admin would set them.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    protected lateinit var server: BackendServer
    protected val context: Context get() = App.getContext()

    @Before
    fun startBackEnd() {
        // a thread of the last test may have reopened its database after it ended: this test opens its own
        SQLiteDB.closeDBConnection()
        // a device has an ANDROID_ID, from which the app makes its device id
        android.provider.Settings.Secure.putString(context.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "5c9f0e2a1b3d4e6f")
        server = BackendServer(File("stubs/server/seed.json").readText(), USER, PASSWORD)
        server.start(0)
        settings().edit()
            .putString("WEBSERVICE_IP", "127.0.0.1")
            .putInt("WEBSERVICE_PORT", server.port)
            .putString("WEBSERVICE_USERNAME", USER)
            .putString("WEBSERVICE_PASSWORD", PASSWORD)
            .commit()
    }

    @After
    fun stopBackEnd() {
        server.stop()
        // each test has its own app folder: the next one opens its own database
        SQLiteDB.closeDBConnection()
    }

    /** Rows of [sql] in the app's database, each a list of its columns. */
    protected fun rows(sql: String): List<List<String?>> = SQLiteDB.getInstance().rawQuery(sql, null).use { c ->
        generateSequence { if (c.moveToNext()) (0 until c.columnCount).map { c.getString(it) } else null }.toList()
    }

    /** The bodies of the app's requests to [method], as its exchange log (the log setting on) shows them. */
    protected fun sent(method: String): List<JsonObject> {
        val log = ShadowLog.getLogsForTag("WEB_SERVICE").map { it.msg }
        return log.indices.filter { log[it].startsWith("--> POST") && log[it].endsWith("/$method") }
            .map { i -> JsonParser.parseString(log.drop(i).first { it.startsWith("{") }).asJsonObject }
    }

    protected fun settings() = context.getSharedPreferences("Settings", Context.MODE_PRIVATE)

    protected fun grantPermissions() {
        shadowOf(App.getContext() as android.app.Application).grantPermissions(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE
        )
    }

    /** Runs the main looper until [done] holds (work on other threads included), at most [millis]. */
    protected fun idleUntil(millis: Long = 30_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }

    /** The activity that [activity] started last, or null. */
    protected fun startedBy(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    /** Opens the screen that [activity] started, as the system would. */
    protected fun follow(activity: Activity): Activity {
        val intent = startedBy(activity) ?: throw AssertionError("${activity.javaClass.simpleName} started nothing")
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * The admin part as an admin uses it: AdminSplash with the permissions granted initialises the
     * app, and with the wizard already done ([firstLaunch] false) opens the admin login.
     */
    protected fun startAdmin(firstLaunch: Boolean = false): Activity {
        grantPermissions()
        settings().edit().putBoolean("IS_FIRST_LAUNCH", firstLaunch).commit()
        val splash = Robolectric.buildActivity(AdminSplash::class.java).setup().get()
        if (!idleUntil { shadowOf(splash).peekNextStartedActivity() != null })
            throw AssertionError("AdminSplash opened nothing")
        return follow(splash)
    }

    /** Splash → LoginActivity, as the user starts the app. */
    fun openLogin(): LoginActivity {
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        idleUntil { shadowOf(splash).peekNextStartedActivity() != null }
        return follow(splash) as LoginActivity
    }

    companion object {
        const val USER = "admin"
        const val PASSWORD = "123321"
    }
}
