/*
 * Pairs an event type with the CoroutineData it concerns.
 */
package com.galnodex.datamobile.trade.ui.base

import com.galnodex.datamobile.trade.common.CoroutineData

data class CoroutineEvent(
    val type: CoroutineEventType,
    val data: CoroutineData
)
