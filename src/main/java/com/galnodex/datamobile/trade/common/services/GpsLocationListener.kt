/*
 * Turns each location update into a GPS record and saves it through the track service interactor.
 * It does nothing in demo mode, and it skips fixes whose coordinates exactly match the track
 * service's last location. Settings are read on demand before the record is built. Any exception,
 * including one from a missing current user, is printed and dropped, so one bad fix does not stop
 * later updates.
 */
package com.galnodex.datamobile.trade.common.services

import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.GPSStack
import com.galnodex.datamobile.trade.interactors.common.TrackServiceInteractor

class GpsLocationListener(var manager: String = "") : LocationListener {
    val interactor = TrackServiceInteractor()


    override fun onLocationChanged(loc: Location) {
        try {
            if(Settings.USE_DEMO_DB) return
            //Убираем запись кординат если они совпадают с ранее записанными
            App.trackService.lastLocation?.let {
                if (loc.longitude == it.longitude
                    && loc.latitude == it.latitude) {
                    return
                }
            }

            // Settings are read first if they are not yet loaded, so a call that arrives before
            // the app has initialised still sees stored values.
            if(!Settings.isInit()) Settings.readAll()
            val stack = GPSStack.newInstanse(
                Utils.getCurrentDateTime(),
                loc.latitude,
                loc.longitude,
                Core.currentUser!!.serverID)
            interactor.insertGPS(stack)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onProviderDisabled(provider: String) {

    } // этот метод будет вызываться, когда пользователь выключит GPS-модуль

    override fun onProviderEnabled(provider: String) {

    } // этот метод будет вызываться, когда пользователь включит GPS-модуль

    @Deprecated("Deprecated")
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {

    }

}
