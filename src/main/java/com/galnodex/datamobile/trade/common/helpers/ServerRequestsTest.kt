/*
 * Runs a fixed set of hand-built sync-stack entries through the sync interactors, one table family
 * at a time, and gathers a success or FAILED line per entry into a single text report that is
 * shown at the end. sync() calls the sync...Data methods in a set order. Each of them first
 * empties the local sync stack, builds its entries with a getMock... builder, and hands each
 * usable entry to one interactor. It then asks SyncStackInteractor, keyed by the entry's
 * timestamp, whether that entry went through. Two pieces of state are shared by all phases: the
 * message string, which only ever grows, and millisIterator, which keeps the timestamps distinct.
 * Only the delivery phase first writes a test Delivery row to the local database, through
 * updateDelivery.
 */
package com.galnodex.datamobile.trade.common.helpers

import com.galnodex.datamobile.trade.common.exception.ExceptionModel
import com.galnodex.datamobile.trade.common.objects.Delivery
import com.galnodex.datamobile.trade.common.objects.SyncStack
import com.galnodex.datamobile.trade.interactors.SyncStackInteractor
import com.galnodex.datamobile.trade.interactors.ZReportSyncInteractor
import com.galnodex.datamobile.trade.interactors.sync.DeliveryDetailBarcodesSyncInteractor
import com.galnodex.datamobile.trade.interactors.sync.DeliveryDetailSyncInteractor
import com.galnodex.datamobile.trade.interactors.sync.DeliveryPaymentSyncInteractor
import com.galnodex.datamobile.trade.interactors.sync.DeliveryRefundDetailSyncInteractor
import com.galnodex.datamobile.trade.interactors.sync.DeliveryRefundPaymentSyncInteractor
import com.galnodex.datamobile.trade.interactors.sync.DeliveryRefundSyncInteractor
import com.galnodex.datamobile.trade.interactors.sync.DeliverySyncInteractor
import com.galnodex.datamobile.trade.interactors.sync.DeliveryTaskSyncInteractor
import com.galnodex.datamobile.trade.interactors.sync.GPSStackSyncInteractor
import com.galnodex.datamobile.trade.interactors.sync.OrderComplexDetailSyncInteractor
import com.galnodex.datamobile.trade.interactors.sync.OrderDetailSyncInteractor
import com.galnodex.datamobile.trade.interactors.sync.OrderDetailsBarcodeSyncInteractor
import com.galnodex.datamobile.trade.interactors.sync.OrderPaymentSyncInteractor
import com.galnodex.datamobile.trade.interactors.sync.OrderRefundDetailSyncInteractor
import com.galnodex.datamobile.trade.interactors.sync.OrderRefundPaymentSyncInteractor
import com.galnodex.datamobile.trade.interactors.sync.OrderRefundSyncInteractor
import com.galnodex.datamobile.trade.interactors.sync.OrderSyncInteractor
import com.galnodex.datamobile.trade.repositories.local.DeliveryLocalRepo
import com.galnodex.datamobile.trade.repositories.local.SyncStackLocalRepo
import com.galnodex.datamobile.trade.repositories.network.DeliveryDeviceSoapRepo
import com.galnodex.datamobile.trade.repositories.network.SellerDeviceSoapRepo
import com.galnodex.datamobile.trade.repositories.rest.delivery.DeliveryDeviceRestRepo
import com.galnodex.datamobile.trade.repositories.rest.order.SellerDeviceRestRepo

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking

/**
 * The class is a CoroutineScope whose default context pairs the IO dispatcher with a
 * SupervisorJob, so a failing child coroutine does not cancel its siblings. sync() does not launch
 * into this scope, though. It uses runBlocking, so the phases start on the calling thread and
 * sync() returns only after all of them have finished.
 */
class ServerRequestsTest(override val coroutineContext: CoroutineContext = Dispatchers.IO + SupervisorJob()) : CoroutineScope {
    /**
     * Offset added to the clock in getCurrentMillis so that entries built within the same
     * millisecond still get different timestamps. It is never reset, so it keeps growing across
     * repeated sync() calls on one instance. One full sync() builds 74 entries and leaves it at
     * 74.
     */
    private var millisIterator: Long = 0

    /**
     * Local sync stack store. Every phase deletes all of its entries before running, so each phase
     * starts from an empty stack.
     */
    private val syncStackLocalRepo = SyncStackLocalRepo()
    private val deliveryDeviceRestRepo = DeliveryDeviceRestRepo()
    private val deliveryDeviceSoapRepo = DeliveryDeviceSoapRepo()
    private val sellerDeviceRestRepo = SellerDeviceRestRepo()
    private val sellerDeviceSoapRepo = SellerDeviceSoapRepo()

