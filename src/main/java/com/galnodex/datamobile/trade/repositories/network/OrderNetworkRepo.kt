/*
 * Builds SOAP operation bodies that create, update, finish and delete orders on the web service.
 * Each body is passed through SOAP.generateSOAPRequest and SOAP.sendRequest, and the reply is
 * wrapped in a response object. Every request carries Core.deviceID as DeviceSN, and every call
 * except createOrder names the order by its server ID. createOrder turns the reply into an Order
 * with DataLoader.parseCreateOrder, while the other methods store a boolean from
 * DataLoader.getBooleanResponseQuery. Each method returns early on a connection error and writes
 * an ErrorLog when the state is ERROR_WS and a response stream exists.
 */
package com.galnodex.datamobile.trade.repositories.network

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.DataLoader
import com.galnodex.datamobile.trade.common.SOAP
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.objects.ErrorLog
import com.galnodex.datamobile.trade.common.objects.Order
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseBoolean
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseOrder
import com.galnodex.datamobile.trade.common.objects.SOAPResult

/**
 * Keeps no fields. Each method reads only its arguments and the globals it names: Core.deviceID,
 * plus Settings.CURRENT_SHOP for createOrder. Calls on one instance therefore share no client-side
 * state.
 */
class OrderNetworkRepo {

    // Create

    fun createOrder(
        userServerId: Int,
        order: Order,
    ): SOAPResponseOrder {
        // The start tag's closing ">" begins the next line, so the element reads <CreateOrder
        // xmlns="..."\n>, which is still valid XML. Keep that ">" when editing. Each child has
        // xmlns="", which takes it out of the service namespace while the operation element stays
        // in it. Free-text fields go through escapeXml, which replaces "&" before "<" and ">".
        // Otherwise the "&" inside "&lt;" would be escaped again. For example, "a<b&c" becomes
        // "a&lt;b&amp;c".
        val command = (""" <CreateOrder xmlns="http://ws.datamobiletrade/"
>            <DeviceSN xmlns="">${Core.deviceID}</DeviceSN>
            <User_ID xmlns="">$userServerId</User_ID>
            <Shop_ID xmlns="">${Settings.CURRENT_SHOP?.serverID ?: 0}</Shop_ID>
            <Address xmlns="">${escapeXml(order.address)}</Address>
            <Date xmlns="">${order.date}</Date>
            <FiscalTags xmlns="">${escapeXml(order.fiscalTagsJson)}</FiscalTags>
        </CreateOrder>""")

        // The reply is wrapped at once, so every return path below hands back this same object.
        // Its soapResult carries the state, the stream and the error message.
        val response =
            SOAPResponseOrder(SOAP.sendRequest(SOAP.generateSOAPRequest(command)))
        // On ERROR_CONNECTION nothing is logged and order keeps whatever value the wrapper was
        // built with. Callers must check soapState before they trust order.
        if (response.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) return response
        // Both conditions are needed: a stream must be present and the state must be ERROR_WS. A
        // service error that comes without a stream is not logged here.
        if (response.soapResult.inputStream != null &&
            response.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS
        ) {
            // Only soapResult.errorMessage is logged. The method does not return here, so parsing
            // still happens below.
            ErrorLog(response.soapResult.errorMessage).write()
        }
        // Parsing runs for every state that got past the connection check, including ERROR_WS and
        // a null stream. Whatever parseCreateOrder returns for those cases becomes response.order.
        response.order = DataLoader.parseCreateOrder(response.soapResult.inputStream)
        // The caller receives both the parsed order and the raw soapResult, and should use the
        // state to decide whether the order is usable.
        return response
    }

    //================== Update ==================

