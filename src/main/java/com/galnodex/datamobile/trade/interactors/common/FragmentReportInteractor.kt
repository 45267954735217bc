/*
 * Gathers what the report screen needs: card and cash totals of payments and refunds per user from
 * the local repositories, lists of local delivery, refund, task and order IDs for the report,
 * deletes of local rows by server ID, and calls into the sync interactor. sendReport and the two
 * device checks pick a SOAP or REST repository by Settings.SERVICE_TYPE, and only the exact value
 * "REST" selects REST. For web service and connection errors, sendReport shows a message through
 * Utils.showError and returns false instead of passing the state on, so callers see only a
 * Boolean.
 */
package com.galnodex.datamobile.trade.interactors.common

import android.arch.lifecycle.MutableLiveData

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.Report
import com.galnodex.datamobile.trade.common.objects.SOAPResult
import com.galnodex.datamobile.trade.common.web_service.response.RestState
import com.galnodex.datamobile.trade.interactors.sync.SyncInteractor
import com.galnodex.datamobile.trade.repositories.local.DeliveryLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryPaymentLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryPrepaymentLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryRefundLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryRefundPaymentLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryTaskLocalRepo
import com.galnodex.datamobile.trade.repositories.local.OrderLocalRepo
import com.galnodex.datamobile.trade.repositories.local.OrderPaymentLocalRepo
import com.galnodex.datamobile.trade.repositories.local.OrderRefundLocalRepo
import com.galnodex.datamobile.trade.repositories.local.OrderRefundPaymentLocalRepo
import com.galnodex.datamobile.trade.repositories.local.ReportLocalRepo
import com.galnodex.datamobile.trade.repositories.network.DeliveryDeviceSoapRepo
import com.galnodex.datamobile.trade.repositories.network.ReportNetworkRepo
import com.galnodex.datamobile.trade.repositories.network.SellerDeviceSoapRepo
import com.galnodex.datamobile.trade.repositories.rest.ReportRestRepo
import com.galnodex.datamobile.trade.repositories.rest.delivery.DeliveryDeviceRestRepo
import com.galnodex.datamobile.trade.repositories.rest.order.SellerDeviceRestRepo

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext

class FragmentReportInteractor : CoroutineScope {

    /**
     * Coroutines launched in this scope run on the IO dispatcher, and the SupervisorJob keeps one
     * failing child from cancelling the others or the scope.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.IO + SupervisorJob()

    /**
     * The sync calls and the finished flag below all go to this one object, so setHasFinished and
     * getHasFinished write and read the same LiveData.
     */
    private val syncInteractor = SyncInteractor.getInstance()

    private val deliveryLocalRepo = DeliveryLocalRepo()
    private val deliveryRefundLocalRepo = DeliveryRefundLocalRepo()
    private val deliveryRefundPaymentLocalRepo = DeliveryRefundPaymentLocalRepo()
    private val deliveryTaskLocalRepo = DeliveryTaskLocalRepo()
    private val deliveryPrepaymentLocalRepo = DeliveryPrepaymentLocalRepo()
    private val deliveryPaymentLocalRepo = DeliveryPaymentLocalRepo()
    private val orderLocalRepo = OrderLocalRepo()
    private val orderPaymentLocalRepo = OrderPaymentLocalRepo()
    private val orderRefundPaymentLocalRepo = OrderRefundPaymentLocalRepo()
    private val orderRefundLocalRepo = OrderRefundLocalRepo()


    private val reportLocalRepo = ReportLocalRepo()

    /**
     * Paired with reportRestRepo; each sendReport call uses exactly one of the two, chosen by
     * Settings.SERVICE_TYPE.
     */
    private val reportNetworkRepo = ReportNetworkRepo()
    private val reportRestRepo = ReportRestRepo()