    /**
     * Sync interactors, one per table family. Each sync...Data method passes all of its entries to
     * exactly one of these, chosen by the table its builder uses.
     */
    private val deliveriesDetailSyncInteractor = DeliveryDetailSyncInteractor()
    private val deliveriesDetailBarcodesSyncInteractor = DeliveryDetailBarcodesSyncInteractor()
    private val deliveryPaymentSyncInteractor = DeliveryPaymentSyncInteractor()
    private val deliverySyncInteractor = DeliverySyncInteractor()
    private val deliveryRefundSyncInteractor = DeliveryRefundSyncInteractor()
    private val deliveryRefundPaymentSyncInteractor = DeliveryRefundPaymentSyncInteractor()
    private val deliveryRefundDetailSyncInteractor = DeliveryRefundDetailSyncInteractor()
    private val deliveryTaskSyncInteractor = DeliveryTaskSyncInteractor()
    private val gpsStackSyncInteractor = GPSStackSyncInteractor()
    private val orderComplexDetailSyncInteractor = OrderComplexDetailSyncInteractor()
    private val orderDetailSyncInteractor = OrderDetailSyncInteractor()
    private val orderDetailBarcocdeSyncInteractor = OrderDetailsBarcodeSyncInteractor()
    private val orderSyncInteractor = OrderSyncInteractor()
    private val orderRefundDetailSyncInteractor = OrderRefundDetailSyncInteractor()
    private val orderRefundPaymentsSyncInteractor = OrderRefundPaymentSyncInteractor()
    private val orderPaymentSyncInteractor = OrderPaymentSyncInteractor()
    private var orderRefundSyncInteractor = OrderRefundSyncInteractor()
    private val zReportSyncInteractor = ZReportSyncInteractor()

    /**
     * Queried after each interactor call with the entry's timestamp. Its nullable Boolean answer
     * counts as success only when it is exactly true, so both false and null are reported as
     * FAILED.
     */
    private val syncStackInteractor = SyncStackInteractor()

    /**
     * Report text shared by every phase. Each synced entry appends one line and each completed
     * phase appends a separator. It is never cleared, so calling sync() twice on the same instance
     * shows the lines of both runs.
     */
    private var message = ""

    /**
     * Server id given to the test Delivery in updateDelivery. It is also the row id carried by
     * every entry from getMockDeliverySyncData, so those entries refer to the same id as the row
     * just written.
     */
    private val deliveryServer_Id = 9
    /**
     * Fixed row ids that the delivery-side builders pass as the fourth SyncStack argument. This
     * class does not create rows with these ids, so the outcome depends on what the local database
     * already holds.
     */
    private val deliveryDetails_RowId = 10
    private val deliveryPayments_RowId = 2
    private val deliveryTasks_RowId = 1
    private val deliveryRefund_RowId = 2
    private val deliveryRefundDetails_RowId = 7
    private val deliveryRefundPayments_RowId = 3

    /**
     * Row ids for the order-side builders, all set to 1. As with the delivery ids, nothing here
     * writes rows with these ids beforehand.
     */
    private val order_RowId = 1
    private val orderDetails_RowId = 1
    private val orderPayments_RowId = 1
    private val orderRefund_RowId = 1
    private val orderRefundDetail_RowId = 1
    private val orderRefundPayments_RowId = 1

    /**
     * Runs every phase in sequence and then shows the whole report. Each phase catches its own
     * exceptions, so one failing phase neither stops the later ones nor prevents the report from
     * being shown. Because each phase wipes the sync stack first, the phases cannot run side by
     * side on this instance without clearing each other's entries.
     */
    fun sync() = runBlocking {
        // Delivery phases come first, then order phases. Within each group the main table runs
        // before its details, payments and refunds, and delivery tasks run last of the delivery
        // group.
        syncDeliveryData()
        syncDeliveryDetailsData()
        syncDeliveryPaymentsData()
        syncDeliveryRefundData()
        syncDeliveryRefundDetailsData()
        syncDeliveryRefundPaymentsData()
        syncDeliveryTaskData()

        syncOrderData()
        syncOrderDetailsData()
        syncOrderPaymentsData()
        syncOrderRefundData()
        syncOrderRefundDetailsData()
        syncOrderRefundPaymentsData()

        // The complete report goes to Utils.showError whether or not any entry failed, including a
        // run where every line reads success.
        Utils.showError(message)
    }

    /**
     * Phase for the deliveries table. It is the only phase that writes test data first. The entry
     * list is built before updateDelivery runs, so the entries' timestamps are taken before the
     * row is written.
     */
    private suspend fun syncDeliveryData() {
        try {
            // Deletes the stacked entries one at a time, so the stack is empty before this phase's
            // entries are synced.
            syncStackLocalRepo.getList().forEach { syncStackLocalRepo.delete(it) }
            val items = getMockDeliverySyncData()

            // Stores the test Delivery with serverID deliveryServer_Id, so the delivery entries
            // below carry the id of a row that has just been updated.
            updateDelivery()

            items.forEach {
                // An entry with a null operation or table name is skipped silently and adds no
                // line to the report. The report can therefore list fewer lines than the builder
                // created.
                if (it.operation == null || it.tableName == null) {
                } else {
                    // Entries are synced one by one in list order, which is also ascending
                    // timestamp order, since getCurrentMillis increases with each entry built.
                    deliverySyncInteractor.sync(it)

                    // The outcome is looked up by this entry's timestamp. That works per entry
                    // because getCurrentMillis gives each entry built by this instance its own
                    // value.
                    val result = syncStackInteractor.getSyncStack(it.timestamp)

                    if (result == true) {
                        // Report line layout: a leading space, then table name, field and
                        // operation separated by spaces, then the verdict. An empty field, as on
                        // FINISH entries, leaves two spaces between table and operation.
                        message += " " + it.tableName + " " + it.field + " " + it.operation + " success\n"
                    } else {
                        message += " " + it.tableName + " " + it.field + " " + it.operation + " FAILED!!!\n"
                    }
                }
            }

            // Separator ending this phase's block. It is added only when the loop completes; after
            // an exception the block has no separator.
            message += "____________________\n"

        } catch (ex: Exception) {
            ExceptionModel.logException(DMEnums.ExceptionSource.SYNC, ex)
            ex.printStackTrace()
        }
    }

