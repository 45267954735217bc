/*
 * Uploads GPS points kept in the local database to the server and deletes them locally once the
 * server confirms them. Each of the three methods reads a list from GPSStackLocalRepo. It sends
 * the list through GPSStackRestRepo when Settings.SERVICE_TYPE equals "REST", and through
 * GPSStackNetworkRepo otherwise. It deletes the sent points only when the reply is true. A
 * connection error ends the call quietly, a web service error is written to ErrorLog first, and in
 * both cases nothing is deleted, so the points stay for a later call.
 */
package com.galnodex.datamobile.trade.interactors.sync

import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.objects.ErrorLog
import com.galnodex.datamobile.trade.common.objects.SOAPResult
import com.galnodex.datamobile.trade.common.web_service.response.RestState
import com.galnodex.datamobile.trade.repositories.local.GPSStackLocalRepo
import com.galnodex.datamobile.trade.repositories.network.GPSStackNetworkRepo
import com.galnodex.datamobile.trade.repositories.rest.GPSStackRestRepo

class GPSStackSyncInteractor {

    private val localRepo: GPSStackLocalRepo = GPSStackLocalRepo()
    private val networkRepo: GPSStackNetworkRepo = GPSStackNetworkRepo()
    private val restRepo: GPSStackRestRepo = GPSStackRestRepo()

    /**
     * Registration of all accumulated GPS coordinates on Server.
     */
    suspend fun syncGPSStack() {
        try {
            // General points go in batches of up to 1000 over at most five rounds, so one call
            // uploads at most 5000 points and anything left waits for the next call.
            val maxRepeatCount: Int = 5
            var repeatCount: Int = 0

            while (repeatCount < maxRepeatCount) {
                repeatCount++

                val listGPS = localRepo.getListGPS(1000)

                // A null or empty batch means nothing remains to send, so the loop ends early.
                if (listGPS == null || listGPS.size == 0) break

                var isSet: Boolean? = null
                if (Settings.SERVICE_TYPE == "REST") {
                    val response = restRepo.addGPSStacks(listGPS)
                    // On a connection error the call returns without logging, leaving this batch
                    // and any later ones in the local database.
                    if (response.restState == RestState.ERROR_CONNECTION) return
                    if (response.restState == RestState.ERROR_WS) {
                        val errorLog = ErrorLog(response.errorMessage)
                        errorLog.write()
                        return
                    }
                    // The body may be null; only an explicit true leads to deletion below.
                    isSet = response.responseBody
                } else {
                    val soapResponse = networkRepo.AddGPSStacks(listGPS)

                    if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) return
                    if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {
                        val errorLog = ErrorLog(soapResponse.soapResult.errorMessage)
                        errorLog.write()
                        return
                    }
                    isSet = soapResponse.result
                }

                // A false or null reply keeps the batch locally, and the loop goes on to its next
                // round.
                if (isSet == true) {
                    // Deleting GPS coordinates from local DB
                    for (gps in listGPS) {
                        localRepo.deleteGPS(gps)
                    }
                }
            }

        } catch (e: Exception) {
            // Any exception from the repositories or from logging is printed and swallowed, so
            // callers never see a failure; points not yet deleted stay stored.
            e.printStackTrace()
        }
    }

    /**
     * Registration of all accumulated GPS Delivery coordinates on Server.
     */
    suspend fun syncGPSDeliveryStack() {
        try {
            // Delivery points are read as one list with no batch size and sent in a single
            // request.
            val listGPS = localRepo.getListGPSDelivery()

            if (listGPS == null || listGPS.size == 0) return

            var isSet: Boolean? = null
            // The test is written the other way round from syncGPSStack but picks the same
            // transport: REST only when SERVICE_TYPE is exactly "REST".
            if (Settings.SERVICE_TYPE != "REST") {
                val soapResponse = networkRepo.AddGPSDeliveryStack(listGPS)
                if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) return
                if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {
                    val errorLog = ErrorLog(soapResponse.soapResult.errorMessage)
                    errorLog.write()
                    return
                }
                isSet = soapResponse.result
            } else {
                val restResponse = restRepo.addGPSDeliveryStack(listGPS)
                if (restResponse.restState == RestState.ERROR_CONNECTION) return
                if (restResponse.restState == RestState.ERROR_WS) {
                    val errorLog = ErrorLog(restResponse.errorMessage)
                    errorLog.write()
                    return
                }
                isSet = restResponse.responseBody
            }

            if (isSet == true) {
                // Deleting GPS coordinates from local DB
                for (gps in listGPS) {
                    // Points are deleted one by one, so an exception partway leaves the rest
                    // stored, and they would be sent again on the next call.
                    localRepo.deleteDeliveryGPS(gps)
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Registration of all accumulated GPS Seller coordinates on Server.
     */
    suspend fun syncGPSSellerStack() {
        try {
            // Seller points come from their own query and follow the same single-request flow as
            // delivery points.
            val listGPS = localRepo.getListGPSSellerForSync()

            if (listGPS == null || listGPS.size == 0) return

            var isSet: Boolean? = null
            if (Settings.SERVICE_TYPE != "REST") {
                val soapResponse = networkRepo.AddGPSSellerStack(listGPS)
                if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) return
                if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {
                    val errorLog = ErrorLog(soapResponse.soapResult.errorMessage)
                    errorLog.write()
                    return
                }
                isSet = soapResponse.result
            } else {
                val restResponse = restRepo.addGPSSellerStack(listGPS)
                if (restResponse.restState == RestState.ERROR_CONNECTION) return
                if (restResponse.restState == RestState.ERROR_WS) {
                    val errorLog = ErrorLog(restResponse.errorMessage)
                    errorLog.write()
                    return
                }
                isSet = restResponse.responseBody
            }

            if (isSet == true) {
                // Deleting GPS coordinates from local DB
                for (gps in listGPS) {
                    localRepo.deleteSellerGPS(gps)
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
