/*
 * Runs as an Android foreground service that registers one listener for network and GPS location
 * updates, shows a persistent notification that opens the login screen, and returns the most
 * accurate last known fix. Callers use init or restart to decide whether it should run.
 * checkNeedStart counts the last user's taken but not unloaded deliveries and all orders on the IO
 * dispatcher, and init then calls start or stop on the main dispatcher. The companion flag
 * doNothing carries checkNeedStart's "leave it as it is" result back to init.
 */
package com.galnodex.datamobile.trade.common.services

import android.Manifest
import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.IBinder
import android.support.v4.app.ActivityCompat
import android.support.v4.app.NotificationCompat

import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnGPSProviderListener
import com.galnodex.datamobile.trade.forms.common.LoginActivity

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TrackService : Service(), CoroutineScope {


    /**
     * The main dispatcher makes init's start/stop calls run on the main thread. SupervisorJob
     * keeps one failed child from cancelling the others.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()


    private var locationManager =
        Core.context.getSystemService(LOCATION_SERVICE) as LocationManager
    private var secondLocationManager =
        Core.context.getSystemService(LOCATION_SERVICE) as LocationManager
    /**
     * The same instance is passed to both registrations, so removeUpdates with it in onDestroy
     * detaches both.
     */
    private val locationListener: LocationListener = GpsLocationListener(LocationManager.NETWORK_PROVIDER)

    var onGPSProviderListener: OnGPSProviderListener? = null

    override fun onCreate() {
        super.onCreate()
        // With neither fine nor coarse permission granted, no updates are registered.
        // onStartCommand still posts the foreground notification.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        try {
            // The interval is DELAY_LOCATION_CHECK seconds in milliseconds, so 30 becomes 30000
            // ms. A distance of 0 means movement never filters updates. Exceptions are swallowed
            // so the GPS registration below still runs when this provider fails.
            locationManager.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER,
                Settings.DELAY_LOCATION_CHECK * 1000L,
                0.toFloat(),
                locationListener
            )
        } catch (e: Exception) {
        }

        try {
            secondLocationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                Settings.DELAY_LOCATION_CHECK * 1000L,
                0.toFloat(),
                locationListener
            )
        } catch (e: Exception) {
        }
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {
        // On O and later, the channel must exist before a notification that names CHANNEL_ID is
        // shown.
        createNotificationChannel()

        //TODO S_ Отредактировать на пусковые активити
        val myIntent = Intent(this, LoginActivity::class.java)
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Request code 0 is used. FLAG_IMMUTABLE is passed from M on, and no flags below M.
        val pendingIntent = PendingIntent.getActivity(this, 0,
            myIntent, if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
        )

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notification = Notification.Builder(this, CHANNEL_ID)
                .setContentIntent(pendingIntent)
                .setContentTitle(Utils.getResourcesString(R.string.push_notification_gps_content_title))
                .setContentText(Utils.getResourcesString(R.string.push_notification_gps_content_text))
                .setSmallIcon(R.mipmap.ic_launcher_delivery)
                .build()
            // startForeground must follow startForegroundService within the system's time limit.
            // Both branches use id 1, so a repeated start replaces the same notification.
            startForeground(1, notification)
        } else {
            val notification = NotificationCompat.Builder(this)
                .setContentTitle(Utils.getResourcesString(R.string.push_notification_gps_content_title))
                .setContentText(Utils.getResourcesString(R.string.push_notification_gps_content_text))
                .setSmallIcon(R.mipmap.ic_launcher_delivery)
                .setContentIntent(pendingIntent)
                .build()

            startForeground(1, notification)
        }

        // START_STICKY lets the system recreate the service after it is killed, possibly with a
        // null intent, which this method ignores.
        return START_STICKY
    }

    /** Property form of getLastLocation(), as some callers read it. */
    val lastLocation: Location? @JvmName("lastLocation") get() = getLastLocation()

    /**
     * Only enabled providers are checked. It returns null when none has a cached fix.
     */
    fun getLastLocation(): Location? {

        var currentLocation: Location? = null
        val providers = locationManager.getProviders(true)
        var bestLocation: Location? = null

        // Picks the most accurate of the last known locations across enabled providers
        for (provider in providers) {
            val l = locationManager.getLastKnownLocation(provider) ?: continue
            // A smaller accuracy value is a tighter radius. For example, gps at 12 m beats network
            // at 40 m. On a tie, the earlier provider is kept.
            if (bestLocation == null || l.accuracy < bestLocation.accuracy) {
                bestLocation = l
            }
        }

        if (bestLocation != null) {
            currentLocation = bestLocation
        }

        return currentLocation
    }

    override fun onDestroy() {
        locationManager.removeUpdates(locationListener)
        secondLocationManager.removeUpdates(locationListener)
        super.onDestroy()
    }

    /**
     * Binding is not supported; the service is controlled through start and stop.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_LOW shows the notification without sound. Creating a channel with an
            // existing ID again does not add a second channel.
            val serviceChannel = NotificationChannel(
                CHANNEL_ID,
                "Foreground Service Channel",
                NotificationManager.IMPORTANCE_LOW
            )
            serviceChannel.setShowBadge(false)

            val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(serviceChannel)
        }
    }

    /**
     * The intent targets this class via App.context but is sent through the given context, with
     * TAG added as a category.
     */
    fun start(context: Context) {
        val intent = Intent(
            App.context,
            TrackService::class.java
        )
        intent.addCategory(TAG)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent)
        } else {
            context.startService(intent)
        }
    }


    /**
     * Failures are printed and otherwise ignored, so callers cannot tell whether the stop
     * succeeded.
     */
    fun stop() {
        try {
            val intent = Intent(
                App.context,
                TrackService::class.java
            )
            App.context.stopService(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The stop happens at once, but the restart decision in init runs later in a coroutine, so
     * this returns before the service is started again.
     */
    fun restart(context: Context) {
        if (checkServiceIsRunning()) {
            stop()
        }

        init(context)
    }

    fun init(context: Context) {
        // doNothing is read right after checkNeedStart sets it, inside the same coroutine.
        launch {
            val needStart = checkNeedStart()
            if (doNothing) return@launch

            if (needStart) {
                start(context)
            } else {
                stop()
            }
        }
    }

    private suspend fun checkNeedStart() : Boolean {

        // Resets the flag so a true left by an earlier call does not suppress this one.
        doNothing = false

        return withContext(Dispatchers.IO) {

            try {
                if (Settings.LAST_USER == null) return@withContext false

                // Counts only the last user's deliveries that are taken and not yet unloaded. The
                // Orders count below has no filter.
                val numDeliveries = SQLQuery.getCountRowsInTable(SQLiteDB.TABLE_Deliveries,
                    "WHERE User_ServerID = ${Settings.LAST_USER!!.serverID} " +
                            "AND IsTaken = 1 " +
                            "AND IsUnloaded = 0"
                )
                val numOrders = SQLQuery.getCountRowsInTable(SQLiteDB.TABLE_Orders, null)

                // Service already tracking and there is still work: leave it running
                if (checkServiceIsRunning() && (numDeliveries > 0 || numOrders > 0)) {

                    doNothing = true
                    return@withContext false
                }

                // For example, with USE_GPS_TRACKER true, a delay of 30, 0 deliveries and 2
                // orders, the result is true and init starts the service. With a delay of 0, the
                // result is false and init stops it.
                return@withContext Settings.USE_GPS_TRACKER && Settings.DELAY_LOCATION_CHECK > 0
                        && (( numDeliveries > 0) || (numOrders > 0))
            } catch (e: Exception) {
                e.printStackTrace()
                // On a query failure the service is left as it is rather than stopped.
                doNothing = true
                return@withContext false
            }
        }
    }

    /**
     * Matches running services by this class's name. Any error is treated as not running.
     */
    private fun checkServiceIsRunning() : Boolean {
        try {
            val manager: ActivityManager =
                Core.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            @Suppress("DEPRECATION")
            for (service in manager.getRunningServices(Int.MAX_VALUE)) {
                if (TrackService::class.java.name == service.service.className) {
                    return true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

        return false
    }

    companion object {

        var TAG = "DMTradeForegroundService"
        /**
         * Kept in the companion so every instance shares one flag between checkNeedStart and init.
         */
        var doNothing = false
        const val CHANNEL_ID = "ForegroundServiceChannel"
    }
}