    /**
     * Each device check uses the REST repo when Settings.SERVICE_TYPE is "REST" and the SOAP repo
     * for any other value.
     */
    private val deliveryDeviceRestRepo = DeliveryDeviceRestRepo()
    private val deliveryDeviceSoapRepo = DeliveryDeviceSoapRepo()

    private val sellerDeviceRestRepo = SellerDeviceRestRepo()
    private val sellerDeviceSoapRepo = SellerDeviceSoapRepo()


    suspend fun doServerSynchronization() {
        syncInteractor.doServerSync()
    }

    /**
     * postValue may be called from any thread; observers get the value later on the main thread,
     * and if several values are posted before then, they get only the last one.
     */
    fun setHasFinished(value: Boolean) = syncInteractor.getHasFinished().postValue(value)

    fun getHasFinished(): MutableLiveData<Boolean> = syncInteractor.getHasFinished()

    fun deleteSyncForCurrentUser() {
        syncInteractor.deleteSyncForCurrentUser()
    }

    fun getSumPrepayments(userId: Int): Double = deliveryPrepaymentLocalRepo.getSumPrepayments(userId)

    fun getDeliveryPaymentSumOfCardPaymentsForReport(userId: Int): Double = deliveryPaymentLocalRepo.getSumOfCardPaymentsForReport(userId).toDouble()

    fun getDeliveryPaymentSumOfCashPaymentsForReport(userId: Int): Double = deliveryPaymentLocalRepo.getSumOfCashPaymentsForReport(userId).toDouble()

    fun getDeliveryRefundPaymentSumOfCardPaymentsForReport(userId: Int): Double = deliveryRefundPaymentLocalRepo.getSumOfCardPaymentsForReport(userId).toDouble()

    fun getDeliveryRefundPaymentSumOfCashPaymentsForReport(userId: Int): Double = deliveryRefundPaymentLocalRepo.getSumOfCashPaymentsForReport(userId).toDouble()

    fun getOrderPaymentSumOfCardPaymentsForReport(userId: Int): Double = orderPaymentLocalRepo.getSumOfCardPaymentsForReport(userId).toDouble()

    fun getOrderPaymentSumOfCashPaymentsForReport(userId: Int): Double = orderPaymentLocalRepo.getSumOfCashPaymentsForReport(userId).toDouble()

    fun getOrderRefundPaymentSumOfCardPaymentsForReport(userId: Int): Double = orderRefundPaymentLocalRepo.getSumOfCardPaymentsForReport(userId).toDouble()

    fun getOrderRefundPaymentSumOfCashPaymentsForReport(userId: Int): Double = orderRefundPaymentLocalRepo.getSumOfCashPaymentsForReport(userId).toDouble()

    fun orderRefundDeleteFromDBByServerID(orderRefundID: Int): Boolean =
            orderRefundLocalRepo.deleteFromDBByServerID(orderRefundID)

    /**
     * Each getDataForReport here returns a list of Ints read from the local database, and the
     * matching delete method removes one row by its server ID.
     */
    fun getOrderRefundDataForReport(): ArrayList<Int> = orderRefundLocalRepo.getDataForReport()

    fun getDeliveryDataForReport(): ArrayList<Int> = deliveryLocalRepo.getDataForReport()

    fun deleteDeliveryByServerId(serverId: Int) {
        deliveryLocalRepo.deleteFromDbByServerId(serverId)
    }

    fun getDeliveryRefundDataForReport(): ArrayList<Int> = deliveryRefundLocalRepo.getDataForReport()

    fun deleteDeliveryRefundByServerID(serverId: Int) {
        deliveryRefundLocalRepo.deleteFromDB_ByServerID(serverId)
    }

    fun getDeliveryTaskDataForReport(): ArrayList<Int> = deliveryTaskLocalRepo.getDataForReport()

    fun deleteDeliveryTaskByServerId(serverId: Int) {
        deliveryTaskLocalRepo.deleteFromDB(serverId)
    }

