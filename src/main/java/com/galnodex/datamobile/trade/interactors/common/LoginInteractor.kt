/*
 * Supports the login screen. It lists module users and finds a user by barcode in the local user
 * repository, checks the delivery and seller device state, probes the server, and refreshes device
 * settings from it. Device checks use the REST repositories when Settings.SERVICE_TYPE is exactly
 * "REST" and the static SOAP helpers for any other value.
 */
package com.galnodex.datamobile.trade.interactors.common

import com.galnodex.datamobile.trade.common.SOAP
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.exception.Failure
import com.galnodex.datamobile.trade.common.functional.Either
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.User
import com.galnodex.datamobile.trade.interactors.GetSettingsFromServerUseCase
import com.galnodex.datamobile.trade.repositories.local.UserLocalRepo
import com.galnodex.datamobile.trade.repositories.rest.delivery.DeliveryDeviceRestRepo
import com.galnodex.datamobile.trade.repositories.rest.order.SellerDeviceRestRepo

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class LoginInteractor : CoroutineScope {

    /**
     * Coroutines launched here run on the IO dispatcher, and the SupervisorJob keeps one failing
     * child from cancelling the rest.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.IO + SupervisorJob()

    private val userLocalRepo = UserLocalRepo()
    private val deliveryRestRepo = DeliveryDeviceRestRepo()
    private val sellerRestRepo = SellerDeviceRestRepo()

    private val magicInteractor = MagicInteractor()

    private val getDeviceSettingsFromServerUseCase = GetSettingsFromServerUseCase()

    fun getModuleUsers(): List<User> = userLocalRepo.getModuleUsers()

    /**
     * Null when no user has this barcode.
     */
    fun getUserByBC(barcode: String): User? = userLocalRepo.getUserByBC(barcode)

    /**
     * Adds no withContext of its own, so the chosen call runs in the caller's coroutine context.
     */
    suspend fun checkDeliveryDevice(): DMEnums.GUIDState = if (Settings.SERVICE_TYPE == "REST")
        deliveryRestRepo.checkDeliveryDevice()
    else
        SOAP.CheckDeliveryDevice()

    suspend fun checkSellerDevice(): DMEnums.GUIDState = if (Settings.SERVICE_TYPE == "REST")
        sellerRestRepo.checkSellerDevice()
    else
        SOAP.CheckSellerDevice()

    suspend fun isServerAvailable(): Boolean = magicInteractor.checkServer()

    /**
     * Passes null as the use case parameter. The result is either a Failure or the Boolean from
     * the use case.
     */
    suspend fun updateSettingsFromServer(): Either<Failure, Boolean> =
            getDeviceSettingsFromServerUseCase.run(null)
}
