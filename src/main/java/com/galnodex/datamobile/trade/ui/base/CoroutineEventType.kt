/*
 * Names the three kinds a CoroutineEvent can carry: start, stop, changed.
 */
package com.galnodex.datamobile.trade.ui.base

enum class CoroutineEventType {
    START,
    STOP,
    CHANGED
}
