/*
 * Sends the app's web service calls and turns each Retrofit deferred response into a RestResponse
 * through a new RestHelper, sending the device ID from Core where a call needs it. The device
 * database upload exports the database, splits the file on disk into numbered part files, and then
 * sends the parts one by one. Each part carries its index and the total count. The upload stops at
 * the first part that fails.
 */
package com.galnodex.datamobile.trade.common.web_service

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.objects.DbPartUploadWrapper
import com.galnodex.datamobile.trade.common.web_service.helpers.RestHelper
import com.galnodex.datamobile.trade.common.web_service.requests.CommonRequestBody
import com.galnodex.datamobile.trade.common.web_service.requests.GetVersionBody
import com.galnodex.datamobile.trade.common.web_service.requests.UploadDeviceDatabase
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.CheckDeliveryDevice
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.CheckDeliverySellerDevice
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.CheckSellerDevice
import com.galnodex.datamobile.trade.common.web_service.response.RestResponse

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.ResponseBody

import retrofit2.Response

object RestUtilsWrapper {
    @JvmStatic
    suspend fun <T> sendRequest(deferred: Deferred<Response<T>>): RestResponse<T> {
        return RestHelper<T>().sendRequest(deferred)
    }

    @JvmStatic
    suspend fun <T> sendRequestWithoutCheck(deferred: Deferred<Response<T>>): RestResponse<T> {
        return RestHelper<T>().sendRequestWithoutCheck(deferred)
    }

    /**
     * T only sets the type of the RestHelper that is built here. The raw body comes back nullable,
     * with no RestResponse around it.
     */
    @JvmStatic
    suspend fun <T> sendRequestBody(deferred: Deferred<ResponseBody>): ResponseBody? {
        return RestHelper<T>().sendRequestBody(deferred)
    }

    @JvmStatic
    suspend fun isServerAvailable(): RestResponse<Boolean> {
        return RestHelper<Boolean>().sendRequest(
            Webservice.retrofitApi.checkConnectionAsync(
                CommonRequestBody(
                    Core.deviceID
                )
            )
        )
    }



    @JvmStatic
    suspend fun checkSellerDevice(): RestResponse<CheckDeliverySellerDevice>{
        val sellerDevice = CheckSellerDevice(Core.deviceID)
        val deferredResponse = Webservice.retrofitApi.checkSellerDevice(sellerDevice)
        return RestHelper<CheckDeliverySellerDevice>().sendRequest(deferredResponse)
    }

    @JvmStatic
    suspend fun checkDeliveryDevice(): RestResponse<CheckDeliverySellerDevice>{
        val deliveryDevice = CheckDeliveryDevice(Core.deviceID)
        val deferredResponse = Webservice.retrofitApi.checkDeliveryDevice(deliveryDevice)
        return RestHelper<CheckDeliverySellerDevice>().sendRequest(deferredResponse)
    }

    @JvmStatic
    suspend fun getVersion(): RestResponse<CheckDeliverySellerDevice>{
        val body = GetVersionBody("3.0")
        val deferredResponse = Webservice.retrofitApi.getVersion(body)
        // This call goes through sendRequestWithoutCheck, while the other device checks here use
        // sendRequest.
        return RestHelper<CheckDeliverySellerDevice>().sendRequestWithoutCheck(deferredResponse)
    }

    /**
     * The result is true only if every part uploaded. A failed split, a zero part count or any
     * failed part gives false.
     */
    suspend fun uploadDeviceDatabase(): RestResponse<Boolean> {

        val response = RestResponse<Boolean>()
        val mainFileName: String = Core.FOLDER_DM_DATABASE + "/dmtrade.db"
        var isSuccess = false
        // The export is called first, and split then reads mainFileName from disk.
        SQLiteDB.newExportDb()
        val split = split(mainFileName)
        if (!split) {
            response.responseBody = false
            return response
        }
        // The part count comes from SQLiteDB, not from the result of split.
        val numberParts: Int = SQLiteDB.getNumberParts(mainFileName)

        for (i in 1..numberParts) {

            val dbData: String = SQLiteDB.getDbPart(mainFileName, i)
            val partFileName = "$mainFileName.$i"
            // Each part file is deleted as soon as its data is read, before the upload. After a
            // failure at part 2 of 3, the file ".3" stays on disk.
            File(partFileName).delete()
            val dbPart = DbPartUploadWrapper(i, numberParts)

            val requestBody = UploadDeviceDatabase(dbData, dbPart)
            // The network call runs on the IO dispatcher, and a null response body counts as a
            // failed part.
            isSuccess = withContext(Dispatchers.IO) {
                val deferredResponse = Webservice.retrofitApi.uploadDeviceDatabase(requestBody)
                val responseWrapper = RestUtilsWrapper.sendRequest(deferredResponse)
                responseWrapper.responseBody ?: false
            }

            if (!isSuccess) {
                break
            }

            if (i == numberParts) {
                break
            }

        }
        response.responseBody = isSuccess
        return response

    }


    suspend fun isNeedUploadDeviceDatabase(): RestResponse<Boolean> {
        val isNeedUploadDeviceDatabase =
            Webservice.retrofitApi.isNeedUploadDeviceDatabase(CommonRequestBody(Core.deviceID))
        return RestHelper<Boolean>().sendRequest(isNeedUploadDeviceDatabase)
    }

    // Splits the file into parts of SQLiteDB.chunkSize bytes named "<filename>.<n>", n starting at 1
    fun split(
        filename: String
    ): Boolean {
        try {
            val fs = BufferedInputStream(FileInputStream(filename))
            val fileSize = File(filename).length()
            var part = 1
            // This loop writes one file for each full chunk. For example, with a chunkSize of 4
            // and a file of 10 bytes, 10 / 4 = 2 full parts, ".1" and ".2", and part ends at 3.
            while (part <= fileSize / SQLiteDB.chunkSize) {
                val partStream = BufferedOutputStream(FileOutputStream(
                    filename + "."
                            + part))

                val maxReadBufferSize: Long = SQLiteDB.chunkSize
                // The file is copied byte by byte, exactly chunkSize reads per part.
                for (i in 0 until maxReadBufferSize) {
                    val nextByte = fs.read()
                    partStream.write(nextByte)
                }
                partStream.close()
                part++
            }
            // This block writes the remainder. For 10 bytes, 10 != 4 * 2, so the last 2 bytes go
            // to ".3". A file of 8 bytes gets no extra part, and an empty file gets no parts at
            // all.
            if (fileSize != SQLiteDB.chunkSize * (part - 1)) {
                val partStream = BufferedOutputStream(FileOutputStream(
                    filename + "." + part))

                while (true) {
                    val nextByte = fs.read()
                    if (nextByte == -1) break
                    partStream.write(nextByte)
                }
                partStream.close()
            }
            fs.close()

        } catch (e: Exception) {
            return false
        }
        return true
    }

}
