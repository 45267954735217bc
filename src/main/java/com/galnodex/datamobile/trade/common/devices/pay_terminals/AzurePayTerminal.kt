/*
 * Drives a payment terminal over a socket for purchases, refunds and service requests
 * (close-session report, journal report and journal sync). Each request builds an AzureSteps whose
 * JSON builder depends on the operation type, then runs it in a PosTask AsyncTask. The task sends
 * the JSON, reads one reply and retries on response code B4. Its result string is empty on
 * approval and otherwise holds an error code or message. onPostExecute reports success to the
 * listener or passes the error to AzureSteps.handleError.
 */
package com.galnodex.datamobile.trade.common.devices.pay_terminals

import android.content.Context
import android.os.AsyncTask

import com.galnodex.datamobile.trade.common.devices.pay_terminals.azure_wrapper.AzureSteps
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnPayTerminalListener
import com.galnodex.datamobile.trade.common.objects.PurchaseInformation

import java.net.InetSocketAddress

import org.json.JSONObject

class AzurePayTerminal : BasePayTerminal() {

    val address = InetSocketAddress("203.0.113.10", 1978)
    var mContext: Context? = null

    var erc = 333

    override fun initialization(context: Context) {
        mContext = context
    }

    /**
     * Notifies the listener of a disconnect first, then starts the operation chosen by
     * typePurchase using the base-class sum and numberTitle. Any other purchase type starts
     * nothing. True is returned without waiting for the terminal, whose outcome arrives later
     * through PosTask.onPostExecute.
     */
    override fun connectWithPay(): Boolean {
        onPayTerminalListener?.onPayTerminalDisconnected()
        if (typePurchase == DMEnums.TypePurchase.PURCHASE) {
            doPurchase(sum, numberTitle, null, null)
        } else if (typePurchase == DMEnums.TypePurchase.PURCHASE_REFUND) {
            doPurchaseRefund(sum, numberTitle, null, null)
        }
        return true
    }

    override fun printReport_CloseSession() {
        // The string becomes srv_subfunction in an SRV request, and the 0.0 sum is ignored because
        // the SRV branch writes no transaction_amount; the journal methods below follow the same
        // pattern.
        val posSteps = getPosStepsByParam("2")
        PosTask(posSteps, 0.0, AzureTypeOperation.SRV, onPayTerminalListener).execute()
    }

    fun journalSynch() {
        val posSteps = getPosStepsByParam("8")
        PosTask(posSteps, 0.0, AzureTypeOperation.SRV, onPayTerminalListener).execute()
    }

    override fun printReport_JournalSession() {
        val posSteps = getPosStepsByParam("1")
        PosTask(posSteps, 0.0, AzureTypeOperation.SRV, onPayTerminalListener).execute()
    }


    /**
     * Only receiveDataFromEft and getJsonToSendEft are overridden, so getErn, connectSocket,
     * generateBytesToSend, checkResponse and handleError come from the interface's default
     * implementations. The default "EMPTY" means no service subfunction, which is what purchase
     * and refund pass.
     */
    private fun getPosStepsByParam(srvNumber: String = "EMPTY"): AzureSteps {

        val posSteps = object : AzureSteps {
            override fun receiveDataFromEft() {
            }

            override fun getJsonToSendEft(
                sum: Long,
                ern: Long,
                typeOperation: AzureTypeOperation,
                printDefaultSlip: Boolean
            ): String {
                val jsonToSend = JSONObject()

                val transactionModeJson = JSONObject()
                // no_receipts is the inverse of printDefaultSlip; PosTask always passes true, so
                // no_receipts is sent as false.
                transactionModeJson.putOpt("no_receipts", !printDefaultSlip)


                if (typeOperation == AzureTypeOperation.PUR) {
                    jsonToSend.put("message_id", "PUR")
                    jsonToSend.put("transaction_amount", sum)
                } else if (typeOperation == AzureTypeOperation.REF) {
                    jsonToSend.put("message_id", "REF")
                    jsonToSend.put("transaction_amount", sum)
                    // mNumberRRN is read when the JSON is built on the background thread, not when
                    // the task is created.
                    if (mNumberRRN != null && mNumberRRN!!.isNotEmpty()) {
                        jsonToSend.put("rrn", mNumberRRN)
                    }
                }
                // SRV fields are written only when both a real subfunction and the SRV type are
                // given.
                if (srvNumber != "EMPTY") {
                    if (typeOperation == AzureTypeOperation.SRV) {
                        jsonToSend.put("message_id", "SRV")
                        jsonToSend.put("srv_subfunction", srvNumber)
                    }
                }

                jsonToSend.put("ecr", "123")
                // getErn runs at the start of each attempt, so a B4 retry sends a freshly obtained
                // ern.
                jsonToSend.put("ern", ern)
                jsonToSend.putOpt("transaction_mode", transactionModeJson)
                return jsonToSend.toString()
            }

        }
        return posSteps
    }

    override fun doPurchaseRefund(
        mSum: Double,
        mDescribe: String?,
        mEmail: String?,
        mPhone: String?
    ): Boolean {
        PosTask(getPosStepsByParam(), mSum, AzureTypeOperation.REF, onPayTerminalListener).execute()
        return true
    }

    override fun doPurchase(
        mSum: Double,
        mDescribe: String?,
        mEmail: String?,
        mPhone: String?
    ): Boolean {
        PosTask(getPosStepsByParam(), mSum, AzureTypeOperation.PUR, onPayTerminalListener).execute()
        return true
    }


    override fun disconnect(): Boolean {
        return true
    }