    /**
     * Delivery task phase. Its six entries use the deliveries table constant with
     * deliveryTasks_RowId as the row id, and they are handed to deliveryTaskSyncInteractor rather
     * than deliverySyncInteractor. Apart from that it follows the same clear, sync, look-up and
     * report steps as syncDeliveryData.
     */
    private suspend fun syncDeliveryTaskData() {
        try {
            syncStackLocalRepo.getList().forEach { syncStackLocalRepo.delete(it) }
            val items = getMockDeliveryTaskSyncData()

            items.forEach {
                if (it.operation == null || it.tableName == null) {

                } else {
                    deliveryTaskSyncInteractor.sync(it)

                    val result = syncStackInteractor.getSyncStack(it.timestamp)

                    if (result == true) {
                        message += " " + it.tableName + " " + it.field + " " + it.operation + " success\n"
                    } else {
                        message += " " + it.tableName + " " + it.field + " " + it.operation + " FAILED!!!\n"
                    }
                }
            }

            message += "____________________\n"

        } catch (ex: Exception) {
            ExceptionModel.logException(DMEnums.ExceptionSource.SYNC, ex)
            ex.printStackTrace()
        }
    }

    /**
     * Orders phase. It sends the fourteen entries from getMockOrderSyncData, all on order_RowId,
     * through orderSyncInteractor, and reports each one by its timestamp.
     */
    private suspend fun syncOrderData() {
        try {
            syncStackLocalRepo.getList().forEach { syncStackLocalRepo.delete(it) }
            val items = getMockOrderSyncData()

            items.forEach {
                if (it.operation == null || it.tableName == null) {
                } else {
                    orderSyncInteractor
                        .sync(it)

                    val result = syncStackInteractor.getSyncStack(it.timestamp)

                    if (result == true) {
                        message += " " + it.tableName + " " + it.field + " " + it.operation + " success\n"
                    } else {
                        message += " " + it.tableName + " " + it.field + " " + it.operation + " FAILED!!!\n"
                    }
                }
            }

            message += "________________________\n"
        } catch (ex: Exception) {
            ExceptionModel.logException(DMEnums.ExceptionSource.SYNC, ex)
            ex.printStackTrace()
        }
    }

    /**
     * Order details phase: insert, update and delete entries for orderDetails_RowId go through
     * orderDetailSyncInteractor, in that order.
     */
    private suspend fun syncOrderDetailsData() {
        try {
            syncStackLocalRepo.getList().forEach { syncStackLocalRepo.delete(it) }
            val items = getMockOrderDetailsSyncData()

            items.forEach {
                if (it.operation == null || it.tableName == null) {
                } else {
                    orderDetailSyncInteractor.sync(it)

                    val result = syncStackInteractor.getSyncStack(it.timestamp)

                    if (result == true) {
                        message += " " + it.tableName + " " + it.field + " " + it.operation + " success\n"
                    } else {
                        message += " " + it.tableName + " " + it.field + " " + it.operation + " FAILED!!!\n"
                    }
                }
            }

            message += "________________________\n"
        } catch (ex: Exception) {
            ExceptionModel.logException(DMEnums.ExceptionSource.SYNC, ex)
            ex.printStackTrace()
        }
    }

    /**
     * Order payments phase. It has a single INSERT entry, so on a normal run its block is one
     * report line plus the separator.
     */
    private suspend fun syncOrderPaymentsData() {
        try {
            syncStackLocalRepo.getList().forEach { syncStackLocalRepo.delete(it) }
            val items = getMockOrderPaymentsSyncData()

            items.forEach {
                if (it.operation == null || it.tableName == null) {
                } else {
                    orderPaymentSyncInteractor
                        .sync(it)

                    val result = syncStackInteractor.getSyncStack(it.timestamp)

                    if (result == true) {
                        message += " " + it.tableName + " " + it.field + " " + it.operation + " success\n"
                    } else {
                        message += " " + it.tableName + " " + it.field + " " + it.operation + " FAILED!!!\n"
                    }
                }
            }

            message += "________________________\n"

        } catch (ex: Exception) {
            ExceptionModel.logException(DMEnums.ExceptionSource.SYNC, ex)
            ex.printStackTrace()
        }
    }

    /**
     * Order refunds phase: thirteen entries for orderRefund_RowId go through
     * orderRefundSyncInteractor, starting with INSERT, DELETE and FINISH and followed by ten field
     * updates.
     */
    private suspend fun syncOrderRefundData() {
        try {
            syncStackLocalRepo.getList().forEach { syncStackLocalRepo.delete(it) }
            val items = getMockOrderRefundSyncData()

            items.forEach {
                if (it.operation == null || it.tableName == null) {
                } else {
                    orderRefundSyncInteractor.sync(it)

                    val result = syncStackInteractor.getSyncStack(it.timestamp)

                    if (result == true) {
                        message += " " + it.tableName + " " + it.field + " " + it.operation + " success\n"
                    } else {
                        message += " " + it.tableName + " " + it.field + " " + it.operation + " FAILED!!!\n"
                    }
                }
            }

            message += "________________________\n"
        } catch (ex: Exception) {
            ExceptionModel.logException(DMEnums.ExceptionSource.SYNC, ex)
            ex.printStackTrace()
        }
    }

