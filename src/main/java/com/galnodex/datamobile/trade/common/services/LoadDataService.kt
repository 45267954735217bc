/*
 * Runs data loading again and again as a started Android service. The companion's start first
 * checks the server version, then starts the service. Each onStartCommand loads once at once, then
 * arms a CountDownTimer that restarts itself after every delay and loads again unless a load is
 * still running. Loads run in an IO coroutine scope and report through onProgress: step messages
 * while running, null when done, and an error message or empty string on failure. Bound clients
 * get the instance through LoadBinder. When the task is removed, a one-shot alarm starts the
 * service again one second later.
 */
package com.galnodex.datamobile.trade.common.services

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.CountDownTimer
import android.os.IBinder
import android.os.SystemClock
import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.web_service.RestUtilsWrapper
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.CheckDeliverySellerDevice
import com.galnodex.datamobile.trade.interactors.load.LoadInteractor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

class LoadDataService: Service(), CoroutineScope {
    /**
     * SupervisorJob keeps one failed load from cancelling the scope, but onDestroy cancels it for
     * good.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.IO + SupervisorJob()

    @Volatile
    var isThreadBusy = false
    /**
     * It is called from the IO thread, so a client that touches UI must switch threads itself.
     */
    var onProgress: ((String?) -> Unit)? = null

    private var countDownTimer: CountDownTimer? = null
    private val interactor = LoadInteractor()

    private val binder = LoadBinder()

    inner class LoadBinder : Binder() {
        fun getService(): LoadDataService = this@LoadDataService
    }

    companion object: CoroutineScope{
        override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

        /**
         * Only start and stop set this flag here, so it does not track system restarts of the
         * service.
         */
        var isRunning = false
            /**
             * The renamed getter keeps the JVM signature clear of the isRunning() function below.
             */
            @JvmName("isRunningValue") get
        // AdminFragmentLoadData calls it in function form.
        fun isRunning(): Boolean = isRunning
        var TAG = "DMLoadDataService"

        fun restart() {
            stop()
            init()
        }

        fun init() {
            // The service starts only if it is enabled and the delay is positive; otherwise any
            // running instance is stopped.
            if (Settings.USE_SERVICE_LOAD_DATA and (Settings.DELAY_NETWORK_LOAD_DATA > 0)) {
                start()
            } else {
                stop()
            }
        }

        private fun start() {
            // runBlocking holds the calling thread until getVersion returns. A reply other than
            // "OK" calls Core.onWrongVersion, but the service is started anyway.
            runBlocking {
                val response = withContext(Dispatchers.IO){ RestUtilsWrapper.getVersion() }
                if (response != null) {
                    val checkDisp = response.responseBody as CheckDeliverySellerDevice?
                    if (checkDisp != null) {
                        if (checkDisp.message != "OK") {
                            Core.onWrongVersion()
                        }
                    }
                }
            }
            try {
                val intent = Intent(App.context, LoadDataService::class.java)
                intent.addCategory(TAG)
                App.context.startService(intent)
                isRunning = true
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        fun stop() {
            try {
                val intent = Intent(App.context, LoadDataService::class.java)
                App.context.stopService(intent)
                isRunning = false
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            if (!Settings.isInit()) Settings.readAll()

            if (!Settings.USE_DEMO_DB) loadData()
            // A delay of zero or less is replaced with 30 and saved, which gives a 30 × 1000 =
            // 30000 ms cycle.
            if (Settings.DELAY_NETWORK_LOAD_DATA <= 0) {
                Settings.DELAY_NETWORK_LOAD_DATA = 30
                Settings.writeSettings()
            }
            val millis = Settings.DELAY_NETWORK_LOAD_DATA * 1000
            // Cancelling the old timer first keeps repeated start commands from running timers
            // side by side.
            countDownTimer?.cancel()
            countDownTimer = object : CountDownTimer(millis.toLong(), 1000) {
               override fun onFinish() {
                   // A busy load skips only this cycle; the timer is restarted either way and
                   // tries again after the next delay.
                   if (!Settings.USE_DEMO_DB) if(!isThreadBusy) loadData()
                   countDownTimer?.start()
                }

                override fun onTick(millisUntilFinished: Long) {}
            }.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // мы хотим, чтобы сервис продолжал работу после закрытия приложения
        return START_STICKY
    }

    /**
     * The busy flag is set inside the coroutine, so a direct call, like the one in onStartCommand,
     * can overlap a load that is already running.
     */
    fun loadData() {
        launch {
            try {
                isThreadBusy = true
                interactor.loadData(onProgress)
                onProgress?.invoke(null)
                isThreadBusy = false
            } catch (e: Exception) {
                e.printStackTrace()
                onProgress?.invoke(e.message ?: "")
                isThreadBusy = false
            }
        }
    }


    override fun onBind(intent: Intent?): IBinder = binder
    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
        countDownTimer = null
        coroutineContext.cancel()
    }

    /**
     * Android's immutable flag is added on M and later; the alarm uses elapsed realtime without
     * waking the device.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        try {
            this.countDownTimer?.cancel()
            this.countDownTimer = null

            val intentService = Intent(Core.context, this::class.java)
            intentService.setPackage(packageName)

            val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_ONE_SHOT
            }
            val restartServicePendingIntent = PendingIntent.getService(
                Core.context,
                1,
                intentService,
                flags
            )

            val alarmService =
                Core.context.getSystemService(ALARM_SERVICE) as AlarmManager
            alarmService.set(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 1000,
                restartServicePendingIntent
            )

            super.onTaskRemoved(rootIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
