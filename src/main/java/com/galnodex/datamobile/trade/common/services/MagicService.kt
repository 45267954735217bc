/*
 * Runs a started, sticky background service that checks with the server on a repeating 10-minute
 * timer and records the result in Settings. onStartCommand runs one check at once and then starts
 * a CountDownTimer whose onFinish checks again and restarts the same timer. threadIsBusy stops
 * checks from overlapping. Each check adds to Settings.MAGIC_QTY_TRY and sets leaveTheForce once
 * too many attempts or too many minutes since Settings.MAGIC_DATE have passed; that flag goes to
 * the interactor and decides whether MAGIC_NEED_WS is set. The companion starts and stops the
 * service through App.context, and onTaskRemoved schedules a restart one second later.
 */
package com.galnodex.datamobile.trade.common.services

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.CountDownTimer
import android.os.IBinder
import android.os.SystemClock

import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.interactors.common.MagicInteractor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class MagicService: Service(), CoroutineScope {
    /**
     * The Main dispatcher runs each check coroutine on the main thread, the same thread as the
     * timer callbacks, so threadIsBusy is read and written on one thread.
     */
    override val coroutineContext = Dispatchers.Main + SupervisorJob()

    private val interactor = MagicInteractor()

    internal var countDownTimer: CountDownTimer? = null
    /**
     * Set to true when startCheck launches a check and back to false when that coroutine finishes.
     * A timer tick that arrives in between starts nothing.
     */
    internal var threadIsBusy = false

    companion object {
        /**
         * Added as a category to the start Intent. The stop Intent has no category, but it still
         * reaches the service because the explicit class names the component.
         */
        const val TAG = "DMTradeMagicService"
        /**
         * Passed to interactor.startCheckServer on every check, together with
         * RECHECK_MAX_ATTEMPTS.
         */
        const val RECHECK_DELAY = 5_000L
        const val RECHECK_MAX_ATTEMPTS = 3
        const val CHECK_TIMER_PERIOD = 600_000L // 10 минут
        /**
         * Compared with Settings.MAGIC_QTY_TRY after it is incremented: on the 10th unsuccessful
         * check in a row, leaveTheForce becomes true.
         */
        const val CHECK_MAX_ATTEMPTS = 10
        /**
         * Minutes. Example: 116 minutes since MAGIC_DATE gives 116 > 115, so leaveTheForce is true
         * whatever the attempt count.
         */
        const val CHECK_MAX_DELAY_MIN = 115 // 1 час 55 минут

        // Перезагрузить службу
        fun restart() {
            // Stopping and then starting makes onStartCommand run again, which performs a fresh
            // check and builds a new timer.
            stop()
            start()
        }

        // Init magic service
        fun init() {
            start()
        }

        // Запустить службу
        fun start() {
            // Exceptions from startService are only printed. On newer Android versions, for
            // example, starting a service while the app is in the background can be refused.
            try {
                val intent = Intent(App.context, MagicService::class.java).apply {
                    addCategory(TAG)
                }
                App.context.startService(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Остановить службу
        fun stop() {
            try {
                App.context.stopService(Intent(App.context, MagicService::class.java))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            // Checks immediately instead of waiting out the first 10 minutes.
            startCheck()
            // Создаем пустой таймер
            countDownTimer = object : CountDownTimer(CHECK_TIMER_PERIOD, 1000) {
                override fun onTick(millisUntilFinished: Long) {}

                override fun onFinish() {
                    // Бесконечный таймер, после каждой итерации заного запускаем
                    startCheck()
                    // Restarting the same timer from onFinish makes it repeat every 600,000 ms.
                    // The loop ends once countDownTimer is set to null, because this safe call
                    // then does nothing.
                    countDownTimer?.start()
                }
            }
            // Сразу включаем его
            countDownTimer?.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // START_STICKY asks the system to recreate the service after it is killed and to call
        // onStartCommand again with a null intent.
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling and clearing the timer ends the loop, because onFinish would otherwise start
        // it again.
        countDownTimer?.cancel()
        countDownTimer = null
    }

    /**
     * Runs when the user removes the app's task. The timer is dropped, and an alarm starts this
     * service again one second later.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        try {
            countDownTimer?.cancel()
            countDownTimer = null
            val intent = Intent(Core.context, javaClass).apply {
                setPackage(packageName)
            }
            // FLAG_IMMUTABLE only exists from API 23. FLAG_ONE_SHOT lets the PendingIntent be used
            // once.
            val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                (PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
            else PendingIntent.FLAG_ONE_SHOT
            val restartServicePendingIntent = PendingIntent.getService(Core.context, 1, intent, flag)
            val alarmService =
                Core.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // ELAPSED_REALTIME measures time since boot and does not wake the device, so the
            // restart can be delayed while the device sleeps.
            alarmService[AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000] =
                restartServicePendingIntent

            super.onTaskRemoved(rootIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Проверка на сервере
    fun startCheck() {
        // Returns at once while a check is still running, so timer ticks never queue a second
        // check.
        if (!this@MagicService.threadIsBusy) {
            threadIsBusy = true

            launch {
                // Проверяем, сколько прошло времени с последней успешной проверки
                val diffMin = Utils.getDifferentMinutes(Settings.MAGIC_DATE, Utils.getCurrentDateTime())
                var leaveTheForce: Boolean // Попытки исчерпаны или время истекло
                // Incremented before the limit test. Example: 9 becomes 10, and 10 >=
                // CHECK_MAX_ATTEMPTS sets leaveTheForce.
                Settings.MAGIC_QTY_TRY++
                leaveTheForce = Settings.MAGIC_QTY_TRY >= CHECK_MAX_ATTEMPTS || diffMin > CHECK_MAX_DELAY_MIN
                var needUpdate = interactor.startCheckServer(
                    RECHECK_MAX_ATTEMPTS,
                    RECHECK_DELAY,
                    leaveTheForce)
                // On success the attempt counter and MAGIC_DATE are reset, so the limits count
                // again from this moment.
                if (needUpdate) {
                    Settings.MAGIC_NEED_WS = false
                    Settings.MAGIC_QTY_TRY = 0
                    Settings.MAGIC_DATE = Utils.getCurrentDateTime()
                    Settings.writeMagicServiceSettings()
                } else if (leaveTheForce) {
                    Settings.MAGIC_NEED_WS = true
                    // Либо сейчас проверили и нет, либо не смогли проверить
                   Settings.writeMagicServiceSettings()
                }
                // Only after this line can the next timer tick start a check.
                threadIsBusy = false
            }
        }
    }

    /**
     * Returning null means the service can only be started, never bound.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
