/*
 * Builds the steps of a terminal exchange on top of the request framing and ERN counters:
 * connecting to a local socket, validating and unwrapping the framed reply, and reporting terminal
 * error codes. Implementers supply the JSON request body and the receiving step. checkResponse
 * expects replies in the same ten-byte framing that generateBytesToSend produces.
 */
package com.galnodex.datamobile.trade.common.devices.pay_terminals.azure_wrapper

import com.galnodex.datamobile.trade.common.devices.pay_terminals.AzurePayTerminal
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.forms.seller.ActivitySellerOrder
import org.json.JSONException
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.Socket

interface AzureSteps : AzureRequestGenerator, AzureErnGenerator {

    fun receiveDataFromEft()
    @Throws(JSONException::class)
    fun getJsonToSendEft(
        sum: Long,
        ern: Long,
        typeOperation: AzurePayTerminal.AzureTypeOperation,
        defaultSlip: Boolean = false
    ): String

    fun checkResponse(responseBytes: ByteArray): String {

        val correctResponseBytes = byteArrayOf(0, 4, 74, 83, 79, 78)
        // Copies the first six reply bytes; a reply shorter than six bytes throws here.
        val bytesToCheck = ByteArray(6).mapIndexed { index, _ ->
            responseBytes[index]
        }.toByteArray()

        return if (correctResponseBytes.contentEquals(bytesToCheck)) {
            val result = mutableListOf<Byte>()

            // Skips the four length bytes after the header and drops every 0 and -47 byte before
            // decoding as UTF-8. A header mismatch yields the string -1 instead.
            for (i in 10..responseBytes.size - 1) {
                if (responseBytes[i] != 0.toByte() && responseBytes[i] != (-47).toByte()) result.add(
                    responseBytes[i]
                )
            }

            result.toByteArray().toString(Charsets.UTF_8)

        } else {
            "-1"
        }
    }

    fun connectSocket(): Socket? {
        val socketAddres = InetSocketAddress(
            "127.0.0.1",
            43888
        )

        val socket = Socket()
        try {
            socket.reuseAddress = true
            // Sets a read timeout of 400 seconds, while the connect call itself has no timeout. On
            // any failure the socket is closed and null is returned, so callers must check for
            // null and close a returned socket.
            socket.soTimeout = 400000
            socket.tcpNoDelay = true
            socket.connect(socketAddres)

            return if (socket.isConnected) socket
            else throw Exception("Не удалось подключиться к терминалу.")

        } catch (e: Exception) {
            e.printStackTrace()
            runCatching { socket.close() }
            return null
        }
    }

    fun handleError(errorCode: String, typeOperation: AzurePayTerminal.AzureTypeOperation): HashMap<String, JSONObject?> {
        val result = hashMapOf<String, JSONObject?>()
        // Whichever branch runs, the map holds only the error code mapped to null.
        result[errorCode] = null

        when (errorCode) {
            "BB" -> Utils.showError("Требуется синхронизировать журнал.")
            "B4" -> {
                // Сдвигаем счётчик ERN для данного типа операции.
                getErn(typeOperation)
                Utils.showError("Ошибка.")
            }
            "JF" -> Utils.showError("Требуется сверка итогов.")
            "FE" -> Utils.showError("Неверный формат сообщения.")
            "UN" -> Utils.showError("Выполнение не возможно из за огранниченого функционала.")
            else -> Utils.showError("Неизвестная ошибка. {$errorCode}")
        }

        return result
    }

    fun startActivityAfterOperation(activity: Class<ActivitySellerOrder>) {

    }
}