    /**
     * Order refund details phase. The builder orders the entries insert, delete, update, which
     * differs from the insert, update, delete order used for order details.
     */
    private suspend fun syncOrderRefundDetailsData() {
        try {
            syncStackLocalRepo.getList().forEach { syncStackLocalRepo.delete(it) }
            val items = getMockOrderDetailsRefundSyncData()

            items.forEach {
                if (it.operation == null || it.tableName == null) {
                } else {
                    orderRefundDetailSyncInteractor.sync(it)

                    val result = syncStackInteractor.getSyncStack(it.timestamp)

                    if (result == true) {
                        message += " " + it.tableName + " " + it.field + " " + it.operation + " success\n"
                    } else {
                        message += " " + it.tableName + " " + it.field + " " + it.operation + " FAILED!!!\n"
                    }
                }
            }

            message += "________________________\n"
        } catch (ex: Exception) {
            ExceptionModel.logException(DMEnums.ExceptionSource.SYNC, ex)
            ex.printStackTrace()
        }
    }

    /**
     * Order refund payments phase: one INSERT entry through orderRefundPaymentsSyncInteractor.
     */
    private suspend fun syncOrderRefundPaymentsData() {
        try {
            syncStackLocalRepo.getList().forEach { syncStackLocalRepo.delete(it) }
            val items = getMockOrderRefundPaymentsSyncData()

            items.forEach {
                if (it.operation == null || it.tableName == null) {
                } else {
                    orderRefundPaymentsSyncInteractor.sync(it)

                    val result = syncStackInteractor.getSyncStack(it.timestamp)

                    if (result == true) {
                        message += " " + it.tableName + " " + it.field + " " + it.operation + " success\n"
                    } else {
                        message += " " + it.tableName + " " + it.field + " " + it.operation + " FAILED!!!\n"
                    }
                }
            }

            message += "________________________\n"
        } catch (ex: Exception) {
            ExceptionModel.logException(DMEnums.ExceptionSource.SYNC, ex)
            ex.printStackTrace()
        }
    }

    /**
     * Delivery payments phase: one INSERT entry for deliveryPayments_RowId through
     * deliveryPaymentSyncInteractor.
     */
    private suspend fun syncDeliveryPaymentsData() {
        try {
            syncStackLocalRepo.getList().forEach { syncStackLocalRepo.delete(it) }
            val items = getMockDeliveryPaymentsSyncData()

            items.forEach {
                if (it.operation == null || it.tableName == null) {
                } else {
                    deliveryPaymentSyncInteractor.sync(it)

                    val result = syncStackInteractor.getSyncStack(it.timestamp)

                    if (result == true) {
                        message += " " + it.tableName + " " + it.field + " " + it.operation + " success\n"
                    } else {
                        message += " " + it.tableName + " " + it.field + " " + it.operation + " FAILED!!!\n"
                    }
                }
            }

            message += "________________________\n"
        } catch (ex: Exception) {
            ExceptionModel.logException(DMEnums.ExceptionSource.SYNC, ex)
            ex.printStackTrace()
        }
    }

    /**
     * Delivery details phase: cancel, re-cancel and update entries for deliveryDetails_RowId go
     * through deliveriesDetailSyncInteractor. All three share one row, so each step acts on the
     * state the previous one left.
     */
    private suspend fun syncDeliveryDetailsData() {
        try {
            syncStackLocalRepo.getList().forEach { syncStackLocalRepo.delete(it) }
            val items = getMockDeliveryDetailsSyncData()

            items.forEach {
                if (it.operation == null || it.tableName == null) {
                } else {
                    deliveriesDetailSyncInteractor.sync(it)

                    val result = syncStackInteractor.getSyncStack(it.timestamp)

                    if (result == true) {
                        message += " " + it.tableName + " " + it.field + " " + it.operation + " success\n"
                    } else {
                        message += " " + it.tableName + " " + it.field + " " + it.operation + " FAILED!!!\n"
                    }
                }
            }

            message += "________________________\n"
        } catch (ex: Exception) {
            ExceptionModel.logException(DMEnums.ExceptionSource.SYNC, ex)
            ex.printStackTrace()
        }
    }

    /**
     * Delivery refund payments phase: one INSERT entry for deliveryRefundPayments_RowId.
     */
    private suspend fun syncDeliveryRefundPaymentsData() {
        try {
            syncStackLocalRepo.getList().forEach { syncStackLocalRepo.delete(it) }
            val items = getMockDeliveryRefundPaymentsSyncData()

            items.forEach {
                if (it.operation == null || it.tableName == null) {
                } else {
                    deliveryRefundPaymentSyncInteractor.sync(it)

                    val result = syncStackInteractor.getSyncStack(it.timestamp)

                    if (result == true) {
                        message += " " + it.tableName + " " + it.field + " " + it.operation + " success\n"
                    } else {
                        message += " " + it.tableName + " " + it.field + " " + it.operation + " FAILED!!!\n"
                    }
                }
            }

            message += "________________________\n"
        } catch (ex: Exception) {
            ExceptionModel.logException(DMEnums.ExceptionSource.SYNC, ex)
            ex.printStackTrace()
        }
    }

