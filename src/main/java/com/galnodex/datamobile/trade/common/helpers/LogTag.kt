/*
 * Fixed tags whose names the LogTag overloads use as log tags.
 */
package com.galnodex.datamobile.trade.common.helpers

/** Теги сообщений логирования. */
enum class LogTag {
    APP, CHECKOUT, WEB_SERVICE, SYNC, DATABASE, KKM, ATOL_ONLINE, TAP_2_GO
}
