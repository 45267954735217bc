/*
 * Runs a sticky background service that every 30 seconds asks StackDocsLoadRestInteractor how many
 * documents are in the stack. It posts a push notification when a positive count differs from the
 * last count stored in Settings.STACK_SERVICE_LAST_QTY_DOCS. onStartCommand loads the settings if
 * they are not loaded, runs a first check unless the demo database is in use, and then starts a
 * CountDownTimer that restarts itself. threadIsBusy skips ticks while a check is still running.
 * onDestroy stops the timer and cancels the coroutine scope, and onTaskRemoved schedules a restart
 * one second later.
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
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.interactors.load.REST.StackDocsLoadRestInteractor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

open class StackDocsListenerService : Service(), CoroutineScope {
    override val coroutineContext = Dispatchers.Main + SupervisorJob()
    val interactor = StackDocsLoadRestInteractor()
    /**
     * Set to true just before a check is launched and to false on each return path of that
     * coroutine. Only the timer's onFinish looks at it; the first call from onStartCommand does
     * not.
     */
    var threadIsBusy = false

    // Таймер, перезапускаемый, опрос стека документов
    var cdt: CountDownTimer? = null

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Clearing cdt after cancelling makes the cdt?.start() call in onFinish do nothing, which ends
     * the loop.
     */
    fun stopTimer() {
        cdt?.cancel()
        cdt = null
    }

    override fun onDestroy() {
        stopTimer()
        // Cancels the scope's SupervisorJob, which also stops a check that is still running. After
        // this, launch starts nothing, so this service instance cannot be reused.
        cancel()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            // Settings must be loaded before USE_DEMO_DB and STACK_SERVICE_LAST_QTY_DOCS are read.
            if (!Settings.isInit())
                Settings.readAll()
            if (!Settings.USE_DEMO_DB)
                startCheckQtyInStackDocs()
            // создаем пустой таймер
            cdt?.cancel()
            cdt = object : CountDownTimer(TIMER_PERIOD, 1000) {
                override fun onTick(millisUntilFinished: Long) {}
                override fun onFinish() {
                    // Если проверка не идет, то запускаем
                    if (!Settings.USE_DEMO_DB && !threadIsBusy) {
                        startCheckQtyInStackDocs()
                    }
                    // Restarted whether or not a check ran, so polling goes on every TIMER_PERIOD.
                    cdt?.start()
                }
            }
            // сразу включаем его
            cdt?.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return START_STICKY
    }

    fun startCheckQtyInStackDocs() {
        // Set synchronously, before the coroutine is dispatched to the main thread, so a tick that
        // comes in the meantime already sees the check as busy.
        threadIsBusy = true
        launch {
            if (!interactor.isLocalUsersExist()) {// только когда есть локальные пользователи
                threadIsBusy = false
                return@launch
            }

            val qty = interactor.checkQtyDocsInStack()
            // A count of zero or less changes nothing. Example: the stored count is 3, the stack
            // drops to 0 and then returns to 3; neither step posts a notification.
            if (qty > 0) {
                if (qty != Settings.STACK_SERVICE_LAST_QTY_DOCS) {
                    Utils.showPushMessage(
                        Utils.getResourcesString(R.string.res_warning),
                        Utils.getResourcesString(R.string.res_notification_qty_in_stack_docs_changed)
                    )
                }
                Settings.STACK_SERVICE_LAST_QTY_DOCS = qty
                // Writes only when Settings is initialised, so an uninitialised state is not
                // persisted over stored values.
                if (Settings.isInit())
                    Settings.writeSettings()
            }
            threadIsBusy = false
        }
    }

    override fun onTaskRemoved(rootIntent: Intent) { // при закрытии задачи перезапускаем службу
        try {
            val restartService: Intent = Intent(Core.context, this.javaClass)
            stopTimer()
            restartService.setPackage(packageName)
            val restartServicePendingIntent: PendingIntent = PendingIntent.getService(
                Core.context,
                1,
                restartService,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) (PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE) else PendingIntent.FLAG_ONE_SHOT
            )
            val alarmService: AlarmManager =
                Core.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Starts the service again one second later on the elapsed-realtime clock. Any failure
            // while scheduling the restart is swallowed without output.
            alarmService[AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000] =
                restartServicePendingIntent
        } catch (e: Exception) {
        }

        // This is outside the try block, so it runs even when scheduling the restart fails.
        super.onTaskRemoved(rootIntent)
    }

    // ========================= Обслуживающие методы =========================
    companion object {

        /**
         * Used as the category on the start Intent.
         */
        val TAG = "StackDocsListenerService"
        /**
         * 30,000 ms, which is 30 seconds between polls.
         */
        const val TIMER_PERIOD = 30000L

        // Перезагрузить службу стека
        fun restart() {
            stop()
            start()
        }

        // Init stack service
        fun init() {
            start()
        }

        // Запустить службу стека
        fun start() {
            try {
                val intent = Intent(App.context, StackDocsListenerService::class.java).apply {
                    addCategory(TAG)
                }
                App.context.startService(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Остановить стека
        fun stop() {
            try {
                App.context.stopService(Intent(App.context, StackDocsListenerService::class.java))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