    /**
     * Delivery refund details phase: update, insert and delete entries for
     * deliveryRefundDetails_RowId, run in that order.
     */
    private suspend fun syncDeliveryRefundDetailsData() {
        try {
            syncStackLocalRepo.getList().forEach { syncStackLocalRepo.delete(it) }
            val items = getMockDeliveryRefundDetailsSyncData()

            items.forEach {
                if (it.operation == null || it.tableName == null) {
                } else {
                    deliveryRefundDetailSyncInteractor.sync(it)

                    val result = syncStackInteractor.getSyncStack(it.timestamp)

                    if (result == true) {
                        message += " " + it.tableName + " " + it.field + " " + it.operation + " success\n"
                    } else {
                        message += " " + it.tableName + " " + it.field + " " + it.operation + " FAILED!!!\n"
                    }
                }
            }

            message += "________________________\n"
        } catch (ex: Exception) {
            ExceptionModel.logException(DMEnums.ExceptionSource.SYNC, ex)
            ex.printStackTrace()
        }
    }

    /**
     * Delivery refunds phase: thirteen entries for deliveryRefund_RowId through
     * deliveryRefundSyncInteractor. The DELETE entry is synced before the UPDATE entries for the
     * same row id.
     */
    private suspend fun syncDeliveryRefundData() {
        try {
            syncStackLocalRepo.getList().forEach { syncStackLocalRepo.delete(it) }
            val items = getMockDeliveryRefundSyncData()

            items.forEach {
                if (it.operation == null || it.tableName == null) {
                } else {
                    deliveryRefundSyncInteractor.sync(it)

                    val result = syncStackInteractor.getSyncStack(it.timestamp)

                    if (result == true) {
                        message += " " + it.tableName + " " + it.field + " " + it.operation + " success\n"
                    } else {
                        message += " " + it.tableName + " " + it.field + " " + it.operation + " FAILED!!!\n"
                    }
                }
            }

            message += "____________________\n"

        } catch (ex: Exception) {
            ExceptionModel.logException(DMEnums.ExceptionSource.SYNC, ex)
            ex.printStackTrace()
        }
    }

    /**
     * Builds twelve delivery entries, all carrying deliveryServer_Id and the same fifth argument
     * of 1: change owner, take photo and finish, followed by nine UPDATE entries that each name
     * one delivery field constant. Each entry calls getCurrentMillis, so timestamps rise by at
     * least one from entry to entry in list order.
     */
    private fun getMockDeliverySyncData(): MutableList<SyncStack> {
        /*
        Смена владельца
        Прикрепить фото
        Завершить
        Изменение адреса
        Уведомлять клиента по
        Изменение комментария
        Изменение статуса документа
        Изменение статуса оплаты
        Изменение почты клиента
        Изменение типа оплаты
        Изменение фискальной информации
        Отмена отгрузки
        */

        val list = mutableListOf<SyncStack>()

        list.add(SyncStack(SQLiteDB.TABLE_Deliveries, DMEnums.SyncStackOperations.CHANGE_OWNER, SyncStack.FIELD_DELIVERY_CHANGE_OWNER, deliveryServer_Id, 1, getCurrentMillis()))
        // TAKE_PHOTO names its field with a literal string rather than a SyncStack constant.
        // FINISH on the next line passes an empty field.
        list.add(SyncStack(SQLiteDB.TABLE_Deliveries, DMEnums.SyncStackOperations.TAKE_PHOTO, "lastphotoname", deliveryServer_Id, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_Deliveries, DMEnums.SyncStackOperations.FINISH, "", deliveryServer_Id, 1, getCurrentMillis()))
        // For UPDATE entries the third argument picks which delivery field is being synced. Each
        // of these entries covers a single field.
        list.add(SyncStack(SQLiteDB.TABLE_Deliveries, DMEnums.SyncStackOperations.UPDATE, SyncStack.FIELD_DELIVERY_ADDRESS, deliveryServer_Id, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_Deliveries, DMEnums.SyncStackOperations.UPDATE, SyncStack.FIELD_DELIVERY_CLIENT_NOTIFICATION_TYPE, deliveryServer_Id, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_Deliveries, DMEnums.SyncStackOperations.UPDATE, SyncStack.FIELD_DELIVERY_COMMENT, deliveryServer_Id, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_Deliveries, DMEnums.SyncStackOperations.UPDATE, SyncStack.FIELD_DELIVERY_DOC_STATUS, deliveryServer_Id, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_Deliveries, DMEnums.SyncStackOperations.UPDATE, SyncStack.FIELD_DELIVERY_PAY_STATUS, deliveryServer_Id, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_Deliveries, DMEnums.SyncStackOperations.UPDATE, SyncStack.FIELD_DELIVERY_EMAIL, deliveryServer_Id, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_Deliveries, DMEnums.SyncStackOperations.UPDATE, SyncStack.FIELD_DELIVERY_TYPE_PAY, deliveryServer_Id, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_Deliveries, DMEnums.SyncStackOperations.UPDATE, SyncStack.FIELD_DELIVERY_CHEQUE_DATA, deliveryServer_Id, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_Deliveries, DMEnums.SyncStackOperations.UPDATE, SyncStack.FIELD_DELIVERY_IS_CANCELED, deliveryServer_Id, 1, getCurrentMillis()))

        return list
    }

