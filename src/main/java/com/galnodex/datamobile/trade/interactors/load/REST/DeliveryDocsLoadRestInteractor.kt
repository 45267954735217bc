/*
 * Pulls delivery, delivery-refund and delivery-task documents from the server and merges them into
 * the local SQLite tables. Each public load method fetches through DeliveryDocsRestRepo, hands
 * each document to its matching parse method, and gathers one DocClearObject for every document
 * parsed without an exception. That list then goes to DocsClearInteractor.clearApprovedDocs. Parse
 * methods may call the server back to take a document when it belongs to the current user on this
 * device, and they set the shared needSound flag when a newly inserted document calls for it.
 */
package com.galnodex.datamobile.trade.interactors.load.REST

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.extensions.orZero
import com.galnodex.datamobile.trade.common.extensions.removeLineBreaks
import com.galnodex.datamobile.trade.common.extensions.removeUnprintableSymbols
import com.galnodex.datamobile.trade.common.extensions.toMaskStringFromMillis
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.LogManager
import com.galnodex.datamobile.trade.common.helpers.LogTag
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.marking.Kiz
import com.galnodex.datamobile.trade.common.marking.MarkingLocator
import com.galnodex.datamobile.trade.common.objects.Art
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.DeliveryDetailsBarcode
import com.galnodex.datamobile.trade.common.objects.DeliveryTask
import com.galnodex.datamobile.trade.common.objects.DocClearObject
import com.galnodex.datamobile.trade.common.web_service.data.DeliveryRefundXMLObject
import com.galnodex.datamobile.trade.common.web_service.data.DeliveryXMLObject
import com.galnodex.datamobile.trade.common.web_service.response.GetDeviceDeliveryDocs
import com.galnodex.datamobile.trade.common.web_service.response.GetDeviceDeliveryRefundDocs
import com.galnodex.datamobile.trade.common.web_service.response.GetDeviceDeliveryTaskDocs
import com.galnodex.datamobile.trade.interactors.DocsClearInteractor
import com.galnodex.datamobile.trade.repositories.local.ArtCharLocalRepo
import com.galnodex.datamobile.trade.repositories.local.ArtLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryDetailBarcodesLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryDetailLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryPaymentLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryRefundDetailLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryRefundLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryRefundPaymentLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryTaskLocalRepo
import com.galnodex.datamobile.trade.repositories.local.UserLocalRepo
import com.galnodex.datamobile.trade.repositories.rest.delivery.DeliveryDocsRestRepo
import com.galnodex.datamobile.trade.repositories.rest.delivery.DeliveryRestRepo
import com.galnodex.datamobile.trade.repositories.rest.delivery_refund.DeliveryRefundRestRepo
import com.galnodex.datamobile.trade.repositories.rest.delivery_task.DeliveryTaskRestRepo

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext

class DeliveryDocsLoadRestInteractor: CoroutineScope {
    /**
     * Work runs on the IO dispatcher. SupervisorJob means a failing child coroutine started in
     * this scope does not cancel its siblings or the scope; the load methods themselves switch
     * with withContext rather than launching.
     */
    override val coroutineContext = Dispatchers.IO + SupervisorJob()

    private lateinit var artLocalRepo: ArtLocalRepo
    private lateinit var artCharLocalRepo: ArtCharLocalRepo

    private lateinit var deliveryRestRepo: DeliveryRestRepo
    private lateinit var deliveryRefundRestRepo: DeliveryRefundRestRepo
    private lateinit var deliveryTaskRestRepo: DeliveryTaskRestRepo
    private lateinit var deliveryDocsRestRepo: DeliveryDocsRestRepo

    private lateinit var deliveryPaymentLocalRepo: DeliveryPaymentLocalRepo
    private lateinit var deliveryDetailLocalRepo: DeliveryDetailLocalRepo
    private lateinit var deliveryDetailBarcodesLocalRepo: DeliveryDetailBarcodesLocalRepo
    private lateinit var deliveryLocalRepo: DeliveryLocalRepo
    private lateinit var deliveryRefundLocalRepo: DeliveryRefundLocalRepo
    private lateinit var deliveryRefundDetailLocalRepo: DeliveryRefundDetailLocalRepo
    private lateinit var deliveryTaskLocalRepo: DeliveryTaskLocalRepo
    private lateinit var userLocalRepo: UserLocalRepo
    private lateinit var deliveryRefundPaymentLocalRepo: DeliveryRefundPaymentLocalRepo

