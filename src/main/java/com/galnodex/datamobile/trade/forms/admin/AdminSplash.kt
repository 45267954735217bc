/*
 * Start-up gate screen: it checks runtime permissions and, while any required one is missing,
 * shows a panel with a status text and a retry button and asks the system for them. Once camera,
 * storage, Bluetooth and call permissions all pass, a coroutine runs the app initialization on the
 * IO dispatcher, marks the app as initialized in Settings, then opens the welcome screen on first
 * launch or the login screen otherwise. The screen finishes itself after navigating.
 * checkPermissions writes the flags below and the status text, so it must run after the views are
 * bound.
 */
package com.galnodex.datamobile.trade.forms.admin

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.PermissionChecker
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.elements.AdminActivity
import com.galnodex.datamobile.trade.forms.common.WelcomeScreens.ActivityWelcome
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * Стартовый экран: проверяет разрешения и выполняет инициализацию приложения
 *
 */
class AdminSplash : AdminActivity(), CoroutineScope {

    /**
     * The SupervisorJob ties every coroutine launched here to this activity's lifetime, and
     * onDestroy cancels it. Running on Main lets navigation touch the activity directly after init
     * switches back.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()
    /**
     * The flags are only refreshed by checkPermissions and read by getPermissionText and its
     * return value.
     */
    private var PERMISSION_CAMERA = false
    private var PERMISSION_WRITE_READ_EXTERNAL_STORAGE = false
    private var PERMISSION_BLUETOOTH = false
    private var PERMISSION_CALL_PHONE = false
    private var PERMISSION_READ_PHONE_STATE = false

    private lateinit var tvSplashPermissions: TextView
    private lateinit var btnSplashCheckPermissions: Button
    private lateinit var llSplashPermissions: LinearLayout

    /**
     * Builds four CRLF-separated lines, one per required group. The phone-state flag is not shown.
     */
    private fun getPermissionText(): String {

        return "Камера: ${if (PERMISSION_CAMERA) "да" else "нет"}" +
                "\r\nПамять: ${if (PERMISSION_WRITE_READ_EXTERNAL_STORAGE) "да" else "нет"}" +
                "\r\nBluetooth: ${if (PERMISSION_BLUETOOTH) "да" else "нет"}" +
                "\r\nЗвонки: ${if (!PERMISSION_CALL_PHONE) "нет" else "да"}"

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // Views are bound before checkPermissions runs, because it writes tvSplashPermissions. If
        // they were unbound, the caught exception would make it return true.
        tvSplashPermissions = findViewById(R.id.tvSplashPermissions)
        btnSplashCheckPermissions = findViewById(R.id.btnSplashCheckPermissions)
        llSplashPermissions = findViewById(R.id.llSplashPermissions)

        btnSplashCheckPermissions.setOnClickListener {
            requestPermissions()
        }
        // A false result both asks for permissions and reveals the panel. The outcome then comes
        // back through onRequestPermissionsResult.
        if (!checkPermissions()) {
            requestPermissions()
            llSplashPermissions.visibility = View.VISIBLE
        } else {
            launch {
                // If the activity was already destroyed before this coroutine started, it skips
                // init and navigation.
                if (isCoroutineCanceled) return@launch

                init()

                // Both branches call finish, so Back does not return to the splash.
                if (Settings.IS_FIRST_LAUNCH) {
                    startActivity(Intent(this@AdminSplash, ActivityWelcome::class.java))
                    finish()
                } else {
                    startActivity(Intent(this@AdminSplash, AdminLoginActivity::class.java))
                    finish()
                }
            }
        }
    }

    private var isCoroutineCanceled = false
    override fun onDestroy() {
        super.onDestroy()
        isCoroutineCanceled = true
        coroutineContext.cancel()
    }

    /**
     * Rechecks permissions before initializing, because it is reached from the permission
     * callback, whose grants may be partial.
     */
    private fun startInit() {
        if (!checkPermissions()) {
            llSplashPermissions.visibility = View.VISIBLE
            requestPermissions()
            return
        }
        // init() runs on the IO dispatcher without blocking the calling thread. Navigation
        // then runs on the main thread.
        launch {
            init()
            if (Settings.IS_FIRST_LAUNCH) {
                startActivity(Intent(this@AdminSplash, ActivityWelcome::class.java))
                finish()
            } else {
                startActivity(Intent(this@AdminSplash, AdminLoginActivity::class.java))
                finish()
            }
        }
    }

