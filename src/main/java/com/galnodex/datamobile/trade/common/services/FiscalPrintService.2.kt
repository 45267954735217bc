package com.galnodex.datamobile.trade.common.services

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.devices.kkm.AtolOnline
import com.galnodex.datamobile.trade.common.devices.kkm.BaseKKM
import com.galnodex.datamobile.trade.common.devices.kkm.DM_KKM
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.KKMException
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.BaseDocument
import com.galnodex.datamobile.trade.common.objects.ChequeData
import com.galnodex.datamobile.trade.common.objects.Delivery
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import com.galnodex.datamobile.trade.common.objects.KKMSession
import com.galnodex.datamobile.trade.common.objects.Order
import com.galnodex.datamobile.trade.common.objects.OrderRefund
import com.galnodex.datamobile.trade.interactors.FiscalPrintInteractor

/**
 * Holds the shared fiscal-printer state in its companion, so every caller works with the same
 * device, state and last error.
 */
class FiscalPrintService {

    companion object {

        private val kkmListener: IKKMStateListener = IKKMStateListener.getInstance()
        private var kkm: BaseKKM? = null

        /**
         * Starts as CLOSE; close, Z-report and cheque printing set it to BUSY and always return it
         * to FREE, never back to CLOSE.
         */
        var currentState: DMEnums.KKMPrintState = DMEnums.KKMPrintState.CLOSE
        private var chequeData: ChequeData? = null
        private var error: Exception? = null

        /**
         * Re-reads the current device on every call and caches it in kkm, so later kkm?. calls use
         * whatever device was fetched last.
         */
        private fun getKKM(): BaseKKM? {
            kkm = DM_KKM.getCurrentKKM()
            return kkm
        }

        /**
         * Asks DM_KKM directly and leaves the cached kkm unchanged.
         */
        fun canPrintCheque(): Boolean {
            val kkm = DM_KKM.getCurrentKKM()
            return kkm != null && DM_KKM.getCurrentKKM().canPrintCheque()
        }

        fun connectToKKM() {
            getKKM()?.connect()
        }

        suspend fun closeSessionCoroutine(doZReport: Boolean): Boolean {
            var result = false

            try {
                currentState = DMEnums.KKMPrintState.BUSY
                connectToKKM()
                // Relies on connectToKKM above having refreshed kkm; without that call, kkm could
                // be null or a stale device.
                kkm?.closeSession(doZReport)
                kkmListener.onKKMSessionClosed()

                // Пишем в базу, что сессия закрыта (в стек синхронизации пишем только не для демо-базы)
                val needWriteToStack = !Settings.USE_DEMO_DB
                val interactor = FiscalPrintInteractor()
                interactor.closeKKMSession(withZReport = ReportZString)
                if (needWriteToStack)
                    // The row id is the table's last autoincrement id, so this assumes the session
                    // being closed is the newest row. Demo databases skip the sync stack.
                    interactor.insertSyncStack(SQLiteDB.TABLE_KKMSessions,
                        DMEnums.SyncStackOperations.UPDATE, ReportZString, SQLQuery.getLastAutoincrementID(SQLiteDB.TABLE_KKMSessions))
                result = true

            } catch (e: Exception) {
                e.printStackTrace()
                error = e
                kkmListener.onKKMError(e)

            } finally {
                // Runs on success and on failure, so a failed close still leaves the state FREE.
                currentState = DMEnums.KKMPrintState.FREE
            }
            return result
        }

        /**
         * Unlike closing and printing, this never changes currentState.
         */
        suspend fun openSessionCoroutine(): Boolean {
            var result = false

            try {
                connectToKKM()
                getKKM()?.openSession()

                val interactor = FiscalPrintInteractor()
                val kkmSession = KKMSession()
                kkmSession.dateStart = Utils.getCurrentDateTime()
                // Falls back to 0 and an empty string when there is no user or device, so the
                // session row is still written.
                kkmSession.userServerId = Core.currentUser?.serverID ?: 0
                kkmSession.kkmNumber = getKKM()?.deviceSN ?: ""
                kkmSession.kkmSessionNumber = getKKM()?.sessionNumber?: 0
                interactor.insertKKMSessionInDB(kkmSession)

                // Пишем в SyncStack
                if (!Settings.USE_DEMO_DB) {
                    // Must follow insertKKMSessionInDB so the last autoincrement id points at the
                    // session row just inserted.
                    interactor.insertSyncStack(SQLiteDB.TABLE_KKMSessions,
                        DMEnums.SyncStackOperations.INSERT, "",
                        SQLQuery.getLastAutoincrementID(SQLiteDB.TABLE_KKMSessions))
                }

                result = true

            } catch (e: Exception) {
                e.printStackTrace()
                error = e
                kkmListener.onKKMError(e)
            }
            return result
        }

        suspend fun printZReport(): Boolean {
            var result = false
            try {
                currentState = DMEnums.KKMPrintState.BUSY
                connectToKKM()
                // Печатаем отчет "Z"
                kkm?.printZReport()


                result = true
            } catch (e: Exception) {
                // Z-report errors go to a toast, not to the listener.
                Utils.showToastAsync(e.message)
                error = e

            } finally {
                currentState = DMEnums.KKMPrintState.FREE
            }
            return result
        }

        suspend fun printCheck(doc: BaseDocument, details: ArrayList<*>?): Boolean {
            // Результат показывает успешность печати.
            try {
                currentState = DMEnums.KKMPrintState.BUSY
                connectToKKM()

                // Если работаем в Атол онлайн - инитим профиль и вызываем ребилд.
                // Это делается для любых видов документов (продажи, возвраты, т.д.).
                val atolOnlineKKM = DM_KKM.getCurrentKKM()

                // Atol Online needs its profile set for this document before rebuild, for every
                // document type.
                if (atolOnlineKKM is AtolOnline) {

                    // Инитим настройки под нужный профиль.
                    atolOnlineKKM.initProfile(doc)
                    kkmListener.onKKMChequePrinting()

                    // Пробуем ребилдить.
                    atolOnlineKKM.rebuild()
                }
                else {
                    kkmListener.onKKMChequePrinting()
                }

                // Смотрим что за документ печатаем и вызываем соответв.печать.
                when (doc) {
                    is Delivery ->
                        getKKM()?.printDeliveryCheck(doc, details)

                    is DeliveryRefund ->
                        getKKM()?.printDeliveryRefundCheck(doc, details)

                    is Order ->
                        getKKM()?.printOrderCheck(doc, details)

                    is OrderRefund ->
                        getKKM()?.printOrderRefundCheck(doc, details)

                    else -> {
                        // Ничего не печатаем.
                    }
                }

                // Запоминаем информацию по пробитому чеку.
                chequeData = ChequeData(
                    getKKM()?.deviceSN,
                    getKKM()?.sessionNumber!!,
                    getKKM()?.chequesQtyOnSession!!,
                    Utils.getCurrentDateTime()
                )

                // Also reached for document types that print nothing, so they report success too.
                return true

            } catch (e: KKMException) {
                // KKMException is only recorded; other exceptions show a toast unless the message
                // is empty or the exception is Atol Online's duplicate-id error.
                error = e

            } catch (e: Exception) {
                // IncomingExternalIdAlreadyExistsException у Атола онлайн не показываем.
                if (e.message.isNullOrEmpty().not() && e !is AtolOnline.IncomingExternalIdAlreadyExistsException)
                    Utils.showToastAsync(e.message)
                error = e

            } finally {
                // Runs after the return true as well.
                currentState = DMEnums.KKMPrintState.FREE

            }
            return false
        }

        /**
         * The parameter hides the stored chequeData. When it is null, nothing is printed, yet the
         * result is true.
         */
        suspend fun printCheckCopy(chequeData: ChequeData?): Boolean {
            var result = false
            try {
                connectToKKM()
                chequeData?.let { getKKM()?.printCopyLastCheque() }
                result = true

            } catch (e: KKMException) {
                error = e

            } catch (e: Exception) {
                Utils.showToastAsync(e.message)
                error = e
            }
            return result
        }

        suspend fun printCheckCopy(number: Int): Boolean {

            var result = false
            try {
                connectToKKM()
                getKKM()?.printCopyCheque(number)
                result = true

            } catch (e: KKMException) {
                error = e

            } catch (e: Exception) {
                Utils.showToastAsync(e.message)
                error = e
            }
            return result
        }
    }
}
