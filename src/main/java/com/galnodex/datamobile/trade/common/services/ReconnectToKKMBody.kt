/*
 * Drops and reopens the device connection and returns true, or stores the exception in error and
 * returns false.
 */
package com.galnodex.datamobile.trade.common.services

internal suspend fun FiscalPrintService.Companion.reconnectToKKMBody(): Boolean {
    try {
        disconnectFromKKM()
        connectToKKM()
        return true
    } catch (e: Exception) {
        error = e
    }

    return false
}