    /**
     * Returns true when camera, storage, Bluetooth and call phone are all granted. Any exception
     * also yields true, and the app proceeds as if granted.
     */
    private fun checkPermissions(): Boolean {
        return try {

            // Before Android 6.0 permissions are granted at install time, so no check is made and
            // the flags and text keep their previous values.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                return true

            val context = App.getContext()
            PERMISSION_CAMERA = PermissionChecker.checkSelfPermission(
                context,
                Manifest.permission.CAMERA
            ) == PermissionChecker.PERMISSION_GRANTED

            // On API 33 and above the single media-images permission replaces both legacy storage
            // permissions. For example, on API 32 both READ and WRITE must be granted.
            val permissions = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            else arrayOf(
                Manifest.permission.READ_MEDIA_IMAGES
            )
            // all returns true only if every entry in the array is granted.
            PERMISSION_WRITE_READ_EXTERNAL_STORAGE = permissions.all { permission ->
                PermissionChecker.checkSelfPermission(
                    context,
                    permission
                ) == PermissionChecker.PERMISSION_GRANTED
            }

            // Bluetooth counts as granted only when both BLUETOOTH and BLUETOOTH_ADMIN are
            // granted.
            PERMISSION_BLUETOOTH = PermissionChecker.checkSelfPermission(
                context,
                Manifest.permission.BLUETOOTH
            ) == PermissionChecker.PERMISSION_GRANTED &&
                    PermissionChecker.checkSelfPermission(
                        context,
                        Manifest.permission.BLUETOOTH_ADMIN
                    ) == PermissionChecker.PERMISSION_GRANTED

            PERMISSION_CALL_PHONE = PermissionChecker.checkSelfPermission(
                context,
                Manifest.permission.CALL_PHONE
            ) == PermissionChecker.PERMISSION_GRANTED

            PERMISSION_READ_PHONE_STATE = PermissionChecker.checkSelfPermission(
                context,
                Manifest.permission.READ_PHONE_STATE
            ) == PermissionChecker.PERMISSION_GRANTED

            // Refreshing the text here keeps the panel in step with every check, including the one
            // made after the permission dialog.
            tvSplashPermissions.text = getPermissionText()

            PERMISSION_CAMERA && PERMISSION_WRITE_READ_EXTERNAL_STORAGE &&
                    PERMISSION_BLUETOOTH && PERMISSION_CALL_PHONE
        } catch (e: Exception) {
            e.printStackTrace()
            true
        }
    }

    /**
     * Asks for the storage permissions for this API level plus camera, both Bluetooth permissions,
     * call phone and phone state. That is six entries on API 33 and above, and seven below.
     */
    private fun requestPermissions() {
        try {
            val permissions = mutableListOf<String>()

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                permissions.add(
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
                permissions.add(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            } else {
                permissions.add(
                    Manifest.permission.READ_MEDIA_IMAGES
                )
            }

            permissions.add(
                Manifest.permission.CAMERA
            )
            permissions.add(
                Manifest.permission.BLUETOOTH
            )
            permissions.add(
                Manifest.permission.BLUETOOTH_ADMIN
            )
            permissions.add(
                Manifest.permission.CALL_PHONE
            )
            permissions.add(
                Manifest.permission.READ_PHONE_STATE
            )

            // The system answers through onRequestPermissionsResult, which ignores this request
            // code of 1.
            ActivityCompat.requestPermissions(
                this@AdminSplash,
                permissions.toTypedArray(),
                1
            )
        } catch (e: Exception) {
            // A failed request is only logged. The panel's button lets the user try again.
            e.printStackTrace()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // This runs for every result, whatever requestCode is. While any required permission is
        // still missing, the panel with its retry button is shown instead of asking again.
        if (checkPermissions()) startInit() else llSplashPermissions.visibility = View.VISIBLE
        // The super call comes after this class's own handling, so that handling always runs
        // first.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }



    /**
     * Инициализация приложения и сохранение настроек
     */
    private suspend fun init() = withContext(Dispatchers.IO) {
        try {
            // Runs on the IO dispatcher, so this work does not block the main thread.
            Core.initialization()
        } catch (e: Exception) {
            e.printStackTrace()
            // On failure the initialized flag is neither set nor saved. The caller still navigates
            // afterwards.
            return@withContext
        }

        try {
            // The flag is set in memory first, and writeSettings saves it. A save error is only
            // logged, so the in-memory value stays true.
            Settings.APP_WAS_INIT = true
            Settings.writeSettings()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
