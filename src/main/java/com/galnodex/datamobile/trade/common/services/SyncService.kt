/*
 * Runs a sticky background service that calls SyncInteractor.doServerSynchronization on a
 * java.util.Timer every Settings.DELAY_NETWORK_SYNC seconds. A client can also bind to it and get
 * the running instance through SyncBinder. The companion's init starts the service only when the
 * delay is positive and stops it otherwise. onStartCommand loads the settings if needed, replaces
 * a delay of zero or less with 30 and rebuilds the timer. The timer is cancelled on destroy, on
 * task removal (which also schedules a restart one second later) and in the stopService override.
 */
package com.galnodex.datamobile.trade.common.services

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.os.SystemClock

import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.interactors.sync.SyncInteractor

import java.util.Timer
import java.util.TimerTask

class SyncService : Service() {
    /**
     * A java.util.Timer runs its tasks on its own background thread, not the main thread.
     */
    private var timer: Timer? = null
    private val syncInteractor = SyncInteractor.instance
    private val binder = SyncBinder()

    companion object {
        var TAG = "DMTradeSyncService"

        // Перезагрузить службу синхронизации
        fun restart() {
            stop()
            start()
        }

        // Init sync service
        fun init() {
            if (Settings.DELAY_NETWORK_SYNC > 0)
                start()
            else stop()
        }

        // Запустить службу синхронизации
        fun start() {
            try {
                val intent = Intent(App.context, SyncService::class.java).apply {
                    addCategory(TAG)
                }
                App.context.startService(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Остановить службу синхронизации
        fun stop() {
            try {
                App.context.stopService(Intent(App.context, SyncService::class.java))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            if (!Settings.isInit())
                Settings.readAll()
            // Default
            if (Settings.DELAY_NETWORK_SYNC <= 0) {
                // The default is written back to Settings, so a later init sees a positive delay
                // and starts the service.
                Settings.DELAY_NETWORK_SYNC = 30
                Settings.writeSettings()
            }
            initTimer()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return START_STICKY
    }

    private fun initTimer() {
        // The old timer is cancelled first, so a repeated onStartCommand does not leave two timer
        // threads syncing.
        timer?.cancel()
        timer = Timer()
        // With a delay of 30, the first sync runs after 30,000 ms and then repeats every 30,000
        // ms. The schedule method measures each period from the actual start of the previous run,
        // so a slow sync pushes the next one back.
        timer?.schedule(object : TimerTask() {
            override fun run() {
                // Runs on the timer thread, so a long sync holds up the next run.
                syncInteractor.doServerSynchronization()
            }
        }, (Settings.DELAY_NETWORK_SYNC * 1000).toLong(), (Settings.DELAY_NETWORK_SYNC * 1000).toLong())
    }

    override fun stopService(name: Intent?): Boolean {
        if (timer != null) {
            timer?.cancel()
            timer = null
        }
        return super.stopService(name)
    }

    override fun onBind(intent: Intent?): IBinder? {
        // Returns SyncBinder, which gives a client in the same process direct access to this
        // instance.
        return binder
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        // Unlike onStartCommand, this method has no try block, so an exception while scheduling
        // the restart propagates out of it.
        if (timer != null) {
            timer?.cancel()
            timer = null
        }
        val restartService = Intent(Core.context, this.javaClass).apply {
            setPackage(packageName)
        }
        val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            (PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
        else PendingIntent.FLAG_ONE_SHOT
        val restartServicePendingIntent = PendingIntent.getService(Core.context, 1, restartService, flag)
        val alarmService = Core.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Restarts the service one second after the task is removed. The alarm uses the
        // elapsed-realtime clock and does not wake the device.
        alarmService[AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000] =
            restartServicePendingIntent
        super.onTaskRemoved(rootIntent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the timer so its thread does not keep syncing after the service is destroyed.
        if (timer != null) {
            timer?.cancel()
            timer = null
        }
    }

    inner class SyncBinder : Binder() {
        val service: SyncService
            get() = this@SyncService
    }
}
