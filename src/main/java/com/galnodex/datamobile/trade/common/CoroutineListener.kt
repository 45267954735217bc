package com.galnodex.datamobile.trade.common

/**
 * !ВНИМАНИЕ! Все изменения в UI, обрабатывать полученные данные на стороне Listener
 */
interface CoroutineListener {
    /**
     * Start, stop and data changes all carry the same CoroutineData shape.
     */
    fun onStartCoroutine(data: CoroutineData)
    fun onStopCoroutine(data: CoroutineData)
    fun onCoroutineDataChanged(data: CoroutineData)
}