    /**
     * Runs one terminal exchange off the main thread. ern and the card fields are filled in
     * doInBackground and read later in onPostExecute.
     */
    class PosTask(
        var azureSteps: AzureSteps,
        var sum: Double,
        var typeOperation: AzureTypeOperation,
        var onPayTerminalListener: OnPayTerminalListener?
    ) : AsyncTask<Void, Void, String>() {
        var ern = -10L
        var rrn = ""
        var maskedCardNumber = ""
        var cardType = ""

        @Deprecated("Deprecated")
        override fun doInBackground(vararg p0: Void?): String {
            // i counts B4 retries, so with syncTimes 10 the request is sent at most 11 times: one
            // first attempt plus ten retries, after which "B4" is returned.
            val syncTimes = 10
            var i = 0
            while (true) {
                ern = azureSteps.getErn(typeOperation)
                // A null socket ends the task at once with a connection-failure message, without
                // retrying.
                val mySocket = azureSteps.connectSocket()
                    ?: return "Не удалось подключиться"
                // The sum is converted to minor units and rounded to the nearest one, e.g. 1.15
                // becomes 115.
                val jsonToSend = azureSteps.getJsonToSendEft(Math.round(sum * 100), ern, typeOperation, true)
                if (mySocket.isConnected) {
                    val outputStream = mySocket.getOutputStream()
                    val inputStream = mySocket.getInputStream()
                    // A single read fills at most 10000 bytes, and checkResponse parses whatever
                    // that read delivered.
                    var buffer = ByteArray(10000)
                    try {
                        outputStream.write(azureSteps.generateBytesToSend(jsonToSend))
                        outputStream.flush()

                        inputStream.read(buffer)

                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                        return "Оборвалось подключение к терминалу"
                    } finally {
                        outputStream.close()
                        inputStream.close()
                        mySocket.close()
                    }
                    var jsonResponse = JSONObject()
                    try {
                        val response = azureSteps.checkResponse(buffer)
                        // A "-1" from checkResponse is thrown and caught below, giving the same
                        // message as a JSON parse failure.
                        if (response == "-1") {
                            throw Exception("Пришел не верный заголовок")
                        }
                        jsonResponse = JSONObject(response)

                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                        return "Пришел не верный заголовок."
                    }
                    // "-NI" is returned when the reply has no non-empty response_code and is not
                    // approved.
                    var errorCode = "-NI"
                    if (jsonResponse.has("approve")) {
                        // On approval, card data is captured only for PUR, and the empty return
                        // string signals success.
                        if (jsonResponse.getString("approve") == "Y") {
                            if (typeOperation == AzureTypeOperation.PUR) {
                                rrn = getValueFromJsonByName("rrn", jsonResponse)
                                cardType = getValueFromJsonByName("issuer_name", jsonResponse)
                                maskedCardNumber = getValueFromJsonByName("pan", jsonResponse)
                            }
                            return ""
                        } else {
                            if (jsonResponse.has("response_code")) {
                                val tempCode = jsonResponse.getString("response_code")
                                if (tempCode.isNotEmpty()) {
                                    errorCode = tempCode
                                }
                            }
                            // Response code B4 is retried up to syncTimes times
                            return if (errorCode == "B4") {
                                if (i < syncTimes) {
                                    i++
                                    continue
                                }
                                errorCode
                            } else {
                                errorCode
                            }

                        }
                    } else {
                        // A reply without an approve field gets the same response_code and B4
                        // handling as a declined one.
                        if (jsonResponse.has("response_code")) {
                            val tempCode = jsonResponse.getString("response_code")
                            if (tempCode.isNotEmpty()) {
                                errorCode = tempCode
                            }
                        }
                        return if (errorCode == "B4") {
                            if (i < syncTimes) {
                                i++
                                continue
                            }
                            errorCode
                        } else {
                            errorCode
                        }
                    }
                } else {
                    return "Оборвалось подключение к терминалу"
                }
            }
        }

        @Deprecated("Deprecated")
        override fun onPostExecute(errorCode: String) {
            // An empty string means success. SRV success notifies no one. PUR passes purchase
            // details, which are null when no rrn came back, and refunds pass null.
            if (errorCode == "") {
                if (typeOperation != AzureTypeOperation.SRV) {
                    if (onPayTerminalListener != null) {
                        if (typeOperation == AzureTypeOperation.PUR) {
                            onPayTerminalListener?.onPayTerminalPurchaseSuccess(null, getPurchaseInformation(rrn))
                        } else {
                            onPayTerminalListener?.onPayTerminalPurchaseSuccess(null, null)
                        }
                    }
                }
            } else {
                // Every non-empty result goes to handleError together with the operation type,
                // whether it is a terminal code, "-NI" or a connection or header message.
                azureSteps.handleError(errorCode, typeOperation)
            }
        }

        /**
         * Returns an empty string when the field is absent or reading it throws, so approved
         * replies with missing fields still succeed.
         */
        private fun getValueFromJsonByName(field: String, jsonObject: JSONObject): String = try {
            if (!jsonObject.has(field)) {
                ""
            } else jsonObject.getString(field) ?: ""
        } catch (e: Exception) {
            ""
        }

        /**
         * An empty rrn yields null. Otherwise the rrn, pan and issuer_name values map to
         * transactionID, cardValue and cardHolder.
         */
        private fun getPurchaseInformation(rrn: String): PurchaseInformation? {
            if (rrn == "") {
                return null
            }
            return PurchaseInformation().apply {
                transactionID = rrn
                cardValue = maskedCardNumber
                cardHolder = cardType
            }
        }
    }


    /**
     * Only PUR, REF and SRV get a message_id from the JSON builder in this class; other types
     * produce JSON without one.
     */
    enum class AzureTypeOperation {
        PUR, REF, VOI, JRN, SRV, ABR, KCH
    }
}
