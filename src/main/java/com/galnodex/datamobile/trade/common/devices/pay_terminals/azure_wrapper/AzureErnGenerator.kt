/*
 * Hands out ERN numbers per operation type and keeps them across runs in counter files under the
 * app's files directory. getErn picks the counter file and prefix by type. getLastErn returns the
 * stored counter and writes it back incremented. The prefix and counter are then joined as text
 * and parsed as a Long, so successive PUR calls yield 21, 22, ..., 29, 210.
 */
package com.galnodex.datamobile.trade.common.devices.pay_terminals.azure_wrapper

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.devices.pay_terminals.AzurePayTerminal
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.util.Scanner

interface AzureErnGenerator {
    val PUR_PREF get() = "2"
    val REF_PREF get() = "1"
    val SRV_PREF get() = "3"


    fun getErn(typeOperation: AzurePayTerminal.AzureTypeOperation): Long {

        return getValueFromFileByOperationType(typeOperation)
    }


    private fun getValueFromFileByOperationType(operationType: AzurePayTerminal.AzureTypeOperation): Long {
        val result = getValueFromFileByTypeOperation(operationType)

        // -9 marks an operation type that has no counter file, and it becomes an exception instead
        // of an ERN.
        if (result == (-9L)) throw Exception("Не верный идентификатор команды")

        return result
    }

    private fun getValueFromFileByTypeOperation(operationType: AzurePayTerminal.AzureTypeOperation): Long {
        val result = when (operationType) {
            AzurePayTerminal.AzureTypeOperation.PUR -> PUR_PREF + getLastErn(
                File(
                    Core.context.filesDir, "lastPurId"
                )
            )
            AzurePayTerminal.AzureTypeOperation.REF -> REF_PREF + getLastErn(
                File(
                    Core.context.filesDir, "lastRefId"
                )
            )
            AzurePayTerminal.AzureTypeOperation.SRV -> SRV_PREF + getLastErn(
                File(
                    Core.context.filesDir, "lastSrvId"
                )
            )
            else -> null
        }?.toLong()

        return result ?: -9
    }

    /**
     * A missing file starts the sequence: the call returns 1 and stores 2. Otherwise it returns
     * the stored value and stores that value plus one.
     */
    private fun getLastErn(file: File): String {
        return if (!file.exists()) {
            file.createNewFile()
            val writer = FileWriter(file)
            writer.write("2")
            writer.close()
            "1"

        } else {
            val result = FileReader(file).use { reader -> Scanner(reader).nextLong() }
            val writer = FileWriter(file)
            writer.write((result + 1).toString())
            writer.close()
            result.toString()
        }
    }
}
