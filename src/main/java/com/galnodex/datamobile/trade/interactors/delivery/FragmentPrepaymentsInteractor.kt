/*
 * Handles courier prepayments: reading and storing them locally, and sending new ones to the
 * server. Settings.SERVICE_TYPE picks the transport for each call. The exact string "REST" selects
 * the REST repositories, and any other value selects the SOAP ones. REST calls run on
 * Dispatchers.IO. SOAP failures are shown to the user through Utils.showError and reported as
 * false.
 */
package com.galnodex.datamobile.trade.interactors.delivery

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.DeliveryPrepayment
import com.galnodex.datamobile.trade.common.objects.SOAPResult
import com.galnodex.datamobile.trade.repositories.local.DeliveryPrepaymentLocalRepo
import com.galnodex.datamobile.trade.repositories.network.DeliveryDeviceSoapRepo
import com.galnodex.datamobile.trade.repositories.network.DeliveryPrepaymentNetworkRepo
import com.galnodex.datamobile.trade.repositories.rest.delivery.DeliveryDeviceRestRepo
import com.galnodex.datamobile.trade.repositories.rest.delivery.DeliveryPrepaymentRestRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FragmentPrepaymentsInteractor {

    private val deliveryPrepaymentLocalRepo = DeliveryPrepaymentLocalRepo()
    private val deliveryPrepaymentNetworkRepo = DeliveryPrepaymentNetworkRepo()
    private val deliveryPrepaymentRestRepo = DeliveryPrepaymentRestRepo()
    private val deliveryDeviceRestRepo = DeliveryDeviceRestRepo()
    private val deliveryDeviceSoapRepo = DeliveryDeviceSoapRepo()


    fun getDeliveryPrepaymentListForCurrentUser(userID: Int): ArrayList<DeliveryPrepayment> {
        return deliveryPrepaymentLocalRepo.getListForCurrentUser(userID)
    }

    fun insertInDBDeliveryPrepayment(deliveryPrepayment: DeliveryPrepayment): Boolean {
        return this.deliveryPrepaymentLocalRepo.insertInDB(deliveryPrepayment)
    }

    /**
     * Returns null only on the REST path, when the response has no body. The SOAP path always
     * returns true or false.
     */
    suspend fun addDeliveryPrepayment(userID: Int, value: Double): Boolean? {

        if (Settings.SERVICE_TYPE == "REST") {

            val result =
                withContext(Dispatchers.IO) {
                    return@withContext deliveryPrepaymentRestRepo.addDeliveryPrepayment(
                        userID,
                        value
                    )
                }

            return result.responseBody

        } else {

            // This SOAP call is not wrapped in withContext, so it runs on the caller's dispatcher.
            val result = deliveryPrepaymentNetworkRepo.addDeliveryPrepayment(userID, value)

            // A connection failure and a web-service failure each show their own message and
            // return false. Only after both checks does the server's own result decide the value.
            if (result.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) {
                Utils.showError(
                    Utils.getResourcesString(R.string.res_error_need_network),
                    result.soapResult.errorMessage
                )
                return false
            } else if (result.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {
                Utils.showError(
                    Utils.getResourcesString(R.string.res_web_service_error),
                    result.soapResult.errorMessage
                )
                return false
            } else if (!result.result) {
                return false
            }

            return true
        }
    }

    /**
     * The whole check, including the choice of transport, runs on Dispatchers.IO. The GUIDState
     * comes back from whichever repository was chosen.
     */
    suspend fun checkDeliveryDevice(): DMEnums.GUIDState =
        withContext(Dispatchers.IO) {
            if (Settings.SERVICE_TYPE != "REST")
                deliveryDeviceSoapRepo.checkDeliveryDevice()
            else
                deliveryDeviceRestRepo.checkDeliveryDevice()
        }
}