    fun getOrderDataForReport(): ArrayList<Int> = orderLocalRepo.getDataForReport()

    fun deleteOrderDbByServerId(orderId: Int) {
        orderLocalRepo.deleteFromDBByServerID(orderId)
    }

    /**
     * Marks deliveries, delivery refunds and delivery tasks, in that order; orders and order
     * refunds are not touched.
     */
    fun setAllTakenFixed() {
        deliveryLocalRepo.setAllTakenFixed()
        deliveryRefundLocalRepo.setAllTakenFixed()
        deliveryTaskLocalRepo.setAllTakenFixed()
    }

    fun insertReportInDb(report: Report): Boolean = reportLocalRepo.insertInDB(report)

    /**
     * Returns true only when the call ends without a web service or connection error and the
     * result it carries is true. For either error it shows a message to the user first. Null ID
     * lists are passed to the repository unchanged.
     */
    suspend fun sendReport(userServerID: Int,
                           report: Report?,
                           deliveryIDs: ArrayList<Int>?,
                           deliveryRefundIDs: ArrayList<Int>?,
                           deliveryTaskIDs: ArrayList<Int>?,
                           orderIDs: ArrayList<Int>?,
                           orderRefundIDs: ArrayList<Int>?
    ): Boolean {
        // Any value other than exactly "REST" takes the SOAP path, including a different case such
        // as "rest".
        if (Settings.SERVICE_TYPE != "REST") {
            // On this path report must not be null, because the !! throws NullPointerException
            // before any request is made.
            val soaprb = reportNetworkRepo.sendReport(
                    userServerID, report!!, deliveryIDs, deliveryRefundIDs,
                    deliveryTaskIDs, orderIDs, orderRefundIDs)

            // A web service error shows the server's message under a generic title, while a
            // connection error shows only a request for network.
            if (soaprb.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {
                Utils.showError(Utils.getResourcesString(R.string.res_web_service_error),
                        soaprb.soapResult.errorMessage)
                return false
            }

            if (soaprb.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) {
                Utils.showError(Utils.getResourcesString(R.string.res_error_need_network))
                return false
            }

            // Reached only for states other than the two errors above.
            return soaprb.result

        } else {
            // The REST repository accepts a null report, so the !! check from the SOAP path does
            // not apply here.
            val response = reportRestRepo.sendReport(
                    userServerID, report, deliveryIDs, deliveryRefundIDs,
                    deliveryTaskIDs, orderIDs, orderRefundIDs)
            if (response.restState == RestState.ERROR_WS) {
                Utils.showError(Utils.getResourcesString(R.string.res_web_service_error),
                        response.errorMessage)
                return false
            }

            if (response.restState == RestState.ERROR_CONNECTION) {
                Utils.showError(Utils.getResourcesString(R.string.res_error_need_network))
                return false
            }

            // A missing body counts as not sent, as in the sync interactors.
            return response.responseBody ?: false
        }
    }

    /**
     * Switches to Dispatchers.IO itself, so callers on the main thread can use it directly. The
     * result is the GUID state that the chosen repository reports.
     */
    suspend fun checkDeliveryDevice(): DMEnums.GUIDState = withContext(Dispatchers.IO) {
        if (Settings.SERVICE_TYPE != "REST") {
            return@withContext deliveryDeviceSoapRepo.checkDeliveryDevice()
        } else {
            return@withContext deliveryDeviceRestRepo.checkDeliveryDevice()
        }
    }

    /**
     * Makes the same choice as checkDeliveryDevice, but with the seller device repositories.
     */
    suspend fun checkSellerDevice(): DMEnums.GUIDState = withContext(Dispatchers.IO) {
        if (Settings.SERVICE_TYPE != "REST") {
            return@withContext sellerDeviceSoapRepo.CheckSellerDevice()
        } else {
            return@withContext sellerDeviceRestRepo.checkSellerDevice()
        }
    }
}