    /**
     * Six entries against the deliveries table constant with deliveryTasks_RowId: change owner,
     * take photo, finish, and UPDATE entries for comment, document status and the cancel flag.
     */
    private fun getMockDeliveryTaskSyncData(): MutableList<SyncStack> {
        val list = mutableListOf<SyncStack>()

        list.add(SyncStack(SQLiteDB.TABLE_Deliveries, DMEnums.SyncStackOperations.CHANGE_OWNER, SyncStack.FIELD_DELIVERY_CHANGE_OWNER, deliveryTasks_RowId, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_Deliveries, DMEnums.SyncStackOperations.TAKE_PHOTO, "lastphotoname", deliveryTasks_RowId, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_Deliveries, DMEnums.SyncStackOperations.FINISH, "", deliveryTasks_RowId, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_Deliveries, DMEnums.SyncStackOperations.UPDATE, SyncStack.FIELD_DELIVERY_COMMENT, deliveryTasks_RowId, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_Deliveries, DMEnums.SyncStackOperations.UPDATE, SyncStack.FIELD_DELIVERY_DOC_STATUS, deliveryTasks_RowId, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_Deliveries, DMEnums.SyncStackOperations.UPDATE, SyncStack.FIELD_DELIVERY_IS_CANCELED, deliveryTasks_RowId, 1, getCurrentMillis()))

        return list
    }

    /**
     * Thirteen entries for the delivery refunds table. They reuse the delivery field constants and
     * add INSERT and DELETE entries with an empty field, placed before the UPDATE entries.
     */
    private fun getMockDeliveryRefundSyncData(): MutableList<SyncStack> {
        val list = mutableListOf<SyncStack>()

        list.add(SyncStack(SQLiteDB.TABLE_DeliveryRefunds, DMEnums.SyncStackOperations.CHANGE_OWNER, SyncStack.FIELD_DELIVERY_CHANGE_OWNER, deliveryRefund_RowId, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_DeliveryRefunds, DMEnums.SyncStackOperations.TAKE_PHOTO, "lastphotoname", deliveryRefund_RowId, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_DeliveryRefunds, DMEnums.SyncStackOperations.FINISH, "", deliveryRefund_RowId, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_DeliveryRefunds, DMEnums.SyncStackOperations.INSERT, "", deliveryRefund_RowId, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_DeliveryRefunds, DMEnums.SyncStackOperations.DELETE, "", deliveryRefund_RowId, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_DeliveryRefunds, DMEnums.SyncStackOperations.UPDATE, SyncStack.FIELD_DELIVERY_CLIENT_NOTIFICATION_TYPE, deliveryRefund_RowId, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_DeliveryRefunds, DMEnums.SyncStackOperations.UPDATE, SyncStack.FIELD_DELIVERY_COMMENT, deliveryRefund_RowId, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_DeliveryRefunds, DMEnums.SyncStackOperations.UPDATE, SyncStack.FIELD_DELIVERY_DOC_STATUS, deliveryRefund_RowId, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_DeliveryRefunds, DMEnums.SyncStackOperations.UPDATE, SyncStack.FIELD_DELIVERY_PAY_STATUS, deliveryRefund_RowId, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_DeliveryRefunds, DMEnums.SyncStackOperations.UPDATE, SyncStack.FIELD_DELIVERY_EMAIL, deliveryRefund_RowId, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_DeliveryRefunds, DMEnums.SyncStackOperations.UPDATE, SyncStack.FIELD_DELIVERY_TYPE_PAY, deliveryRefund_RowId, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_DeliveryRefunds, DMEnums.SyncStackOperations.UPDATE, SyncStack.FIELD_DELIVERY_CHEQUE_DATA, deliveryRefund_RowId, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_DeliveryRefunds, DMEnums.SyncStackOperations.UPDATE, SyncStack.FIELD_DELIVERY_IS_CANCELED, deliveryRefund_RowId, 1, getCurrentMillis()))

        return list
    }

    /**
     * Three entries for delivery refund details, all with an empty field and the same row id:
     * update, insert, delete.
     */
    private fun getMockDeliveryRefundDetailsSyncData(): MutableList<SyncStack> {
        val list = mutableListOf<SyncStack>()

        list.add(SyncStack(SQLiteDB.TABLE_DeliveryRefundDetails, DMEnums.SyncStackOperations.UPDATE, "", deliveryRefundDetails_RowId, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_DeliveryRefundDetails, DMEnums.SyncStackOperations.INSERT, "", deliveryRefundDetails_RowId, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_DeliveryRefundDetails, DMEnums.SyncStackOperations.DELETE, "", deliveryRefundDetails_RowId, 1, getCurrentMillis()))

        return list
    }