    /**
     * Set to true when a document not yet in the local base is inserted and either belongs to the
     * current user or carries a user whose serverID is zero or below. Code here only ever sets it
     * to true, so once set it stays set for the life of this instance.
     */
    private var needSound = false

    private var docsClearInteractor: DocsClearInteractor

    /**
     * Every repository and the clear interactor are created eagerly, so no lateinit field can be
     * read before it is set.
     */
    init {
        artLocalRepo = ArtLocalRepo()
        artCharLocalRepo = ArtCharLocalRepo()

        deliveryRestRepo = DeliveryRestRepo()
        deliveryRefundRestRepo = DeliveryRefundRestRepo()
        deliveryTaskRestRepo = DeliveryTaskRestRepo()
        deliveryDocsRestRepo = DeliveryDocsRestRepo()

        deliveryPaymentLocalRepo = DeliveryPaymentLocalRepo()
        deliveryDetailLocalRepo = DeliveryDetailLocalRepo()
        deliveryDetailBarcodesLocalRepo = DeliveryDetailBarcodesLocalRepo()
        deliveryLocalRepo = DeliveryLocalRepo()
        deliveryRefundLocalRepo = DeliveryRefundLocalRepo()
        deliveryRefundDetailLocalRepo = DeliveryRefundDetailLocalRepo()
        deliveryTaskLocalRepo = DeliveryTaskLocalRepo()
        userLocalRepo = UserLocalRepo()
        deliveryRefundPaymentLocalRepo = DeliveryRefundPaymentLocalRepo()

        docsClearInteractor = DocsClearInteractor()
    }

    /**
     * Full sync of all three document kinds. Each response body may be null, and the parse methods
     * turn that into an empty list. Returns true once it finishes. Per-document failures are
     * caught inside the parse methods and do not reach the caller.
     */
    suspend fun loadDeliveriesDocs(): Boolean {
        val timeStart = System.currentTimeMillis()
        LogManager.writeLogIfNeed(
            LogTag.APP, "loadDeliveriesDocs() time=${timeStart}"
        )
        // All three requests finish before any parsing starts. The clear list is built in order:
        // deliveries, then refunds, then tasks.
        withContext(Dispatchers.IO) {
            val docsClearing: ArrayList<DocClearObject> = arrayListOf()
            // Загрузка
            val getDeviceDeliveryDocsResponse = deliveryDocsRestRepo.getDeviceDeliveryDocs()
            val getDeviceDeliveryRefundDocsResponse = deliveryDocsRestRepo.getDeviceDeliveryRefundDocs()
            val deliveryTaskDocs = deliveryDocsRestRepo.getDeviceDeliveryTasks()
            docsClearing.addAll(parseGetDeliveryDocs(getDeviceDeliveryDocsResponse.responseBody))
            docsClearing.addAll(parseGetDeliveryRefundDocs(getDeviceDeliveryRefundDocsResponse.responseBody))
            docsClearing.addAll(parseGetDeliveryTaskDocs(deliveryTaskDocs.responseBody))

            // Clearing runs only when at least one document parsed without error, so a sync that
            // yields nothing never calls the clear interactor.
            if (docsClearing.isNotEmpty()) docsClearInteractor.clearApprovedDocs(docsClearing)
        }
        LogManager.writeLogIfNeed(
            LogTag.APP, "FINISHED loadDeliveriesDocs() time=${timeStart}"
        )
        return true
    }

