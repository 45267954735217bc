package com.galnodex.datamobile.trade.common.extensions

import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.objects.BaseDocument
import com.galnodex.datamobile.trade.common.objects.Delivery
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import com.galnodex.datamobile.trade.common.objects.Order
import com.galnodex.datamobile.trade.common.objects.OrderRefund

/** Возвращает имя таблицы в SQLite соответствующее типу документа. */
fun BaseDocument.getDbTableName() = when (this) {
        is Delivery -> SQLiteDB.TABLE_Deliveries
        is DeliveryRefund -> SQLiteDB.TABLE_DeliveryRefunds
        is Order -> SQLiteDB.TABLE_Orders
        is OrderRefund -> SQLiteDB.TABLE_OrderRefunds
        else -> null
    }

/** Возвращает ID для стека синхронизации. Для Поставки возвращает серверный, остальные - внутренний. */
fun BaseDocument.getKeyIdForSyncStack() = when (this) {
        is Delivery -> serverID
        is DeliveryRefund -> innerID
        is Order -> innerID
        is OrderRefund -> innerID
        else -> null
    }
