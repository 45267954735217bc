/*
 * Combines local order, status and refund-quantity storage with a network lookup of buyer cards
 * and a seller-device check. The local methods pass straight through to their repositories.
 * getBuyerCard and checkSellerDevice choose between REST and SOAP repositories from
 * Settings.SERVICE_TYPE. The class is also a CoroutineScope on the IO dispatcher with a
 * SupervisorJob, so coroutines launched on it run off the main thread and one child's failure does
 * not cancel the others. No method here cancels that job.
 */
package com.galnodex.datamobile.trade.interactors.seller

import com.galnodex.datamobile.trade.common.DataLoader
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.BuyerCard
import com.galnodex.datamobile.trade.common.objects.DocStatus
import com.galnodex.datamobile.trade.common.objects.Order
import com.galnodex.datamobile.trade.common.objects.PayStatus
import com.galnodex.datamobile.trade.common.objects.SOAPResult
import com.galnodex.datamobile.trade.repositories.local.DocRefundChoiceItemLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DocStatusLocalRepo
import com.galnodex.datamobile.trade.repositories.local.OrderLocalRepo
import com.galnodex.datamobile.trade.repositories.local.PayStatusLocalRepo
import com.galnodex.datamobile.trade.repositories.local.SyncStackLocalRepo
import com.galnodex.datamobile.trade.repositories.network.BuyerCardNetworkRepo
import com.galnodex.datamobile.trade.repositories.network.SellerDeviceSoapRepo
import com.galnodex.datamobile.trade.repositories.rest.BuyerCardRestRepo
import com.galnodex.datamobile.trade.repositories.rest.order.SellerDeviceRestRepo

import java.util.ArrayList

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext

class ActivitySellerOrderInteractor : CoroutineScope {
    override val coroutineContext: CoroutineContext =
        Dispatchers.IO + SupervisorJob()

    private val orderLocalRepo = OrderLocalRepo()
    private val payStatusLocalRepo = PayStatusLocalRepo()
    private val docStatusLocalRepo = DocStatusLocalRepo()
    private val docRefundChoiceItemLocalRepo = DocRefundChoiceItemLocalRepo()
    private val buyerCardNetworkRepo = BuyerCardNetworkRepo()
    private val buyerCardRestRepo = BuyerCardRestRepo()
    private val sellerDeviceRestRepo = SellerDeviceRestRepo()
    private val sellerDeviceSoapRepo = SellerDeviceSoapRepo()
    private val syncStackLocalRepo = SyncStackLocalRepo()

    // Запись в стек изменений
    fun insertSyncStack(
        tableName: String,
        operation: DMEnums.SyncStackOperations,
        field: String,
        key_ID: Int
    ) {
        syncStackLocalRepo.insert(tableName, operation, field, key_ID)
    }

    fun getPayStatusList(): ArrayList<PayStatus> {
        return payStatusLocalRepo.getList()
    }

    fun getDocStatusList(): ArrayList<DocStatus> {
        return docStatusLocalRepo.getList()
    }

    fun getOrderByRowId(rowId: Int): Order {
        // Throws NullPointerException when no order has this row ID, so callers must pass one that
        // exists.
        return orderLocalRepo.getByRowID(rowId)!!
    }

    // Получить количество для документа возврата
    fun getQtyForDoc(mode: DMEnums.DocRefundMode, docID: Int): Int {
        return docRefundChoiceItemLocalRepo.getQtyForDoc(mode, docID)
    }

    fun updateOrderDocStatus(order: Order) {
        orderLocalRepo.updateDocStatus(order)
    }

    fun updateOrderPayStatus(order: Order) {
        orderLocalRepo.updatePayStatus(order)
    }

    fun updateBuyerCard(order: Order) {
        orderLocalRepo.updateBuyerCard(order)
    }

    fun calculateOrderReceivedSum(order: Order) {
        orderLocalRepo.calculateReceivedSum(order)
    }

    fun removeBuyerCard(order: Order) {
        orderLocalRepo.removeBuyerCard(order)
    }

    // Получить карту покупателя по штрихкоду
    suspend fun getBuyerCard(barcode: String): BuyerCard? {
        // Only the exact string REST picks the REST repository; any other value goes to SOAP.
        return when (Settings.SERVICE_TYPE) {
            "REST" -> { // REST Api
                // Only this branch switches to the IO dispatcher here; the SOAP branch calls its
                // repository on the caller's context.
                withContext(Dispatchers.IO) {
                    return@withContext buyerCardRestRepo.getBuyerCardByBarcode(barcode).responseBody
                }
            }
            else -> { // SOAP
                val soapResponseBuyerCard = buyerCardNetworkRepo.getBuyerCardByBarcode(barcode)

                // Inside apply, soapResult and buyerCard belong to the response object. When the
                // state is not SUCCESS or the stream is null, buyerCard is not assigned here, and
                // the value returned below is whatever it already holds.
                soapResponseBuyerCard.apply {
                    // Успешный ответ от сервера
                    if (soapResult.soapState == SOAPResult.SOAPState.SUCCESS && soapResult.inputStream != null) {
                        // The parser reads a single element named BuyerCard from the response
                        // stream.
                        buyerCard = DataLoader.parseBuyerCardItem(
                            DataLoader.getXMLParser(soapResult.inputStream), "BuyerCard"
                        )
                    }
                }
                soapResponseBuyerCard.buyerCard
            }
        }
    }

    // Проверка состояния текущего устройства продавца на сервере
    suspend fun checkSellerDevice(): DMEnums.GUIDState {
        val result: DMEnums.GUIDState

        // Uses the same REST-or-SOAP choice as getBuyerCard. The result is assigned exactly once
        // in either branch and returned unchanged.
        when (Settings.SERVICE_TYPE) {
            "REST" -> { // REST API
                result = sellerDeviceRestRepo.checkSellerDevice()
            }
            else -> { // SOAP
                result = sellerDeviceSoapRepo.CheckSellerDevice()
            }
        }

        return result
    }
}
