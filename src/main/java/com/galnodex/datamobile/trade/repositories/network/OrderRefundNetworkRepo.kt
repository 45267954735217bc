/*
 * Sends order-refund operations to the SOAP web service. Each public method builds one XML body
 * from the device ID returned by Core.getDeviceID() and fields of an OrderRefund, wraps it with
 * SOAP.generateSOAPRequest, posts it with SOAP.sendRequest, and wraps the resulting SOAPResult in
 * a typed response. When the reply has an input stream, DataLoader reads it: createOrderRefund
 * parses a refund, and every other method reads a boolean. The class holds no state, so calls are
 * independent, and every method after createOrderRefund identifies the refund only by the serverID
 * it finds on the object or is given.
 */
package com.galnodex.datamobile.trade.repositories.network

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.DataLoader
import com.galnodex.datamobile.trade.common.SOAP
import com.galnodex.datamobile.trade.common.objects.OrderRefund
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseBoolean
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseOrderRefund

class OrderRefundNetworkRepo {

    /**
     * The user's server ID is a separate argument, while the order is identified by
     * orderRefund.order?.serverID. If order is null, the Kotlin string template writes the text
     * null into Order_ID.
     */
    fun createOrderRefund(userServerID: Int, orderRefund: OrderRefund): SOAPResponseOrderRefund {
        // The fiscal tags go out as JSON text inside an XML element. They pass through escapeXml,
        // which replaces & first so the ampersands it inserts for < and > are not escaped a second
        // time. For example, a<b&c becomes a&lt;b&amp;c.
        val soapBody =
            " <CreateOrderRefund xmlns=\"http://ws.datamobiletrade/\"\n" +
                    ">            <DeviceSN xmlns=\"\">${Core.getDeviceID()}</DeviceSN>" +
                    "\n            <Order_ID xmlns=\"\">${orderRefund.order?.serverID}</Order_ID>" +
                    "\n            <User_ID xmlns=\"\">${userServerID}</User_ID>" +
                    "\n            <Date xmlns=\"\">${orderRefund.date}</Date>" +
                    "\n            <FiscalTags xmlns=\"\">${escapeXml(orderRefund.getFiscalTagsJson().toString())}</FiscalTags>" +
                    "\n        </CreateOrderRefund>"
        // sendRequest returns a SOAPResult, and the constructor wraps it so the caller gets both
        // the raw state and a parsed refund.
        val soapResponse = SOAPResponseOrderRefund(SOAP.sendRequest(SOAP.generateSOAPRequest(soapBody)))

        // The reply is parsed only when a stream exists. The local orderInnerID goes to the parser
        // along with the stream. Without a stream, nothing is assigned to soapResponse.orderRefund
        // here.
        soapResponse.soapResult.inputStream?.let { inputStream ->
            soapResponse.orderRefund = DataLoader.parseCreateOrderRefund(inputStream, orderRefund.orderInnerID)
        }
        // The response is returned whatever its state, so callers must inspect soapResult
        // themselves.
        return soapResponse
    }
    /**
     * Sends the refund's serverID and dateFinish. Of the two methods that write a document log,
     * this is one.
     */
    fun finishOrderRefund(orderRefund: OrderRefund): SOAPResponseBoolean {
        val soapBody =
            " <FinishOrderRefund xmlns=\"http://ws.datamobiletrade/\"\n" +
                    ">            <DeviceSN xmlns=\"\">${Core.getDeviceID()}</DeviceSN>" +
                    "\n            <OrderRefund_ID xmlns=\"\">${orderRefund.serverID}</OrderRefund_ID>" +
                    "\n            <DateFinish xmlns=\"\">${orderRefund.dateFinish}</DateFinish>" +
                    "\n        </FinishOrderRefund>"
        val soapResponse = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(soapBody)))
        // The boolean is set and the log written only when the reply has a stream. Through ?.name,
        // a missing soapState reaches makeBaseDocLogs as null.
        soapResponse.soapResult.inputStream?.let { inputStream ->
            soapResponse.setResult(DataLoader.getBooleanResponseQuery(inputStream))
            SOAP.makeBaseDocLogs(orderRefund, "FinishOrderRefund", soapResponse.soapResult.soapState?.name)
        }
        return soapResponse
    }
    /**
     * Takes only the server ID, so a refund can be deleted without loading the OrderRefund object.
     */
    fun deleteOrderRefund(serverID: Int): SOAPResponseBoolean {
        val soapBody =
            " <DeleteOrderRefund xmlns=\"http://ws.datamobiletrade/\"\n" +
                    ">            <DeviceSN xmlns=\"\">${Core.getDeviceID()}</DeviceSN>" +
                    "\n            <OrderRefund_ID xmlns=\"\">${serverID}</OrderRefund_ID>" +
                    "\n        </DeleteOrderRefund>"
        val soapResponse = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(soapBody)))
        soapResponse.soapResult.inputStream?.let { inputStream ->
            soapResponse.setResult(DataLoader.getBooleanResponseQuery(inputStream))
        }
        return soapResponse
    }
    /**
     * Sends docStatus?.serverID. A null docStatus therefore appears as the text null inside
     * DocStatus_ID.
     */
    fun updateOrderRefundDocStatus(orderRefund: OrderRefund): SOAPResponseBoolean {
        val soapBody =
            " <UpdateOrderRefundDocStatus xmlns=\"http://ws.datamobiletrade/\"\n" +
                    ">            <DeviceSN xmlns=\"\">${Core.getDeviceID()}</DeviceSN>" +
                    "\n            <OrderRefund_ID xmlns=\"\">${orderRefund.serverID}</OrderRefund_ID>" +
                    "\n            <DocStatus_ID xmlns=\"\">${orderRefund.docStatus?.serverID}</DocStatus_ID>" +
                    "\n        </UpdateOrderRefundDocStatus>"
        val soapResponse = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(soapBody)))
        // Without a stream, no setResult call is made, and the response keeps whatever result
        // SOAPResponseBoolean starts with.
        soapResponse.soapResult.inputStream?.let { inputStream ->
            soapResponse.setResult(DataLoader.getBooleanResponseQuery(inputStream))
        }
        return soapResponse
    }
    /**
     * Same pattern as the document status call, but it sends payStatus?.serverID in PayStatus_ID.
     */
    fun updateOrderRefundPayStatus(orderRefund: OrderRefund): SOAPResponseBoolean {
        val soapBody =
            " <UpdateOrderRefundPayStatus xmlns=\"http://ws.datamobiletrade/\"\n" +
                    ">            <DeviceSN xmlns=\"\">${Core.getDeviceID()}</DeviceSN>" +
                    "\n            <OrderRefund_ID xmlns=\"\">${orderRefund.serverID}</OrderRefund_ID>" +
                    "\n            <PayStatus_ID xmlns=\"\">${orderRefund.payStatus?.serverID}</PayStatus_ID>" +
                    "\n        </UpdateOrderRefundPayStatus>"
        val soapResponse = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(soapBody)))
        soapResponse.soapResult.inputStream?.let { inputStream ->
            soapResponse.setResult(DataLoader.getBooleanResponseQuery(inputStream))
        }
        return soapResponse
    }
    /**
     * Sends typePay?.value, so TypePay holds the value property rather than the object's own
     * string form.
     */
    fun updateOrderRefundTypePay(orderRefund: OrderRefund): SOAPResponseBoolean{
        val soapBody =
            " <UpdateOrderRefundTypePay xmlns=\"http://ws.datamobiletrade/\"\n" +
                    ">            <DeviceSN xmlns=\"\">${Core.getDeviceID()}</DeviceSN>" +
                    "\n            <OrderRefund_ID xmlns=\"\">${orderRefund.serverID}</OrderRefund_ID>" +
                    "\n            <TypePay xmlns=\"\">${orderRefund.typePay?.value}</TypePay>" +
                    "\n        </UpdateOrderRefundTypePay>"
        val soapResponse = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(soapBody)))
        soapResponse.soapResult.inputStream?.let { inputStream ->
            soapResponse.setResult(DataLoader.getBooleanResponseQuery(inputStream))
        }
        return soapResponse
    }
    /**
     * kkmNumber uses ?: "", so a null sends an empty KKMNumber element. The other cheque fields
     * are interpolated as they are. FiscalReason is filled from fpd, and FiscalNumber from
     * fiscalDocumentNumber.
     */
    fun updateOrderRefundChequeData(orderRefund: OrderRefund): SOAPResponseBoolean {
        val soapBody =
            " <UpdateOrderRefundChequeData xmlns=\"http://ws.datamobiletrade/\"\n" +
                    ">            <DeviceSN xmlns=\"\">${Core.getDeviceID()}</DeviceSN>" +
                    "\n            <OrderRefund_ID xmlns=\"\">${orderRefund.serverID}</OrderRefund_ID>" +
                    "\n            <KKMNumber xmlns=\"\">${orderRefund.kkmNumber ?: ""}</KKMNumber>" +
                    "\n            <KKMSessionNumber xmlns=\"\">${orderRefund.kkmSessionNumber}</KKMSessionNumber>" +
                    "\n            <ChequeNumber xmlns=\"\">${orderRefund.chequeNumber}</ChequeNumber>" +
                    "\n            <ChequeDatePrint xmlns=\"\">${orderRefund.chequeDatePrint}</ChequeDatePrint>" +
                    "\n            <FiscalNumber xmlns=\"\">${orderRefund.fiscalDocumentNumber}</FiscalNumber>" +
                    "\n            <FiscalReason xmlns=\"\">${orderRefund.fpd}</FiscalReason>" +
                    "\n        </UpdateOrderRefundChequeData>"
        val soapResponse = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(soapBody)))
        soapResponse.soapResult.inputStream?.let { inputStream ->
            soapResponse.setResult(DataLoader.getBooleanResponseQuery(inputStream))
            // A document log is written under the operation name UpdateOrderRefundChequeData, with
            // the reply state name.
            SOAP.makeBaseDocLogs(orderRefund, "UpdateOrderRefundChequeData", soapResponse.soapResult.soapState?.name)
        }
        return soapResponse
    }
    /**
     * Sends partner?.serverID as Partner_ID.
     */
    fun updateOrderRefundPartner(orderRefund: OrderRefund): SOAPResponseBoolean {
        val soapBody =
            " <UpdateOrderRefundPartner xmlns=\"http://ws.datamobiletrade/\"\n" +
                    ">            <DeviceSN xmlns=\"\">${Core.getDeviceID()}</DeviceSN>" +
                    "\n            <OrderRefund_ID xmlns=\"\">${orderRefund.serverID}</OrderRefund_ID>" +
                    "\n            <Partner_ID xmlns=\"\">${orderRefund.partner?.serverID}</Partner_ID>" +
                    "\n        </UpdateOrderRefundPartner>"
        val soapResponse = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(soapBody)))
        soapResponse.soapResult.inputStream?.let { inputStream ->
            soapResponse.setResult(DataLoader.getBooleanResponseQuery(inputStream))
        }
        return soapResponse
    }
    /**
     * The address is user text, so it is escaped. For example "A & B <1>" is sent as "A &amp; B
     * &lt;1&gt;".
     */
    fun updateOrderRefundAddress(orderRefund: OrderRefund): SOAPResponseBoolean {
        val soapBody =
            " <UpdateOrderRefundAddress xmlns=\"http://ws.datamobiletrade/\"\n" +
                    ">            <DeviceSN xmlns=\"\">${Core.getDeviceID()}</DeviceSN>" +
                    "\n            <OrderRefund_ID xmlns=\"\">${orderRefund.serverID}</OrderRefund_ID>" +
                    "\n            <Address xmlns=\"\">${escapeXml(orderRefund.address)}</Address>" +
                    "\n        </UpdateOrderRefundAddress>"
        val soapResponse = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(soapBody)))
        soapResponse.soapResult.inputStream?.let { inputStream ->
            soapResponse.setResult(DataLoader.getBooleanResponseQuery(inputStream))
        }
        return soapResponse
    }
    /**
     * The email is user text, so it is escaped like the address.
     */
    fun updateOrderRefundEmail(orderRefund: OrderRefund): SOAPResponseBoolean {
        val soapBody =
            " <UpdateOrderRefundEmail xmlns=\"http://ws.datamobiletrade/\"\n" +
                    ">            <DeviceSN xmlns=\"\">${Core.getDeviceID()}</DeviceSN>" +
                    "\n            <OrderRefund_ID xmlns=\"\">${orderRefund.serverID}</OrderRefund_ID>" +
                    "\n            <Email xmlns=\"\">${escapeXml(orderRefund.email)}</Email>" +
                    "\n        </UpdateOrderRefundEmail>"
        val soapResponse = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(soapBody)))
        soapResponse.soapResult.inputStream?.let { inputStream ->
            soapResponse.setResult(DataLoader.getBooleanResponseQuery(inputStream))
        }
        return soapResponse
    }
    /**
     * The comment is free text, so & < > are escaped before insertion.
     */
    fun updateOrderRefundComment(orderRefund: OrderRefund): SOAPResponseBoolean {
        val soapBody =
            " <UpdateOrderRefundComment xmlns=\"http://ws.datamobiletrade/\"\n" +
                    ">            <DeviceSN xmlns=\"\">${Core.getDeviceID()}</DeviceSN>" +
                    "\n            <OrderRefund_ID xmlns=\"\">${orderRefund.serverID}</OrderRefund_ID>" +
                    "\n            <Comment xmlns=\"\">${escapeXml(orderRefund.comment)}</Comment>" +
                    "\n        </UpdateOrderRefundComment>"
        val soapResponse = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(soapBody)))
        soapResponse.soapResult.inputStream?.let { inputStream ->
            soapResponse.setResult(DataLoader.getBooleanResponseQuery(inputStream))
        }
        return soapResponse
    }
    /**
     * The element is named Phone, but its value comes from phoneToNotification.
     */
    fun updateOrderRefundPhone(orderRefund: OrderRefund): SOAPResponseBoolean {
        val soapBody =
            " <UpdateOrderRefundPhone xmlns=\"http://ws.datamobiletrade/\"\n" +
                    ">            <DeviceSN xmlns=\"\">${Core.getDeviceID()}</DeviceSN>" +
                    "\n            <OrderRefund_ID xmlns=\"\">${orderRefund.serverID}</OrderRefund_ID>" +
                    "\n            <Phone xmlns=\"\">${escapeXml(orderRefund.phoneToNotification)}</Phone>" +
                    "\n        </UpdateOrderRefundPhone>"
        val soapResponse = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(soapBody)))
        soapResponse.soapResult.inputStream?.let { inputStream ->
            soapResponse.setResult(DataLoader.getBooleanResponseQuery(inputStream))
        }
        return soapResponse
    }
    /**
     * Sends the enum's ordinal, which is zero-based: the first constant sends 0, the second 1.
     * Reordering or inserting constants in that enum changes the number the server receives.
     */
    fun updateOrderRefundClientNotificationType(orderRefund: OrderRefund): SOAPResponseBoolean {
        val soapBody =
            " <UpdateOrderRefundClientNotificationType xmlns=\"http://ws.datamobiletrade/\"\n" +
                    ">            <DeviceSN xmlns=\"\">${Core.getDeviceID()}</DeviceSN>" +
                    "\n            <OrderRefund_ID xmlns=\"\">${orderRefund.serverID}</OrderRefund_ID>" +
                    "\n            <ClientNotificationType xmlns=\"\">${orderRefund.clientNotificationType.ordinal}</ClientNotificationType>" +
                    "\n        </UpdateOrderRefundClientNotificationType>"
        val soapResponse = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(soapBody)))
        soapResponse.soapResult.inputStream?.let { inputStream ->
            soapResponse.setResult(DataLoader.getBooleanResponseQuery(inputStream))
        }
        return soapResponse
    }

    // Escapes XML special characters so free text cannot break or alter the SOAP body
    private fun escapeXml(value: String?): String? = value
        ?.replace("&", "&amp;")
        ?.replace("<", "&lt;")
        ?.replace(">", "&gt;")

}