    /**
     * Cancel, re-cancel and update entries for one delivery detail row. The cancel entry comes
     * before the re-cancel entry, so the re-cancel acts on a row the earlier entry has just
     * cancelled.
     */
    private fun getMockDeliveryDetailsSyncData(): MutableList<SyncStack> {
        val list = mutableListOf<SyncStack>()

        list.add(SyncStack(SQLiteDB.TABLE_DeliveryDetails, DMEnums.SyncStackOperations.CANCEL_DETAIL, "", deliveryDetails_RowId, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_DeliveryDetails, DMEnums.SyncStackOperations.RECANCEL_DETAIL, "", deliveryDetails_RowId, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_DeliveryDetails, DMEnums.SyncStackOperations.UPDATE, "", deliveryDetails_RowId, 1, getCurrentMillis()))

        return list
    }

    /**
     * Single INSERT entry for delivery payments.
     */
    private fun getMockDeliveryPaymentsSyncData(): MutableList<SyncStack> {
        val list = mutableListOf<SyncStack>()

        list.add(SyncStack(SQLiteDB.TABLE_DeliveryPayments, DMEnums.SyncStackOperations.INSERT, "", deliveryPayments_RowId, 1, getCurrentMillis()))

        return list
    }

    /**
     * Fourteen entries for the orders table, all on order_RowId: INSERT, DELETE and FINISH with an
     * empty field, then eleven UPDATE entries that each use an order field constant.
     */
    private fun getMockOrderSyncData(): MutableList<SyncStack> {
        val list = mutableListOf<SyncStack>()

        list.add(SyncStack(SQLiteDB.TABLE_Orders, DMEnums.SyncStackOperations.INSERT, "", order_RowId, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_Orders, DMEnums.SyncStackOperations.DELETE, "", order_RowId, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_Orders, DMEnums.SyncStackOperations.FINISH, "", order_RowId, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_Orders, DMEnums.SyncStackOperations.UPDATE, SyncStack.FIELD_ORDER_PAY_STATUS, order_RowId, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_Orders, DMEnums.SyncStackOperations.UPDATE, SyncStack.FIELD_ORDER_DOC_STATUS, order_RowId, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_Orders, DMEnums.SyncStackOperations.UPDATE, SyncStack.FIELD_ORDER_CLIENT_NOTIFICATION_TYPE, order_RowId, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_Orders, DMEnums.SyncStackOperations.UPDATE, SyncStack.FIELD_ORDER_TYPE_PAY, order_RowId, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_Orders, DMEnums.SyncStackOperations.UPDATE, SyncStack.FIELD_ORDER_EMAIL, order_RowId, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_Orders, DMEnums.SyncStackOperations.UPDATE, SyncStack.FIELD_ORDER_COMMENT, order_RowId, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_Orders, DMEnums.SyncStackOperations.UPDATE, SyncStack.FIELD_ORDER_PHONE, order_RowId, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_Orders, DMEnums.SyncStackOperations.UPDATE, SyncStack.FIELD_ORDER_ADDRESS, order_RowId, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_Orders, DMEnums.SyncStackOperations.UPDATE, SyncStack.FIELD_ORDER_CHEQUE_DATA, order_RowId, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_Orders, DMEnums.SyncStackOperations.UPDATE, SyncStack.FIELD_ORDER_PARTNER, order_RowId, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_Orders, DMEnums.SyncStackOperations.UPDATE, SyncStack.FIELD_ORDER_BUYER_CARD, order_RowId, 1, getCurrentMillis()))

        return list
    }

    /**
     * Insert, update and delete entries for one order detail row, each with an empty field.
     */
    private fun getMockOrderDetailsSyncData(): MutableList<SyncStack> {
        val list = mutableListOf<SyncStack>()

        list.add(SyncStack(SQLiteDB.TABLE_OrderDetails, DMEnums.SyncStackOperations.INSERT, "", orderDetails_RowId, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_OrderDetails, DMEnums.SyncStackOperations.UPDATE, "", orderDetails_RowId, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_OrderDetails, DMEnums.SyncStackOperations.DELETE, "", orderDetails_RowId, 1, getCurrentMillis()))

        return list
    }

    /**
     * Single INSERT entry for order payments.
     */
    private fun getMockOrderPaymentsSyncData(): MutableList<SyncStack> {
        val list = mutableListOf<SyncStack>()

        list.add(SyncStack(SQLiteDB.TABLE_OrderPayments, DMEnums.SyncStackOperations.INSERT, "", orderPayments_RowId, 1, getCurrentMillis()))

        return list
    }

