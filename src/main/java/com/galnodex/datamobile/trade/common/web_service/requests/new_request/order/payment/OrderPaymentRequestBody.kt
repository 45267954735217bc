/*
 * Builds the JSON body for an order payment request, which Gson writes using the SerializedName
 * keys. The constructor fills the serialized fields. The orderID and cardTransactionID properties
 * only read and write order_ID and transactionID under other names.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.payment

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * The order id, amount and pay type default to -967 when they are omitted, and the card fields
 * default to null.
 */
class OrderPaymentRequestBody(
    @SerializedName("Order_ID") var order_ID: Int? = -967,
    @SerializedName("Value") var value: Double? = -967.0,
    @SerializedName("TypePay") var typePay: Int? = -967,
    @SerializedName("CardValue") var cardValue: String? = null,
    @SerializedName("CardHolder") var cardHolder: String? = null,
    @SerializedName("CardTransactionID") var transactionID: String? = null,

    syncStackTimestamp: Long?) : BaseRequestBody(){
    /**
     * This property has no backing field, so Gson never writes it. It only aliases order_ID.
     */
    var orderID: Int? get() = order_ID; set(value) { order_ID = value }
    /**
     * Overrides the base property with the syncStackTimestamp constructor argument.
     */
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long? = syncStackTimestamp
    /**
     * This is an alias for transactionID with no backing field, which Gson sends as
     * CardTransactionID.
     */
    var cardTransactionID: String? get() = transactionID; set(value) { transactionID = value }

}
