/*
 * Stores each GPS record it receives in the local GPS stack, handing it unchanged to a single
 * local repository.
 */
package com.galnodex.datamobile.trade.interactors.common

import com.galnodex.datamobile.trade.common.objects.GPSStack
import com.galnodex.datamobile.trade.repositories.local.GPSStackLocalRepo

class TrackServiceInteractor {
    private val gpsStackLocalRepo = GPSStackLocalRepo()

    /**
     * Вставляем запись текущего gps
     */
    fun insertGPS(gpsStack: GPSStack) {
        gpsStackLocalRepo.insertGPS(gpsStack)
    }
}