    fun updateOrderPayStatus(order: Order): SOAPResponseBoolean {
        // Only the order's server ID and the pay-status ID are sent. If payStatus is null, the
        // template writes the text null, giving <PayStatus_ID xmlns="">null</PayStatus_ID>.
        val command = (""" <UpdateOrderPayStatus xmlns="http://ws.datamobiletrade/"
>            <DeviceSN xmlns="">${Core.deviceID}</DeviceSN>
            <Order_ID xmlns="">${order.serverID}</Order_ID>
            <PayStatus_ID xmlns="">${order.payStatus?.serverID}</PayStatus_ID>
        </UpdateOrderPayStatus>""")

        // This is the same send-and-wrap step as in createOrder. The SOAPResponseBoolean keeps
        // whatever result its constructor set until a stream is parsed below.
        val soapResponse = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(command)))
        // A connection error returns before the stream is read. As a result, result is never
        // assigned and no log is written.
        if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) return soapResponse
        // Without a stream there is nothing to parse, so result stays at its initial value and the
        // error is not logged, even for ERROR_WS.
        if (soapResponse.soapResult.inputStream != null) {
            // The boolean is read before the ERROR_WS check. A service error that still carries a
            // body therefore also sets result, and callers should read soapState together with
            // result.
            soapResponse.result = DataLoader.getBooleanResponseQuery(soapResponse.soapResult.inputStream)
            // Logging follows parsing, so an ERROR_WS reply is both parsed and written to the
            // ErrorLog.
            if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {
                ErrorLog(soapResponse.soapResult.errorMessage).write()
            }
        }
        // Every path returns the same wrapper; only its result and soapResult differ by outcome.
        return soapResponse
    }

    /**
     * Works like updateOrderPayStatus but sends docStatus. A null docStatus sends the text null as
     * DocStatus_ID.
     */
    fun updateOrderDocStatus(order: Order): SOAPResponseBoolean {
        val command = (""" <UpdateOrderDocStatus xmlns="http://ws.datamobiletrade/"
>            <DeviceSN xmlns="">${Core.deviceID}</DeviceSN>
            <Order_ID xmlns="">${order.serverID}</Order_ID>
            <DocStatus_ID xmlns="">${order.docStatus?.serverID}</DocStatus_ID>
        </UpdateOrderDocStatus>""")

        val soapResponse = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(command)))
        if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) return soapResponse
        if (soapResponse.soapResult.inputStream != null) {
            soapResponse.result = DataLoader.getBooleanResponseQuery(soapResponse.soapResult.inputStream)
            if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {
                ErrorLog(soapResponse.soapResult.errorMessage).write()
            }
        }
        return soapResponse
    }

    /**
     * clientNotificationType is read without a safe call, and its value goes into the element as
     * plain text, without escapeXml.
     */
    fun updateOrderClientNotificationType(order: Order): SOAPResponseBoolean {
        val command = (""" <UpdateOrderClientNotificationType xmlns="http://ws.datamobiletrade/"
>            <DeviceSN xmlns="">${Core.deviceID}</DeviceSN>
            <Order_ID xmlns="">${order.serverID}</Order_ID>
            <ClientNotificationType xmlns="">${order.clientNotificationType.value}</ClientNotificationType>
        </UpdateOrderClientNotificationType>""")

        val soapResponse = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(command)))
        if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) return soapResponse
        if (soapResponse.soapResult.inputStream != null) {
            soapResponse.result = DataLoader.getBooleanResponseQuery(soapResponse.soapResult.inputStream)
            if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {
                ErrorLog(soapResponse.soapResult.errorMessage).write()
            }
        }
        return soapResponse
    }

    /**
     * typePay is read through a safe call. When no pay type is set, TypePay carries the text null.
     */
    fun updateOrderTypePay(order: Order): SOAPResponseBoolean {
        val command = (""" <UpdateOrderTypePay xmlns="http://ws.datamobiletrade/"
>            <DeviceSN xmlns="">${Core.deviceID}</DeviceSN>
            <Order_ID xmlns="">${order.serverID}</Order_ID>
            <TypePay xmlns="">${order.typePay?.value}</TypePay>
        </UpdateOrderTypePay>""")

        val soapResponse = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(command)))
        if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) return soapResponse
        if (soapResponse.soapResult.inputStream != null) {
            soapResponse.result = DataLoader.getBooleanResponseQuery(soapResponse.soapResult.inputStream)
            if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {
                ErrorLog(soapResponse.soapResult.errorMessage).write()
            }
        }
        return soapResponse
    }

    /**
     * Phone is free text, so it passes through escapeXml. A null phoneToNotification still reaches
     * the body as the text null.
     */
    fun updateOrderPhone(order: Order): SOAPResponseBoolean {
        val command = (""" <UpdateOrderPhone xmlns="http://ws.datamobiletrade/"
>            <DeviceSN xmlns="">${Core.deviceID}</DeviceSN>
            <Order_ID xmlns="">${order.serverID}</Order_ID>
            <Phone xmlns="">${escapeXml(order.phoneToNotification)}</Phone>
        </UpdateOrderPhone>""")

        val soapResponse = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(command)))
        if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) return soapResponse
        if (soapResponse.soapResult.inputStream != null) {
            soapResponse.result = DataLoader.getBooleanResponseQuery(soapResponse.soapResult.inputStream)
            if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {
                ErrorLog(soapResponse.soapResult.errorMessage).write()
            }
        }
        return soapResponse
    }

    /**
     * The address is escaped the same way as in createOrder. For example, "A & B" is sent as "A
     * &amp; B".
     */
    fun updateOrderAddress(order: Order): SOAPResponseBoolean {
        val command = (""" <UpdateOrderAddress xmlns="http://ws.datamobiletrade/"
>            <DeviceSN xmlns="">${Core.deviceID}</DeviceSN>
            <Order_ID xmlns="">${order.serverID}</Order_ID>
            <Address xmlns="">${escapeXml(order.address)}</Address>
        </UpdateOrderAddress>""")

        val soapResponse = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(command)))
        if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) return soapResponse
        if (soapResponse.soapResult.inputStream != null) {
            soapResponse.result = DataLoader.getBooleanResponseQuery(soapResponse.soapResult.inputStream)
            if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {
                ErrorLog(soapResponse.soapResult.errorMessage).write()
            }
        }
        return soapResponse
    }

    /**
     * The email is escaped before insertion. For example, "<x@y>" is sent as "&lt;x@y&gt;", which
     * keeps the Email element well formed.
     */
    fun updateOrderEmail(order: Order): SOAPResponseBoolean {
        val command = (""" <UpdateOrderEmail xmlns="http://ws.datamobiletrade/"
>            <DeviceSN xmlns="">${Core.deviceID}</DeviceSN>
            <Order_ID xmlns="">${order.serverID}</Order_ID>
            <Email xmlns="">${escapeXml(order.email)}</Email>
        </UpdateOrderEmail>""")

        val soapResponse = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(command)))
        if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) return soapResponse
        if (soapResponse.soapResult.inputStream != null) {
            soapResponse.result = DataLoader.getBooleanResponseQuery(soapResponse.soapResult.inputStream)
            if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {
                ErrorLog(soapResponse.soapResult.errorMessage).write()
            }
        }
        return soapResponse
    }

    /**
     * The comment is user text and is escaped, so "1 < 2" arrives as "1 &lt; 2" inside Comment.
     */
    fun updateOrderComment(order: Order): SOAPResponseBoolean {
        val command = (""" <UpdateOrderComment xmlns="http://ws.datamobiletrade/"
>            <DeviceSN xmlns="">${Core.deviceID}</DeviceSN>
            <Order_ID xmlns="">${order.serverID}</Order_ID>
            <Comment xmlns="">${escapeXml(order.comment)}</Comment>
        </UpdateOrderComment>""")

        val soapResponse = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(command)))
        if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) return soapResponse
        if (soapResponse.soapResult.inputStream != null) {
            soapResponse.result = DataLoader.getBooleanResponseQuery(soapResponse.soapResult.inputStream)
            if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {
                ErrorLog(soapResponse.soapResult.errorMessage).write()
            }
        }
        return soapResponse
    }

    /**
     * Sends all cheque fields in one call. Only kkmNumber has a fallback: when it is null, the
     * KKMNumber element is left empty. The other fields are written through their string form
     * without escaping. Element names differ from property names: FiscalNumber carries
     * fiscalDocumentNumber and FiscalReason carries fpd.
     */
    fun updateOrderChequeData(order: Order): SOAPResponseBoolean {
        val command = (""" <UpdateOrderChequeData xmlns="http://ws.datamobiletrade/"
>            <DeviceSN xmlns="">${Core.deviceID}</DeviceSN>
            <Order_ID xmlns="">${order.serverID}</Order_ID>
            <KKMNumber xmlns="">${order.kkmNumber ?: ""}</KKMNumber>
            <KKMSessionNumber xmlns="">${order.kkmSessionNumber}</KKMSessionNumber>
            <ChequeNumber xmlns="">${order.chequeNumber}</ChequeNumber>
            <ChequeDatePrint xmlns="">${order.chequeDatePrint}</ChequeDatePrint>
            <FiscalNumber xmlns="">${order.fiscalDocumentNumber}</FiscalNumber>
            <FiscalReason xmlns="">${order.fpd}</FiscalReason>
        </UpdateOrderChequeData>""")

        // The reply is handled exactly as in the other update calls, so result reports the outcome
        // for the whole cheque update rather than for each field.
        val soapResponse = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(command)))
        if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) return soapResponse
        if (soapResponse.soapResult.inputStream != null) {
            soapResponse.result = DataLoader.getBooleanResponseQuery(soapResponse.soapResult.inputStream)
            if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {
                ErrorLog(soapResponse.soapResult.errorMessage).write()
            }
        }
        return soapResponse
    }

    /**
     * Partner_ID comes from partner?.serverID. With no partner set, the service receives the text
     * null.
     */
    fun updateOrderPartner(order: Order): SOAPResponseBoolean {
        val command = (""" <UpdateOrderPartner xmlns="http://ws.datamobiletrade/"
>            <DeviceSN xmlns="">${Core.deviceID}</DeviceSN>
            <Order_ID xmlns="">${order.serverID}</Order_ID>
            <Partner_ID xmlns="">${order.partner?.serverID}</Partner_ID>
        </UpdateOrderPartner>""")

        val soapResponse = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(command)))
        if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) return soapResponse
        if (soapResponse.soapResult.inputStream != null) {
            soapResponse.result = DataLoader.getBooleanResponseQuery(soapResponse.soapResult.inputStream)
            if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {
                ErrorLog(soapResponse.soapResult.errorMessage).write()
            }
        }
        return soapResponse
    }

    /**
     * dateFinish is inserted through its string form, so the service receives whatever text that
     * type produces. Order.date in createOrder is sent the same way.
     */
    fun finishOrder(order: Order): SOAPResponseBoolean {
        val command = (""" <FinishOrder xmlns="http://ws.datamobiletrade/"
>            <DeviceSN xmlns="">${Core.deviceID}</DeviceSN>
            <Order_ID xmlns="">${order.serverID}</Order_ID>
            <DateFinish xmlns="">${order.dateFinish}</DateFinish>
        </FinishOrder>""")

        val soapResponse = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(command)))
        if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) return soapResponse
        if (soapResponse.soapResult.inputStream != null) {
            soapResponse.result = DataLoader.getBooleanResponseQuery(soapResponse.soapResult.inputStream)
            if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {
                ErrorLog(soapResponse.soapResult.errorMessage).write()
            }
        }
        return soapResponse
    }

    /**
     * Takes the server ID directly instead of an Order, so the caller needs only the ID. Its reply
     * handling matches the update methods.
     */
    fun deleteOrder(mOrderServerID: Int): SOAPResponseBoolean {
        val command = (""" <DeleteOrder xmlns="http://ws.datamobiletrade/"
>            <DeviceSN xmlns="">${Core.deviceID}</DeviceSN>
            <Order_ID xmlns="">$mOrderServerID</Order_ID>
        </DeleteOrder>""")
        // No other fields are sent. The service identifies the order by DeviceSN and Order_ID
        // alone.
        val soapResponse = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(command)))
        if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) return soapResponse
        if (soapResponse.soapResult.inputStream != null) {
            soapResponse.result = DataLoader.getBooleanResponseQuery(soapResponse.soapResult.inputStream)
            if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {
                ErrorLog(soapResponse.soapResult.errorMessage).write()
            }
        }
        return soapResponse
    }

    /**
     * BuyerCard_ID comes from buyerCard?.serverID. A missing card sends the text null, just as a
     * missing partner does.
     */
    fun updateOrderBuyerCard(order: Order): SOAPResponseBoolean {
        val command = (""" <UpdateOrderBuyerCard xmlns="http://ws.datamobiletrade/"
>            <DeviceSN xmlns="">${Core.deviceID}</DeviceSN>
            <Order_ID xmlns="">${order.serverID}</Order_ID>
            <BuyerCard_ID xmlns="">${order.buyerCard?.serverID}</BuyerCard_ID>
        </UpdateOrderBuyerCard>""")

        val soapResponse = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(command)))
        if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) return soapResponse
        if (soapResponse.soapResult.inputStream != null) {
            soapResponse.result = DataLoader.getBooleanResponseQuery(soapResponse.soapResult.inputStream)
            if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {
                ErrorLog(soapResponse.soapResult.errorMessage).write()
            }
        }
        // As in every method here, the wrapper is returned on all paths. result only holds a
        // parsed answer when the state was not ERROR_CONNECTION and a stream was present.
        return soapResponse
    }

    // Escapes free text placed into an XML element; null stays null and is written as "null"
    private fun escapeXml(value: Any?): String? =
        value?.toString()
            ?.replace("&", "&amp;")
            ?.replace("<", "&lt;")
            ?.replace(">", "&gt;")

}