    /**
     * Like loadDeliveriesDocs, but asks the server only for the documents this device has already
     * started, as listed by the local repositories.
     */
    suspend fun loadDeliveriesDocsDirectly(): Boolean {
        LogManager.writeLogIfNeed(LogTag.APP, "DeliveryDocsLoadRestInteractor: loadDeliveriesDocsDirectly()")
        withContext(Dispatchers.IO) {
            val docsClearing: ArrayList<DocClearObject> = arrayListOf()
            // Загрузка
            val listDeliveries = deliveryLocalRepo.getStartedDeliveryServerIds()
            // The server IDs are sent as one comma-separated string, for example [12, 40, 7]
            // becomes "12,40,7".
            val deliveriesIds = listDeliveries.joinToString(separator = ",")
            val getDeviceDeliveryDocsResponse = deliveryDocsRestRepo.getDeviceDeliveryDocsDirectly(deliveriesIds)

            val listDeliveryRefunds = deliveryRefundLocalRepo.getStartedDeliveryRefundServerIds()
            val deliveryRefundsIds = listDeliveryRefunds.joinToString(separator = ",")
            val getDeviceDeliveryRefundDocsResponse = deliveryDocsRestRepo.getDeviceDeliveryRefundDocsDirectly(deliveryRefundsIds)

            val listDeliveryTasks = deliveryTaskLocalRepo.getStartedDeliveryTaskServerIds()
            val deliveryTasksIds = listDeliveryTasks.joinToString(separator = ",")
            val deliveryTaskDocs = deliveryDocsRestRepo.getDeviceDeliveryTasksDirectly(deliveryTasksIds)

            docsClearing.addAll(parseGetDeliveryDocs(getDeviceDeliveryDocsResponse.responseBody))
            docsClearing.addAll(parseGetDeliveryRefundDocs(getDeviceDeliveryRefundDocsResponse.responseBody))
            docsClearing.addAll(parseGetDeliveryTaskDocs(deliveryTaskDocs.responseBody))

            if (docsClearing.isNotEmpty()) docsClearInteractor.clearApprovedDocs(docsClearing)
        }

        return true
    }

    /**
     * Reloads a single delivery by server ID. It returns false only when the response body or its
     * deliveryDoc is null. When parsing fails, the error is shown, no clear entry is added and
     * true is still returned.
     */
    suspend fun loadDeliveryDocDirectly(serverId: Int): Boolean {
        LogManager.writeLogIfNeed(LogTag.APP, "DeliveryDocsLoadRestInteractor: loadDeliveryDocDirectly() serverId=$serverId")
        return withContext(Dispatchers.IO) {
            val docsClearing: ArrayList<DocClearObject> = arrayListOf()
            val getDeviceDeliveryDocResponse = deliveryDocsRestRepo.getDeviceDeliveryDocDirectly(serverId)
            val deliveryXMLObject = getDeviceDeliveryDocResponse.responseBody?.deliveryDoc ?: return@withContext false
            docsClearing.addAll(parseDelivery(deliveryXMLObject))
            if (docsClearing.isNotEmpty()) docsClearInteractor.clearApprovedDocs(docsClearing)
            true
        }
    }

    /**
     * The refund counterpart of loadDeliveryDocDirectly. A null body or deliveryRefundDoc gives
     * false; otherwise the result is true even if parsing reported an error.
     */
    suspend fun loadDeliveryRefundDocDirectly(serverId: Int): Boolean {
        LogManager.writeLogIfNeed(LogTag.APP, "DeliveryDocsLoadRestInteractor: loadDeliveryRefundDocDirectly() serverId=$serverId")
        return withContext(Dispatchers.IO) {
            val docsClearing: ArrayList<DocClearObject> = arrayListOf()
            val getDeviceDeliveryRefundDocResponse = deliveryDocsRestRepo.getDeviceDeliveryRefundDocDirectly(serverId)
            val deliveryRefundXMLObject = getDeviceDeliveryRefundDocResponse.responseBody?.deliveryRefundDoc ?: return@withContext false
            docsClearing.addAll(parseDeliveryRefund(deliveryRefundXMLObject))
            if (docsClearing.isNotEmpty()) docsClearInteractor.clearApprovedDocs(docsClearing)
            true
        }
    }

    /**
     * The task counterpart of loadDeliveryDocDirectly. It returns false only when the body or its
     * deliveryTask is missing.
     */
    suspend fun loadDeliveryTaskDocDirectly(serverId: Int): Boolean {
        LogManager.writeLogIfNeed(LogTag.APP, "DeliveryDocsLoadRestInteractor: loadDeliveryTaskDocDirectly() serverId=$serverId")
        return withContext(Dispatchers.IO) {
            val docsClearing: ArrayList<DocClearObject> = arrayListOf()
            val getDeviceDeliveryTaskDocResponse = deliveryDocsRestRepo.getDeviceDeliveryTaskDocDirectly(serverId)
            val deviceDeliveryTask = getDeviceDeliveryTaskDocResponse.responseBody?.deliveryTask ?: return@withContext false
            docsClearing.addAll(parseDeliveryTask(deviceDeliveryTask))
            if (docsClearing.isNotEmpty()) docsClearInteractor.clearApprovedDocs(docsClearing)
            true
        }
    }

