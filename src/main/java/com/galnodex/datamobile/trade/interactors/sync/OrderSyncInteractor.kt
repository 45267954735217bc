/*
 * Pushes one queued change to an order (insert, update of a single field, finish or delete) to the
 * server, choosing the REST or SOAP repository from Settings.SERVICE_TYPE. sync is the entry
 * point: it sends deletes straight on and otherwise loads the local order by the entry's key
 * before handing it to the matching private method. Each method calls one repository and inspects
 * the state it returns. Finish, delete and update drop connection errors silently and write
 * web-service errors to ErrorLog. Insert logs both kinds and, on success, writes the server's
 * number and serverID back into the local row. Nothing is returned to the caller, so the outcome
 * is visible only through ErrorLog and the local row.
 */
package com.galnodex.datamobile.trade.interactors.sync

import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.ErrorLog
import com.galnodex.datamobile.trade.common.objects.Order
import com.galnodex.datamobile.trade.common.objects.SOAPResult
import com.galnodex.datamobile.trade.common.objects.SyncStack
import com.galnodex.datamobile.trade.common.web_service.response.RestState
import com.galnodex.datamobile.trade.repositories.local.OrderLocalRepo
import com.galnodex.datamobile.trade.repositories.local.SyncStackLocalRepo
import com.galnodex.datamobile.trade.repositories.network.OrderNetworkRepo
import com.galnodex.datamobile.trade.repositories.rest.order.OrderRestRepo

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class OrderSyncInteractor : CoroutineScope {
    /**
     * Coroutines launched in this scope run on the IO dispatcher, and because of the SupervisorJob
     * a failing child does not cancel its siblings.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.IO + SupervisorJob()

    var localRepo = OrderLocalRepo()
    var restRepo = OrderRestRepo()
    var networkRepo = OrderNetworkRepo()
    private val syncRepo = SyncStackLocalRepo()

    suspend fun sync(syncStack: SyncStack) {
        // A DELETE is keyed by the order's serverID, its local row being gone. Any other entry whose
        // order no longer exists locally is skipped without any call or log, and so is any
        // operation not listed below.
        if (syncStack.operation == DMEnums.SyncStackOperations.DELETE) return syncDelete(syncStack)
        localRepo.getByRowID(syncStack.key_ID)?.let { order ->
            when (syncStack.operation) {
                DMEnums.SyncStackOperations.INSERT -> syncInsert(syncStack, order)
                DMEnums.SyncStackOperations.UPDATE -> syncUpdate(syncStack, order)
                DMEnums.SyncStackOperations.FINISH -> syncFinish(syncStack, order)
                else -> {}
            }
        }
    }

    /**
     * The REST call carries the queue entry's timestamp, while the SOAP call gets only the order.
     */
    private suspend fun syncFinish(syncStack: SyncStack, order: Order) {
        // The comparison is exact and case-sensitive, so any other value, such as "rest" or
        // "SOAP", takes the SOAP branch.
        if (Settings.SERVICE_TYPE == "REST") {
            restRepo.finishOrder(order, syncStack.timestamp).run {
                // return@run leaves only the run block, so a connection error ends the method with
                // no log entry. Any state other than the two errors checked here is treated as
                // success and does nothing.
                if (restState == RestState.ERROR_CONNECTION) return@run
                if (restState == RestState.ERROR_WS) {
                    ErrorLog(errorMessage).write()
                }
            }
        } else {
            networkRepo.finishOrder(order).run {
                if (soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) return@run
                if (soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {
                    ErrorLog(soapResult.errorMessage).write()
                }
            }
        }
    }

    /**
     * No local order is loaded here, so a delete goes out even though the order's row no longer
     * exists.
     */
    private suspend fun syncDelete(syncStack: SyncStack) {
        if (Settings.SERVICE_TYPE == "REST") {
            // The entry's key is the order's serverID, queued when the order was deleted.
            restRepo.deleteOrder(syncStack.key_ID, syncStack.timestamp).run {
                if (restState == RestState.ERROR_CONNECTION) return@run
                if (restState == RestState.ERROR_WS) {
                    ErrorLog(errorMessage).write()
                }
            }
        } else {
            // As with finish, the SOAP delete gets only the key and no timestamp.
            networkRepo.deleteOrder(syncStack.key_ID).run {
                if (soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) return@run
                if (soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {
                    ErrorLog(soapResult.errorMessage).write()
                }
            }
        }
    }

    /**
     * This is the only operation that also logs connection errors, and the only one that writes
     * server data back to the local order.
     */
    private suspend fun syncInsert(syncStack: SyncStack, order: Order) {
        if (Settings.SERVICE_TYPE == "REST") {
            // The order is created on behalf of the user stored in the queue entry (userServerID),
            // not taken from the order itself.
            restRepo.createOrder(syncStack.userServerID, syncStack.timestamp, order).run {
                if (restState == RestState.ERROR_CONNECTION || restState == RestState.ERROR_WS) {
                    ErrorLog(errorMessage).write()
                    // Because run is inline, this return exits syncInsert itself and skips the
                    // write-back below.
                    return
                }
                // If the response has no body, the call counts as success but the local number and
                // serverID stay unchanged.
                responseBody?.let { body ->
                    localRepo.updateNumber(order, order.innerID.toString() + " / " + body.number)
                    localRepo.updateServerID(order, body.serverID)
                }
            }
        } else {
            networkRepo.createOrder(syncStack.userServerID, order).run {
                if (soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION ||
                    soapResult.soapState == SOAPResult.SOAPState.ERROR_WS
                ) {
                    ErrorLog(soapResult.errorMessage).write()
                    return
                }
                // The server's copy of the order, not the local one
                this.order?.let {
                    // Inside run, an unqualified order still means the method parameter, because
                    // parameters take precedence over members of the receiver. The local row is
                    // therefore updated from the server copy it.
                    localRepo.updateNumber(order, order.innerID.toString() + " / " + it.number)
                    localRepo.updateServerID(order, it.serverID)
                }
            }
        }
    }

    /**
     * Each queue entry names a single field, and only that field's value is sent. If field is
     * null, nothing is sent and nothing is logged.
     */
    private suspend fun syncUpdate(syncStack: SyncStack, order: Order) {
        if (Settings.SERVICE_TYPE == "REST") {
            syncStack.field?.let {
                when (it) {
                    SyncStack.FIELD_ORDER_PAY_STATUS -> restRepo.updateOrderPayStatus(
                        order,
                        syncStack.timestamp
                    )

                    SyncStack.FIELD_ORDER_DOC_STATUS -> restRepo.updateOrderDocStatus(
                        order,
                        syncStack.timestamp
                    )

                    SyncStack.FIELD_ORDER_CLIENT_NOTIFICATION_TYPE -> restRepo.updateOrderClientNotificationType(
                        order,
                        syncStack.timestamp
                    )

                    SyncStack.FIELD_ORDER_TYPE_PAY -> restRepo.updateOrderTypePay(
                        order,
                        syncStack.timestamp
                    )

                    SyncStack.FIELD_ORDER_EMAIL -> restRepo.updateOrderEmail(
                        order,
                        syncStack.timestamp
                    )

                    SyncStack.FIELD_ORDER_COMMENT -> restRepo.updateOrderComment(
                        order,
                        syncStack.timestamp
                    )

                    SyncStack.FIELD_ORDER_PHONE -> restRepo.updateOrderPhone(
                        order,
                        syncStack.timestamp
                    )

                    SyncStack.FIELD_ORDER_ADDRESS -> restRepo.updateOrderAddress(
                        order,
                        syncStack.timestamp
                    )

                    SyncStack.FIELD_ORDER_CHEQUE_DATA -> restRepo.updateOrderChequeData(
                        order,
                        syncStack.timestamp
                    )

                    SyncStack.FIELD_ORDER_PARTNER -> restRepo.updateOrderPartner(
                        order,
                        syncStack.timestamp
                    )

                    SyncStack.FIELD_ORDER_BUYER_CARD -> restRepo.updateOrderBuyerCard(
                        order,
                        syncStack.timestamp
                    )

                    // This field has a case only in the REST branch. Under SOAP it falls to else
                    // and is never sent.
                    SyncStack.FIELD_DOC_CHEQUE_EXTERNAL_ID -> restRepo.updateOrderChequeExternalId(
                        order,
                        syncStack.timestamp
                    )

                    else -> null
                }?.run {
                    // This handles errors the same way as finish and delete: connection errors are
                    // ignored and only ERROR_WS is logged.
                    if (restState == RestState.ERROR_CONNECTION) return@run
                    if (restState == RestState.ERROR_WS) {
                        ErrorLog(errorMessage).write()
                    }
                }
            }
        } else {
            syncStack.field?.let {
                when (it) {
                    SyncStack.FIELD_ORDER_PAY_STATUS -> networkRepo.updateOrderPayStatus(order)
                    SyncStack.FIELD_ORDER_DOC_STATUS -> networkRepo.updateOrderDocStatus(order)
                    SyncStack.FIELD_ORDER_CLIENT_NOTIFICATION_TYPE -> networkRepo.updateOrderClientNotificationType(
                        order
                    )

                    SyncStack.FIELD_ORDER_TYPE_PAY -> networkRepo.updateOrderTypePay(order)
                    SyncStack.FIELD_ORDER_EMAIL -> networkRepo.updateOrderEmail(order)
                    SyncStack.FIELD_ORDER_COMMENT -> networkRepo.updateOrderComment(order)
                    SyncStack.FIELD_ORDER_PHONE -> networkRepo.updateOrderPhone(order)
                    SyncStack.FIELD_ORDER_ADDRESS -> networkRepo.updateOrderAddress(order)
                    SyncStack.FIELD_ORDER_CHEQUE_DATA -> networkRepo.updateOrderChequeData(order)
                    SyncStack.FIELD_ORDER_PARTNER -> networkRepo.updateOrderPartner(order)
                    SyncStack.FIELD_ORDER_BUYER_CARD -> networkRepo.updateOrderBuyerCard(order)
                    else -> null
                }?.run {
                    // Here soapResult is read through a safe call, so a null result matches
                    // neither check and logs nothing.
                    if (soapResult?.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) return@run
                    if (soapResult?.soapState == SOAPResult.SOAPState.ERROR_WS) {
                        ErrorLog(soapResult.errorMessage).write()
                    }
                }
            }
        }
    }
}