    /**
     * Thirteen entries for order refunds: INSERT, DELETE and FINISH, then ten UPDATE entries using
     * the order-refund field constants.
     */
    private fun getMockOrderRefundSyncData(): MutableList<SyncStack> {
        val list = mutableListOf<SyncStack>()

        list.add(SyncStack(SQLiteDB.TABLE_OrderRefunds, DMEnums.SyncStackOperations.INSERT, "", orderRefund_RowId, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_OrderRefunds, DMEnums.SyncStackOperations.DELETE, "", orderRefund_RowId, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_OrderRefunds, DMEnums.SyncStackOperations.FINISH, "", orderRefund_RowId, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_OrderRefunds, DMEnums.SyncStackOperations.UPDATE, SyncStack.FIELD_ORDER_REFUND_ADDRESS, orderRefund_RowId, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_OrderRefunds, DMEnums.SyncStackOperations.UPDATE, SyncStack.FIELD_ORDER_REFUND_CLIENT_NOTIFICATION_TYPE, orderRefund_RowId, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_OrderRefunds, DMEnums.SyncStackOperations.UPDATE, SyncStack.FIELD_ORDER_REFUND_COMMENT, orderRefund_RowId, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_OrderRefunds, DMEnums.SyncStackOperations.UPDATE, SyncStack.FIELD_ORDER_REFUND_DOC_STATUS, orderRefund_RowId, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_OrderRefunds, DMEnums.SyncStackOperations.UPDATE, SyncStack.FIELD_ORDER_REFUND_PAY_STATUS, orderRefund_RowId, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_OrderRefunds, DMEnums.SyncStackOperations.UPDATE, SyncStack.FIELD_ORDER_REFUND_EMAIL, orderRefund_RowId, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_OrderRefunds, DMEnums.SyncStackOperations.UPDATE, SyncStack.FIELD_ORDER_REFUND_TYPE_PAY, orderRefund_RowId, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_OrderRefunds, DMEnums.SyncStackOperations.UPDATE, SyncStack.FIELD_ORDER_REFUND_CHEQUE_DATA, orderRefund_RowId, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_OrderRefunds, DMEnums.SyncStackOperations.UPDATE, SyncStack.FIELD_ORDER_REFUND_PARTNER, orderRefund_RowId, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_OrderRefunds, DMEnums.SyncStackOperations.UPDATE, SyncStack.FIELD_ORDER_REFUND_PHONE, orderRefund_RowId, 1, getCurrentMillis()))

        return list
    }

    /**
     * Insert, delete and update entries for one order refund detail row, in that order.
     */
    private fun getMockOrderDetailsRefundSyncData(): MutableList<SyncStack> {
        val list = mutableListOf<SyncStack>()

        list.add(SyncStack(SQLiteDB.TABLE_OrderRefundDetails, DMEnums.SyncStackOperations.INSERT, "", orderRefundDetail_RowId, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_OrderRefundDetails, DMEnums.SyncStackOperations.DELETE, "", orderRefundDetail_RowId, 1, getCurrentMillis()))
        list.add(SyncStack(SQLiteDB.TABLE_OrderRefundDetails, DMEnums.SyncStackOperations.UPDATE, "", orderRefundDetail_RowId, 1, getCurrentMillis()))

        return list
    }

    /**
     * Single INSERT entry for order refund payments.
     */
    private fun getMockOrderRefundPaymentsSyncData(): MutableList<SyncStack> {
        val list = mutableListOf<SyncStack>()

        list.add(SyncStack(SQLiteDB.TABLE_OrderRefundPayments, DMEnums.SyncStackOperations.INSERT, "", orderRefundPayments_RowId, 1, getCurrentMillis()))

        return list
    }

    /**
     * Single INSERT entry for delivery refund payments.
     */
    private fun getMockDeliveryRefundPaymentsSyncData(): MutableList<SyncStack> {
        val list = mutableListOf<SyncStack>()

        list.add(SyncStack(SQLiteDB.TABLE_DeliveryRefundPayments, DMEnums.SyncStackOperations.INSERT, "", deliveryRefundPayments_RowId, 1, getCurrentMillis()))

        return list
    }

    /**
     * Fills a new Delivery with fixed test values and serverID set to deliveryServer_Id, then
     * writes it to the local database through four DeliveryLocalRepo calls. It only runs from
     * syncDeliveryData, before that phase's entries are synced.
     */
    private fun updateDelivery() {
        val item = Delivery()

        item.serverID = deliveryServer_Id
        item.date = "2019-06-06 00:05:00"
        item.dateTo = "2019-06-06 00:06:00"
        item.dateFrom = "2019-06-06 00:07:00"
        item.taken = false
        item.number = "test number"
        item.barcode = "test barcode"
        item.typePay = DMEnums.TypePay.CARD
        item.inn = "98765432109"
        item.comment = "test comment"
        item.phoneToNotification = "test phone"
        item.email = "test email"
        item.fiscalTagsJson = "test fiscaltahs"
        item.priority = 66
        item.address = "test address"
        item.clientName = "test clientName"
        item.manager = "test manager"
        item.detailsUpdated = true
        // These three use safe calls. If payStatus, docStatus or user is null on a freshly built
        // Delivery, the assignment is skipped without error and no status or user id is set.
        item.payStatus?.serverID = 1
        item.docStatus?.serverID = 1
        item.user?.serverID = 1
        item.KKMNumber = "kkm number"
        item.KKMSessionNumber = 1
        item.chequeNumber = 1
        item.chequeDatePrint = "2019-06-06 00:07:00"
        item.checkPrinted = true
        item.clientNotificationType = DMEnums.ClientNotificationType.EMAIL


        val repo = DeliveryLocalRepo()

        // The same item is passed to updateInDB and then to the cheque-data, printed-flag and
        // notification-type updates. All the fields those calls need are set above, before the
        // first write.
        repo.updateInDB(item)
        repo.updateChequeData(item)
        repo.updateIsCheckPrinted(item)
        repo.updateClientNotificationType(item)

    }

    /**
     * Increments the shared offset before adding it to the clock, so the first call returns the
     * current time plus one. For example, three calls while the clock reads 5000 return 5001, 5002
     * and 5003. Values stay strictly increasing within an instance as long as the system clock
     * does not step backwards.
     */
    private fun getCurrentMillis(): Long {
        millisIterator++
        return System.currentTimeMillis() + millisIterator
    }
}