    /**
     * Turns a bulk delivery response into clear entries. A null response or a null deliveryDocs
     * list gives an empty list. Each document is parsed on its own, so one failing document does
     * not stop the rest.
     */
    private suspend fun parseGetDeliveryDocs(deliveryDocResponse: GetDeviceDeliveryDocs?): List<DocClearObject> {
        val docsClearing: ArrayList<DocClearObject> = arrayListOf()
        val getDeliveryDocsResponse = deliveryDocResponse ?: return docsClearing
        val docs = getDeliveryDocsResponse.deliveryDocs ?: return docsClearing
        for (doc in docs) {
            docsClearing += parseDelivery(doc)
        }

        return docsClearing
    }

    /**
     * Same pattern for refunds. A null response or a null deliveryRefundDocs list gives an empty
     * result.
     */
    private suspend fun parseGetDeliveryRefundDocs(deliveryRefundDocResponse: GetDeviceDeliveryRefundDocs?): List<DocClearObject> {
        val docsClearing: ArrayList<DocClearObject> = arrayListOf()
        val getDeliveryRefundDocsResponse = deliveryRefundDocResponse ?: return docsClearing
        val docs = getDeliveryRefundDocsResponse.deliveryRefundDocs ?: return docsClearing
        for (doc in docs) {
            docsClearing += parseDeliveryRefund(doc)
        }

        return docsClearing
    }

    /**
     * Same pattern for tasks. A null response or a null deliveryTaskDocs list gives an empty
     * result.
     */
    private suspend fun parseGetDeliveryTaskDocs(deliveryTaskDocResponse: GetDeviceDeliveryTaskDocs?): List<DocClearObject> {
        val docsClearing: ArrayList<DocClearObject> = arrayListOf()
        val getDeliveryTaskDocs = deliveryTaskDocResponse ?: return docsClearing
        val tasks = getDeliveryTaskDocs.deliveryTaskDocs ?: return docsClearing
        for (task in tasks) {
            docsClearing += parseDeliveryTask(task)
        }

        return docsClearing
    }

