package com.galnodex.datamobile.trade.interactors.common

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.SOAP
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.web_service.RestUtilsWrapper
import com.galnodex.datamobile.trade.repositories.rest.delivery.DeliveryDeviceRestRepo
import com.galnodex.datamobile.trade.repositories.rest.order.SellerDeviceRestRepo
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class MagicInteractor : CoroutineScope {

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the others launched in this
     * scope.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()
    private val deliveryRestRepo: DeliveryDeviceRestRepo = DeliveryDeviceRestRepo()
    private val sellerRestRepo: SellerDeviceRestRepo = SellerDeviceRestRepo()

    /**
     * Получаем пинганул ли сервер. Для демо режима всегда возвращает false
     */
    suspend fun checkServer(): Boolean {
        try {
            return if (!Settings.USE_DEMO_DB) {
                withContext(Dispatchers.IO) { checkServerAvailability() }
            } else {
                false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Включаем цикл пинганий для проверки.
     * Для демо режима всегда возвращает false
     * @param maxAttempt - максимальное кол-во попыток.
     * @param intervalMillis - интервал между попытками.
     * @param isModalMessage - флаг, отображать модальное меню или нет, в случае неуспеха.
     * @return false - если сделано кол-во попыток maxAttempt и сервер не пингонался.
     * @return true - если пингонулся.
     */
    suspend fun startCheckServer(
        maxAttempt: Int,
        intervalMillis: Long,
        isModalMessage: Boolean
    ): Boolean {
        try {
            if (Settings.USE_DEMO_DB) return false

            // With maxAttempt of zero or less no check runs and false is returned. Example: 3
            // attempts at 1000 ms spend 2000 ms in delays, since no delay follows the last
            // attempt.
            for (i in 1..maxAttempt) {
                val res = withContext(Dispatchers.IO) { checkServerAvailability() }
                if (res) return true
                else {
                    if (i < maxAttempt) delay(intervalMillis)
                }
            }
            // The modal prompt is raised only after every attempt has failed.
            if (isModalMessage) {
                Core.onNeedWS()
                return false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Проверяет доступность сервера и, если он доступен, проверяет устройства доставки и продавца
     */
    suspend fun checkServerAvailability(): Boolean {
        var isServerPinged = false
        try {
            // Settings are loaded before USE_DEMO_DB and SERVICE_TYPE are read below.
            if (!Settings.isInit()) Settings.readAll()
            if (Settings.USE_DEMO_DB) return false
            // Any service type other than exactly "REST" goes through SOAP.
            if (Settings.SERVICE_TYPE != "REST") {
                val soapResponse = SOAP.IsServerAviable()
                isServerPinged = soapResponse.result
            } else {
                val rest = RestUtilsWrapper.isServerAvailable()
                // A null response body counts as an unreachable server.
                isServerPinged = (rest.responseBody as Boolean?) ?: false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

        // Device checks run only after a successful ping.
        if (!isServerPinged) return false

        try {
            if (Settings.SERVICE_TYPE != "REST") {
                SOAP.CheckDeliveryDevice()
                SOAP.CheckSellerDevice()
            } else {
                deliveryRestRepo.checkDeliveryDevice()
                sellerRestRepo.checkSellerDevice()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return true
    }
}
