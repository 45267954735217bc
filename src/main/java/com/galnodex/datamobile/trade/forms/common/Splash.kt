/*
 * Reads the app settings and initializes the core off the main thread, then opens the login screen
 * or shows a not-initialized message. Each resume starts one init coroutine in the activity's own
 * main-thread scope, unless one is still running. The shared flag isCoreReady carries the outcome
 * from the background work back to the main-thread check. Destroying the activity cancels the
 * scope.
 */
package com.galnodex.datamobile.trade.forms.common

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.elements.DMBaseFragmentActivity
import com.galnodex.datamobile.trade.common.helpers.Utils
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class Splash : DMBaseFragmentActivity(), CoroutineScope {
    private var isCoroutineCanceled = false
    private var isCoreReady = false
    private var initJob: Job? = null
    /**
     * Launched coroutines resume on the main thread, so they can update views and start
     * activities; the SupervisorJob lets onDestroy cancel them all at once.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    private lateinit var tvSplashPermissions: TextView
    private lateinit var tvSplashState: TextView
    private lateinit var btnSplashCheckPermissions: Button
    private lateinit var llSplashPermissions: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)

        tvSplashPermissions = findViewById(R.id.tvSplashPermissions)
        tvSplashState = findViewById(R.id.tvSplashState)
        btnSplashCheckPermissions = findViewById(R.id.btnSplashCheckPermissions)
        llSplashPermissions = findViewById(R.id.llSplashPermissions)
    }

    override fun onResume() {
        super.onResume()

        // init() runs on the IO dispatcher and the login screen opens only after settings are
        // read. This reruns on every resume.
        if (initJob?.isActive == true) return
        initJob = launch {
            init()
            // Both checks are needed, because the settings can report the app as initialized while
            // Core.initialization threw, leaving isCoreReady false.
            if (!Settings.APP_WAS_INIT || !isCoreReady) {
                tvSplashState.text = Utils.getResourcesString(R.string.res_app_not_init)
                return@launch
            } else {
                startActivity(Intent(this@Splash, LoginActivity::class.java))
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        isCoroutineCanceled = true
        // Cancelling the scope means a pending init cannot resume afterwards to touch views or
        // open LoginActivity.
        coroutineContext.cancel()
    }

    private suspend fun init() {
        // Reset on each run, so the result reflects only this attempt and not an earlier success.
        isCoreReady = false
        withContext(Dispatchers.IO) {
            try {
                Settings.readSettings()
                // Leaves isCoreReady false and skips core setup.
                if (!Settings.APP_WAS_INIT) return@withContext
                Core.initialization(false)
                isCoreReady = true
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }
}
