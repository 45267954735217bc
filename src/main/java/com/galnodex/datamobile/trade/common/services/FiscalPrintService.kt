package com.galnodex.datamobile.trade.common.services

import com.galnodex.datamobile.trade.common.helpers.KKMException
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.KKMData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FiscalPrintService
{
    companion object
    {
        private suspend fun closeAndOpenKKM(): Boolean = withContext(Dispatchers.IO) {
            printReportCoroutine(1)
        }

        // Always returns false; a failure is only recorded in error.
        private suspend fun checkQtyNotSendedDocsCoroutine(): Boolean = withContext(Dispatchers.IO) {

            try {

                if(isConnected()) {

                    notSentChequeQty = getKKM()?.notSentChequeQty

                    // Drop the connection once nothing is left to send and the device is idle
                    if(!isKKMIsBusy && notSentChequeQty == 0)
                        disconnectFromKKM()
                }

            }catch (ex: Exception)
            {
                error = ex
            }

            false
        }

        // Returns false even when the disconnect succeeds; an exception is only stored in error.
        private suspend fun disconnectToKKM(): Boolean = withContext(Dispatchers.IO) {

            try {

                disconnectFromKKM()

            }catch (ex: Exception)
            {
                error = ex
            }

            false
        }

        suspend fun getStatusCoroutine(): KKMData? = withContext(Dispatchers.IO)
        {
            var result: KKMData? = null

            try {
                connectToKKM()
                val kkmd = KKMData()
                // A null device makes !! throw, which lands in the generic catch below, so the
                // user sees a toast and null is returned.
                kkmd.currentMode = getKKM()!!.currentMode
                kkmd.sessionNumber = getKKM()!!.sessionNumber
                kkmd.sessionStatus = getKKM()!!.shiftStatus
                kkmd.cashInCashbox = getKKM()!!.cashInCashBox
                kkmd.batteryLevel = getKKM()!!.batteryLevel
                result = kkmd
            } catch (ex: KKMException){
                error = ex
            }
            catch (ex: Exception){
                Utils.showToastAsync(ex.message)
                error = ex
            }
            result
        }

        suspend fun cashIncomeCoroutine(value: Double): Boolean = withContext(Dispatchers.IO) {

            var result = false

            try {

                connectToKKM()
                // The listener is notified before the cash operation runs, so it fires even if the
                // operation then throws.
                kkmListener.onKKMCashIncoming()
                getKKM()?.cashIncome(value)
                // True whenever no exception is thrown, including when getKKM() is null and the
                // call is skipped.
                result = true

            }catch (ex: KKMException){
                error = ex
            }
            catch (ex: Exception){
                Utils.showToastAsync(ex.message)
                error = ex
            }
            result
        }

        suspend fun cashOutcomeCoroutine(mValue: Double): Boolean = withContext(Dispatchers.IO) {

            var result = false

            try {

                connectToKKM()
                kkmListener.onKKMCashOutcoming()
                // Unlike income, success requires the device to report true; a null device gives
                // false.
                result =  getKKM()?.cashOutcome(mValue) == true

            }catch (ex: KKMException){
                error = ex
            }
            catch (ex: Exception){
                Utils.showToastAsync(ex.message)
                error = ex
            }
            result
        }

        fun getStatus(){

            GlobalScope.launch(Dispatchers.Main) {
                val kkmData = getStatusCoroutine()
                isKKMIsBusy = false

                if (kkmData !=null)
                    kkmListener.onKKMStatusWasGetSuccess(kkmData)
                else
                    kkmListener.onKKMStatusWasGetError(error)
            }
        }

        fun cashIncome(value: Double)
        {
            GlobalScope.launch(Dispatchers.Main) {
                val result = cashIncomeCoroutine(value)

                isKKMIsBusy = false

                if (result)
                    kkmListener.onKKMCashIncomingSuccess()
                else
                    kkmListener.onKKMError(error)
            }
        }


        fun cashOutcome(mValue: Double)
        {
            GlobalScope.launch(Dispatchers.Main) {
                val result = cashOutcomeCoroutine(mValue)
                isKKMIsBusy = false
                if (result)
                    kkmListener.onKKMCashOutcomingSuccess()
                else
                    kkmListener.onKKMError(error)
            }
        }
    }

}