    /**
     * Applies one task to the local base: delete it, or decide if it is taken, then insert or
     * update it. Deleted tasks still produce a DELIVERY_TASK clear entry, because the entry is
     * added after the branch. Any exception other than cancellation skips the entry.
     */
    private suspend fun parseDeliveryTask(deliveryTask: DeliveryTask): List<DocClearObject> {
        val docsClearing: ArrayList<DocClearObject> = ArrayList()
        try {
            if (deliveryTask.isDeleted) {
                deliveryTaskLocalRepo.deleteFromDB(deliveryTask)
            } else {
                // Matches only when the task carries a non-empty device serial number equal to
                // this device's ID.
                val sameDeviceSN = (!Utils.nullOrEmpty(deliveryTask.deviceSN)) && (deliveryTask.deviceSN == Core.deviceID)
                var sameUser = false

                // The non-short-circuit `and` evaluates both null checks. sameUser can become true
                // only when the task user and the current user both exist and their serverIDs are
                // equal.
                if ((deliveryTask.user != null) and (Core.currentUser != null)) {
                    if (deliveryTask.user!!.serverID > 0) {
                        // Only users with a positive serverID are passed to the local user
                        // repository.
                        userLocalRepo.inDB(deliveryTask.user!!)
                    }
                    val currentUser = Core.currentUser
                    sameUser = currentUser != null && deliveryTask.user!!.serverID == currentUser.serverID
                }

                // A non-empty dateStart means the task is already started, so it is marked taken
                // without a server call. Otherwise a take request is sent, and taken is set to
                // true after it regardless of that call's result.
                if (sameUser && sameDeviceSN) {
                    if (!Utils.isDateEmpty(deliveryTask.dateStart)) {
                        deliveryTask.taken = true
                    }
                    else {
                        withContext(Dispatchers.IO) {
                            deliveryTaskRestRepo.takeDeliveryTask(deliveryTask)
                            deliveryTask.taken = true
                        }
                    }
                }

                // запись в БД
                if (SQLQuery.isDeliveryTaskInBase(deliveryTask.serverID)) {
                    // An existing task is rewritten only when the server flags it as updated.
                    // Unflagged tasks keep their local state.
                    if (deliveryTask.isUpdated) {
                        deliveryTaskLocalRepo.updateInDB(deliveryTask)
                    }
                } else {
                    deliveryTaskLocalRepo.insertInDB(deliveryTask)

                    // Если это чужой пользователь или пользователь не определен
                    if (!needSound) {
                        if (!sameUser) {
                            deliveryTask.user?.let {
                                if (it.serverID <= 0) needSound = true
                            }
                        } else needSound = true
                    }
                }
            }
            docsClearing += DocClearObject(deliveryTask.serverID, DMEnums.DocType.DELIVERY_TASK)
        } catch (ex: CancellationException) {
            throw ex
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error), ex.message)
        }

        return docsClearing
    }

    /**
     * Merges one refund with its articles, detail rows and payments. A deleted refund is removed
     * by server ID and everything else is skipped, but it still gets a DELIVERY_REFUND clear
     * entry. A null deliveryRefund returns an empty list.
     */
    private suspend fun parseDeliveryRefund(deliveryRefundXMLObject: DeliveryRefundXMLObject): List<DocClearObject> {
        val docsClearing: ArrayList<DocClearObject> = ArrayList()
        try {
            val deliveryRefund = deliveryRefundXMLObject.deliveryRefund ?: return docsClearing
            // current innerID
            deliveryRefund.innerID = deliveryRefundLocalRepo.getInnerIDByServerID(deliveryRefund.serverID)

            // если загружаем удаленную
            if (deliveryRefund.isDeleted) {
                deliveryRefundLocalRepo.deleteFromDB_ByServerID(deliveryRefund.serverID)
            } else {
                val sameDeviceSN = (!Utils.nullOrEmpty(deliveryRefund.deviceSN)) && (deliveryRefund.deviceSN == Core.deviceID)
                var sameUser = false

                if ((deliveryRefund.user != null) and (Core.currentUser != null)) {
                    if (deliveryRefund.user!!.serverID > 0) {
                        userLocalRepo.inDB(deliveryRefund.user!!)
                    }
                    val currentUser = Core.currentUser
                    sameUser = currentUser != null && deliveryRefund.user!!.serverID == currentUser.serverID
                }

                // Same take rule as for tasks. The take call's response is not checked, and taken
                // is set to true once it returns.
                if (sameUser && sameDeviceSN) {
                    if (!Utils.isDateEmpty(deliveryRefund.dateStart)) {
                        deliveryRefund.taken = true
                    } else {
                        withContext(Dispatchers.IO) {
                            deliveryRefundRestRepo.takeDeliveryRefund(deliveryRefund)
                            deliveryRefund.taken = true
                        }
                    }
                }

                // вставка в базу
                if (SQLQuery.isDeliveryRefundInBase(deliveryRefund.serverID)) {
                    // обновление в базе
                    if (deliveryRefund.isUpdated || deliveryRefund.isDetailsUpdated) {
                        deliveryRefundLocalRepo.updateInDB_ByServerID(deliveryRefund)
                    }
                } else {
                    deliveryRefundLocalRepo.insertInDB(deliveryRefund)
                    // innerID is read again after the insert so that detail rows and payments
                    // below point at the newly created local row.
                    deliveryRefund.innerID = deliveryRefundLocalRepo.getInnerIDByServerID(deliveryRefund.serverID)

                    // Если это чужой пользователь или пользователь не определен.
                    if (!needSound) {
                        if (!sameUser) {
                            deliveryRefund.user?.let {
                                if (it.serverID <= 0) needSound = true
                            }
                        } else needSound = true
                    }
                }

                // настройка артикулов и характеристик
                deliveryRefundXMLObject.deliveryRefundArts?.let { deliveryRefundArts ->
                    if (!deliveryRefund.isDeleted) {
                        for (currentArt in deliveryRefundArts) {
                            doOperationsWithArtItem(currentArt, false)
                            currentArt.chars?.let {
                                for (currentArtChar in it) {
                                    doOperationsWithArtCharItem(currentArtChar, false)
                                }
                            }
                        }
                    }
                }

                // обновление строк
                if (deliveryRefund.isDetailsUpdated) {
                    SQLiteDB.getInstance().execSQL("DELETE FROM ${SQLiteDB.TABLE_DeliveryRefundDetails} " +
                            "WHERE DeliveryRefund_ID = ${deliveryRefund.innerID}")
                }

                // вставка строк
                deliveryRefundXMLObject.deliveryRefundDetails?.let {
                    for (currentDeliveryRefundDetail in it) {
                        if (currentDeliveryRefundDetail != null) {
                            // Each detail is linked to the refund object before it is saved.
                            // Deleted details are removed; a detail whose serverID already exists
                            // is updated; any other detail is inserted. Null entries are ignored.
                            currentDeliveryRefundDetail.deliveryRefund = deliveryRefund
                            if (currentDeliveryRefundDetail.isDeleted) {
                                deliveryRefundDetailLocalRepo.deleteFromDBByServerID(currentDeliveryRefundDetail)
                                continue
                            }
                            if (deliveryRefundDetailLocalRepo.getCountInDB_ByServerID(currentDeliveryRefundDetail.serverID) > 0) {
                                deliveryRefundDetailLocalRepo.updateInDBByServerID(currentDeliveryRefundDetail)
                                continue
                            }
                            deliveryRefundDetailLocalRepo.insertInDB(currentDeliveryRefundDetail)
                        }
                    }
                }

                // настройка вставки оплат
                deliveryRefundXMLObject.deliveryRefundPayments?.let {
                    // Whenever a payment list is present, even an empty one,
                    // removePrepayedPayments runs first. Payments are then tied to the local
                    // innerID and upserted by serverID.
                    deliveryRefundLocalRepo.removePrepayedPayments(deliveryRefund)
                    for (deliveryRefundPayment in it) {
                        if (deliveryRefundPayment != null) {
                            deliveryRefundPayment.docID = deliveryRefund.innerID
                            if (deliveryRefundPaymentLocalRepo.getCountInDB_ByServerID(deliveryRefundPayment.serverID) > 0) {
                                deliveryRefundPaymentLocalRepo.updateDB(deliveryRefundPayment)
                            } else {
                                deliveryRefundPaymentLocalRepo.insertInDB(deliveryRefundPayment)
                            }
                        }
                    }
                }

            }

            docsClearing += DocClearObject(deliveryRefund.serverID, DMEnums.DocType.DELIVERY_REFUND)
        } catch (ex: CancellationException) {
            throw ex
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error), ex.message)
        }

        return docsClearing
    }

    /**
     * Merges one delivery with its articles, details, detail barcodes and payments. Deleted
     * deliveries are removed. A delivery already started on this device is left untouched and only
     * logged. Both cases still produce a DELIVERY clear entry. A null delivery returns an empty
     * list.
     */
    private suspend fun parseDelivery(deliveryXMLObject: DeliveryXMLObject): List<DocClearObject> {
        val docsClearing: ArrayList<DocClearObject> = ArrayList()
        try {
            val delivery = deliveryXMLObject.delivery ?: return docsClearing

            // Lazy, so the local record is read only when the deleted branch is not taken. A
            // stored startedAt above zero means the delivery was already changed on the device.
            val deliveryInDbStartedAt: Long by lazy { deliveryLocalRepo.getByServerID(serverID = delivery.serverID)?.startedAt.orZero() }

            // если загружаем удаленную
            if (delivery.isDeleted) {
                deliveryLocalRepo.deleteFromDb(delivery)
            } else if ((deliveryInDbStartedAt > 0L)) {
                val startedAtMask = deliveryInDbStartedAt.toMaskStringFromMillis()
                val message = "delivery with serverId=${delivery.serverID} already changed on device at $startedAtMask"
                LogManager.writeLogIfNeed(LogTag.APP, "DeliveryDocsLoadRestInteractor: $message")
            } else {
                val sameDeviceSN = (!Utils.nullOrEmpty(delivery.deviceSN)) && (delivery.deviceSN == Core.deviceID)
                var sameUser = false

                if ((delivery.user != null) and (Core.currentUser != null)) {
                    if (delivery.user!!.serverID > 0) {
                        userLocalRepo.inDB(user = delivery.user!!)
                    }
                    // Safe calls give the same result as in the other parse methods, since both
                    // users are known to be non-null inside this block.
                    sameUser = delivery.user?.serverID == Core.currentUser?.serverID
                }

                if (sameUser && sameDeviceSN) {
                    // Unlike tasks and refunds, taken comes from the take call's response body. A
                    // null body counts as not taken.
                    if (Utils.isDateEmpty(delivery.dateStart)) {
                        val takeResult = withContext(Dispatchers.IO) { deliveryRestRepo.takeDelivery(delivery) }
                        delivery.taken = takeResult.responseBody ?: false
                    } else {
                        delivery.taken = true
                    }
                }

                if (SQLQuery.isDeliveryInBase(delivery.serverID)) {
                    // An existing delivery is updated when either its header or its details are
                    // flagged as updated. Otherwise its local row stays as it is.
                    if (delivery.isUpdated || delivery.isDetailsUpdated) {
                        deliveryLocalRepo.updateInDB(delivery)
                    }
                } else {
                    LogManager.writeLogIfNeed(
                        LogTag.APP, "DeliveryDocsLoadRestInteractor: parseDelivery() before insert " +
                                "delivery serverId=${delivery.serverID}"
                    )

                    deliveryLocalRepo.insertInDB(delivery)

                    if (!needSound) {
                        if (!sameUser) {
                            delivery.user?.let {
                                if (it.serverID <= 0) needSound = true
                            }
                        } else { needSound = true }
                    }
                }

                // Articles and their characteristics are stored before details, so the detail rows
                // written next can find them by server ID.
                deliveryXMLObject.deliveryArts?.let {
                    for (art in it) {
                        doOperationsWithArtItem(currentArt = art, withClear = false)
                        art.chars?.let {
                            for (currentArtChar in it) {
                                doOperationsWithArtCharItem(currentArtChar, false)
                            }
                        }
                    }
                }

                // Details flagged as updated replace the whole local set for this delivery. Every
                // row with the delivery's server ID is removed before the list is applied.
                if (delivery.isDetailsUpdated) {
                    deliveryDetailLocalRepo.deleteAllByDeliveryServerId(deliveryServerId = delivery.serverID)
                }

                deliveryXMLObject.deliveryDetails?.let {
                    for (currentDeliveryDetail in it) {
                        if (currentDeliveryDetail != null) {
                            // Deleted details are removed by serverID. The rest are updated when a
                            // row with that serverID exists and inserted otherwise. Null entries
                            // are skipped.
                            if (currentDeliveryDetail.isDeleted) {
                                deliveryDetailLocalRepo.deleteFromDbByServerId(currentDeliveryDetail.serverID)
                                continue
                            }

                            if (deliveryDetailLocalRepo.getCountInDB_ByServerID(currentDeliveryDetail.serverID) > 0) {
                                deliveryDetailLocalRepo.updateInDBByServerID(currentDeliveryDetail)
                            } else {
                                deliveryDetailLocalRepo.insertInDB(currentDeliveryDetail)
                            }
                        }
                    }
                }

                // Barcodes are processed after details because each one finds its parent row
                // through the detail's server ID.
                deliveryXMLObject.deliveryDetailBarcodes?.let {
                    for (currentDeliveryDetailBarcode in it) {
                        currentDeliveryDetailBarcode?.apply {
                            fillBarcode(currentDeliveryDetailBarcode)
                            val detailRowId = deliveryDetailLocalRepo.getDeliveryDetailRowIdByServerId(this.deliveryDetailsServerId)
                            // An existing barcode is found by parent row and cleaned barcodeFull,
                            // with null compared as "". A match gets its detail server ID updated;
                            // anything else is inserted. Both paths set deliveryDetailsId first.
                            if (deliveryDetailBarcodesLocalRepo.getCountByDetailRowIdAndBarcode(detailRowId, this.barcodeFull ?: "") > 0) {
                                this.deliveryDetailsId = detailRowId
                                deliveryDetailBarcodesLocalRepo.updateDeliveryDetailServerId(this)
                            } else {
                                this.deliveryDetailsId = detailRowId
                                deliveryDetailBarcodesLocalRepo.insertInDB(this)
                            }
                        }
                    }
                }

                deliveryXMLObject.deliveryPayments?.let {
                    // Local payments of this delivery are deleted by server ID before the list is
                    // applied. Unlike refunds, each payment's docID is set to the delivery
                    // serverID, not a local inner ID.
                    deliveryPaymentLocalRepo.deleteByDeliveryServerId(deliveryServerId = delivery.serverID)
                    for (currentDeliveryPayment in it) {
                        if (currentDeliveryPayment != null) {
                            currentDeliveryPayment.docID = delivery.serverID
                            if (deliveryPaymentLocalRepo.getCountInDB_ByServerID(currentDeliveryPayment.serverID) > 0) {
                                deliveryPaymentLocalRepo.updateDB(currentDeliveryPayment)
                            } else {
                                deliveryPaymentLocalRepo.insertInDB(currentDeliveryPayment)
                            }
                        }
                    }
                }
            }

            docsClearing += DocClearObject(delivery.serverID, DMEnums.DocType.DELIVERY)
        } catch (ex: CancellationException) {
            throw ex
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error), ex.message)
        }

        return docsClearing
    }

    /**
     * Normalises a detail barcode in place. Nothing changes when barcodeFull is null or empty.
     */
    private fun fillBarcode(detailBarcode: DeliveryDetailsBarcode) {
        val rawBarcode: String? = detailBarcode.barcodeFull
        if (!rawBarcode.isNullOrEmpty()) {
            if (detailBarcode.barcodeRaw.isNullOrEmpty()) {
                // The unmodified server value is kept in barcodeRaw, but only if barcodeRaw is
                // still empty.
                detailBarcode.barcodeRaw = rawBarcode
            }

            // Unprintable symbols and then line breaks are stripped from the stored full barcode.
            detailBarcode.barcodeFull = rawBarcode.removeUnprintableSymbols().removeLineBreaks()

            if (detailBarcode.barcodeKiz.isNullOrEmpty()) {
                // The marking code is built from the raw value, not the cleaned one. When
                // MarkingLocator finds no marking type, barcodeKiz stays empty.
                val marking = MarkingLocator.getMarkingInstanceByBarcode(rawBarcode)
                if (marking != null) {
                    val fixedBarcode = Kiz(marking.parseBarcode()).fullBarcode
                    detailBarcode.barcodeKiz = fixedBarcode
                }
            }
        }
    }

    /**
     * Deleted articles are removed by serverID. withClear inserts without checking for an existing
     * row; every call shown here passes false. With false, an article whose ServerID already
     * exists in the Arts table is updated and any other article is inserted.
     */
    private fun doOperationsWithArtItem(currentArt: Art, withClear: Boolean) {
        if (currentArt.isDeleted) {
            artLocalRepo.deleteFromDBByServerID(currentArt.serverID)
        } else if (withClear) {
            artLocalRepo.insertInDB(currentArt)
        } else {
            if (SQLQuery.getCountRowsInTable(SQLiteDB.TABLE_Arts, "WHERE ServerID = ${currentArt.serverID}") > 0) {
                artLocalRepo.updateInDBByServerID(currentArt)
            } else {
                artLocalRepo.insertInDB(currentArt)
            }
        }
    }

    /**
     * Mirrors doOperationsWithArtItem for characteristics. Deleted ones are removed; with
     * withClear false, a row is updated when its ServerID exists in the ArtChars table and
     * inserted otherwise.
     */
    private fun doOperationsWithArtCharItem(ac: ArtChar, withClear: Boolean) {
        if (ac.isDeleted) {
            artCharLocalRepo.deleteFromDBByServerID(ac.serverID)
        }
        else if (withClear) {
            artCharLocalRepo.insertInDB(ac)
        }
        else {
            if (SQLQuery.getCountRowsInTable(SQLiteDB.TABLE_ArtChars, "WHERE ServerID = ${ac.serverID}") > 0) {
                artCharLocalRepo.updateInDBByServerID(ac)
            }
            else {
                artCharLocalRepo.insertInDB(ac)
            }
        }
    }
}
