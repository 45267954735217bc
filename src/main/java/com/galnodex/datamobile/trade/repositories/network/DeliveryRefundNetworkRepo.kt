/*
 * Builds SOAP request bodies for the server's delivery refund operations, sends them, and wraps
 * each reply in a response object. Every method follows the same path: an XML fragment is built,
 * wrapped by SOAP.generateSOAPRequest, sent with SOAP.sendRequest, and the returned SOAPResult is
 * placed in a SOAPResponseBoolean or a SOAPResponseDeliveryRefund before DataLoader parses its
 * input stream. The class keeps no state of its own. Each request reads Core.deviceID, and the
 * take request also reads Core.currentUser. Most methods address an existing refund by its
 * serverID, while createDeliveryRefund is the only one that parses a refund object from the reply.
 */
package com.galnodex.datamobile.trade.repositories.network

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.DataLoader
import com.galnodex.datamobile.trade.common.SOAP
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import com.galnodex.datamobile.trade.common.objects.ErrorLog
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseBoolean
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseDeliveryRefund
import com.galnodex.datamobile.trade.common.objects.SOAPResult

/**
 * Caller values go straight into element text. Only the free-text fields pass through escapeXml,
 * which replaces & before < and > so the entities it adds are not escaped a second time. For
 * example, "a<b & c" becomes "a&lt;b &amp; c". A null field stays null and then appears in the
 * body as the text "null".
 */
class DeliveryRefundNetworkRepo {

    // Escapes free text placed into the SOAP body so it cannot alter the XML structure
    private fun escapeXml(value: String?): String? =
        value?.replace("&", "&amp;")?.replace("<", "&lt;")?.replace(">", "&gt;")

    /**
     * Unlike the update methods, this takes the refund ID and the new owner's ID directly as Ints,
     * not from a DeliveryRefund, and joins the body with + rather than templates. Both Ints become
     * their decimal text, so 42 and 7 are sent as <DeliveryRefund_ID>42</DeliveryRefund_ID> and
     * <NewUser_ID>7</NewUser_ID>.
     */
    fun changeDeliveryRefundOwner(deliveryRefundInnerID: Int, newOwnerServerID: Int): SOAPResponseBoolean {
        // The operation element declares the service namespace, and each child resets it with
        // xmlns="", so the parameters travel as unqualified elements. The leading space and the >
        // that starts the next line are only whitespace around the tag and do not change the
        // parsed XML.
        val body = " <ChangeDeliveryRefundOwner xmlns=\"http://ws.datamobiletrade/\"\n" +
            ">            <DeviceSN xmlns=\"\">" + Core.deviceID + "</DeviceSN>\n" +
            "            <DeliveryRefund_ID xmlns=\"\">" + deliveryRefundInnerID + "</DeliveryRefund_ID>\n" +
            "            <NewUser_ID xmlns=\"\">" + newOwnerServerID + "</NewUser_ID>\n" +
            "        </ChangeDeliveryRefundOwner>"
        // The SOAPResult from sendRequest is kept inside the wrapper, so callers can inspect
        // soapState and errorMessage as well as the parsed result.
        val soaprb = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(body)))

        // With no input stream, result is left as the wrapper set it, and no error is logged.
        if (soaprb.soapResult.inputStream != null) {
            // The stream is parsed before the state is checked, so a reply with state ERROR_WS
            // still has its body read into result.
            soaprb.result = DataLoader.getBooleanResponseQuery(soaprb.soapResult.inputStream)
            // Only the ERROR_WS state writes to ErrorLog, and only when a stream came back. Any
            // other state returns silently with whatever result parsing produced.
            if (soaprb.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS)
                ErrorLog(soaprb.soapResult.errorMessage).write()
        }
        return soaprb
    }

    /**
     * The user ID comes from the caller, but the delivery it belongs to comes from
     * deliveryRefund.deliveryServerID. The refund's serverID is not sent, because the server
     * assigns it.
     */
    fun createDeliveryRefund(currentUserSeverID: Int, deliveryRefund: DeliveryRefund): SOAPResponseDeliveryRefund {
        // FiscalTags carries the JSON's toString text, escaped, so the quotes in the JSON pass
        // through unchanged while &, < and > are turned into entities.
        val body = " <CreateDeliveryRefund xmlns=\"http://ws.datamobiletrade/\"\n" +
            ">            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
            "            <Delivery_ID xmlns=\"\">${deliveryRefund.deliveryServerID}</Delivery_ID>\n" +
            "            <User_ID xmlns=\"\">$currentUserSeverID</User_ID>\n" +
            "            <Date xmlns=\"\">${deliveryRefund.date}</Date>\n" +
            "            <FiscalTags xmlns=\"\">${escapeXml(deliveryRefund.fiscalTagsJson?.toString())}</FiscalTags>\n" +
            "        </CreateDeliveryRefund>"
        // This method writes nothing to ErrorLog, whatever the SOAP state turns out to be.
        val response = SOAP.sendRequest(SOAP.generateSOAPRequest(body))
        val refund = SOAPResponseDeliveryRefund(response)
        // Both branches return the same wrapper. When the stream is null, the early return leaves
        // deliveryRefund as constructed. Otherwise it holds what parseCreateDeliveryRefund builds
        // from the stream and the delivery's server ID.
        refund.deliveryRefund = if (refund.soapResult.inputStream != null) {
            DataLoader.parseCreateDeliveryRefund(refund.soapResult.inputStream, deliveryRefund.deliveryServerID)
        } else return refund
        return refund
    }

    /**
     * Only the address is sent besides the device and refund IDs, so other edited fields on the
     * object need their own update calls.
     */
    fun updateDeliveryRefundAddress(deliveryRefund: DeliveryRefund): SOAPResponseBoolean {
        val body = " <UpdateDeliveryRefundAddress xmlns=\"http://ws.datamobiletrade/\"\n" +
            ">            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
            "            <DeliveryRefund_ID xmlns=\"\">${deliveryRefund.serverID}</DeliveryRefund_ID>\n" +
            "            <Address xmlns=\"\">${escapeXml(deliveryRefund.address)}</Address>\n" +
            "        </UpdateDeliveryRefundAddress>"
        val soaprb = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(body)))

        if (soaprb.soapResult.inputStream != null) {
            soaprb.result = DataLoader.getBooleanResponseQuery(soaprb.soapResult.inputStream)
            if (soaprb.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS)
                ErrorLog(soaprb.soapResult.errorMessage).write()
        }
        return soaprb
    }

    /**
     * clientNotificationType is read without a safe call, and its value is written as text into
     * the element.
     */
    fun updateDeliveryRefundClientNotificationType(deliveryRefund: DeliveryRefund): SOAPResponseBoolean {
        val body = " <UpdateDeliveryRefundClientNotificationType xmlns=\"http://ws.datamobiletrade/\"\n" +
            ">            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
            "            <DeliveryRefund_ID xmlns=\"\">${deliveryRefund.serverID}</DeliveryRefund_ID>\n" +
            "            <ClientNotificationType xmlns=\"\">${deliveryRefund.clientNotificationType.value}</ClientNotificationType>\n" +
            "        </UpdateDeliveryRefundClientNotificationType>"
        val soaprb = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(body)))

        if (soaprb.soapResult.inputStream != null) {
            soaprb.result = DataLoader.getBooleanResponseQuery(soaprb.soapResult.inputStream)
            if (soaprb.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS)
                ErrorLog(soaprb.soapResult.errorMessage).write()
        }
        return soaprb
    }

    fun updateDeliveryRefundComment(deliveryRefund: DeliveryRefund): SOAPResponseBoolean {
        val body = " <UpdateDeliveryRefundComment xmlns=\"http://ws.datamobiletrade/\"\n" +
            ">            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
            "            <DeliveryRefund_ID xmlns=\"\">${deliveryRefund.serverID}</DeliveryRefund_ID>\n" +
            "            <Comment xmlns=\"\">${escapeXml(deliveryRefund.comment)}</Comment>\n" +
            "        </UpdateDeliveryRefundComment>"
        val soaprb = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(body)))

        if (soaprb.soapResult.inputStream != null) {
            soaprb.result = DataLoader.getBooleanResponseQuery(soaprb.soapResult.inputStream)
            if (soaprb.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS)
                ErrorLog(soaprb.soapResult.errorMessage).write()
        }
        return soaprb
    }

    /**
     * The safe call on docStatus means a refund with no status sends the literal text null as the
     * status ID.
     */
    fun updateDeliveryRefundDocStatus(deliveryRefund: DeliveryRefund): SOAPResponseBoolean {
        val body = " <UpdateDeliveryRefundDocStatus xmlns=\"http://ws.datamobiletrade/\"\n" +
            ">            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
            "            <DeliveryRefund_ID xmlns=\"\">${deliveryRefund.serverID}</DeliveryRefund_ID>\n" +
            "            <DocStatus_ID xmlns=\"\">${deliveryRefund.docStatus?.serverID}</DocStatus_ID>\n" +
            "        </UpdateDeliveryRefundDocStatus>"
        val soaprb = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(body)))

        if (soaprb.soapResult.inputStream != null) {
            soaprb.result = DataLoader.getBooleanResponseQuery(soaprb.soapResult.inputStream)
            if (soaprb.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS)
                ErrorLog(soaprb.soapResult.errorMessage).write()
        }
        return soaprb
    }

    /**
     * Same pattern as the doc status update: a missing payStatus yields the text null rather than
     * an omitted element.
     */
    fun updateDeliveryRefundPayStatus(deliveryRefund: DeliveryRefund): SOAPResponseBoolean {
        val body = " <UpdateDeliveryRefundPayStatus xmlns=\"http://ws.datamobiletrade/\"\n" +
            ">            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
            "            <DeliveryRefund_ID xmlns=\"\">${deliveryRefund.serverID}</DeliveryRefund_ID>\n" +
            "            <PayStatus_ID xmlns=\"\">${deliveryRefund.payStatus?.serverID}</PayStatus_ID>\n" +
            "        </UpdateDeliveryRefundPayStatus>"
        val soaprb = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(body)))

        if (soaprb.soapResult.inputStream != null) {
            soaprb.result = DataLoader.getBooleanResponseQuery(soaprb.soapResult.inputStream)
            if (soaprb.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS)
                ErrorLog(soaprb.soapResult.errorMessage).write()
        }
        return soaprb
    }

    /**
     * The email is escaped like other free text. No format check happens here.
     */
    fun updateDeliveryRefundEmail(deliveryRefund: DeliveryRefund): SOAPResponseBoolean {
        val body = " <UpdateDeliveryRefundEmail xmlns=\"http://ws.datamobiletrade/\"\n" +
            ">            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
            "            <DeliveryRefund_ID xmlns=\"\">${deliveryRefund.serverID}</DeliveryRefund_ID>\n" +
            "            <Email xmlns=\"\">${escapeXml(deliveryRefund.email)}</Email>\n" +
            "        </UpdateDeliveryRefundEmail>"
        val soaprb = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(body)))

        if (soaprb.soapResult.inputStream != null) {
            soaprb.result = DataLoader.getBooleanResponseQuery(soaprb.soapResult.inputStream)
            if (soaprb.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS)
                ErrorLog(soaprb.soapResult.errorMessage).write()
        }
        return soaprb
    }

    /**
     * typePay?.value follows the same rule, so an unset pay type is sent as the text null.
     */
    fun updateDeliveryRefundTypePay(deliveryRefund: DeliveryRefund): SOAPResponseBoolean {
        val body = " <UpdateDeliveryRefundTypePay xmlns=\"http://ws.datamobiletrade/\"\n" +
            ">            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
            "            <DeliveryRefund_ID xmlns=\"\">${deliveryRefund.serverID}</DeliveryRefund_ID>\n" +
            "            <TypePay xmlns=\"\">${deliveryRefund.typePay?.value}</TypePay>\n" +
            "        </UpdateDeliveryRefundTypePay>"
        val soaprb = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(body)))

        if (soaprb.soapResult.inputStream != null) {
            soaprb.result = DataLoader.getBooleanResponseQuery(soaprb.soapResult.inputStream)
            if (soaprb.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS)
                ErrorLog(soaprb.soapResult.errorMessage).write()
        }
        return soaprb
    }

    /**
     * Sends the receipt fields in one request. KKMNumber is the one field that falls back to an
     * empty element: a null kkmNumber makes escapeXml return null, the elvis gives "", and the
     * result is <KKMNumber></KKMNumber>. A null session number, cheque number or print date would
     * still appear as null.
     */
    fun updateDeliveryRefundChequeData(deliveryRefund: DeliveryRefund): SOAPResponseBoolean {
        // FiscalReason is filled from fpd and escaped. The dates and numbers around it are
        // interpolated with their default toString form, so the server must accept that format.
        val body = " <UpdateDeliveryRefundChequeData xmlns=\"http://ws.datamobiletrade/\"\n" +
            ">            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
            "            <DeliveryRefund_ID xmlns=\"\">${deliveryRefund.serverID}</DeliveryRefund_ID>\n" +
            "            <KKMNumber xmlns=\"\">${escapeXml(deliveryRefund.kkmNumber?.toString()) ?: ""}</KKMNumber>\n" +
            "            <KKMSessionNumber xmlns=\"\">${deliveryRefund.kkmSessionNumber}</KKMSessionNumber>\n" +
            "            <ChequeNumber xmlns=\"\">${deliveryRefund.chequeNumber}</ChequeNumber>\n" +
            "            <ChequeDatePrint xmlns=\"\">${deliveryRefund.chequeDatePrint}</ChequeDatePrint>\n" +
            "            <FiscalNumber xmlns=\"\">${deliveryRefund.fiscalDocumentNumber}</FiscalNumber>\n" +
            "            <FiscalReason xmlns=\"\">${escapeXml(deliveryRefund.fpd?.toString())}</FiscalReason>\n" +
            "        </UpdateDeliveryRefundChequeData>"

        val soaprb = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(body)))

        if (soaprb.soapResult.inputStream != null) {
            soaprb.result = DataLoader.getBooleanResponseQuery(soaprb.soapResult.inputStream)
            if (soaprb.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS)
                ErrorLog(soaprb.soapResult.errorMessage).write()
        }
        return soaprb
    }

    /**
     * The cancel flag and the reason go together. isCanceled is written with its toString text,
     * and the reason is escaped as free text.
     */
    fun setDeliveryRefundIsCanceled(deliveryRefund: DeliveryRefund): SOAPResponseBoolean {
        val body = " <SetDeliveryRefundIsCanceled xmlns=\"http://ws.datamobiletrade/\"\n" +
            ">            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
            "            <DeliveryRefund_ID xmlns=\"\">${deliveryRefund.serverID}</DeliveryRefund_ID>\n" +
            "            <IsCanceled xmlns=\"\">${deliveryRefund.isCanceled}</IsCanceled>\n" +
            "            <ReasonCancel xmlns=\"\">${escapeXml(deliveryRefund.reasonCancel)}</ReasonCancel>\n" +
            "        </SetDeliveryRefundIsCanceled>"
        val soaprb = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(body)))

        if (soaprb.soapResult.inputStream != null) {
            soaprb.result = DataLoader.getBooleanResponseQuery(soaprb.soapResult.inputStream)
            if (soaprb.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS)
                ErrorLog(soaprb.soapResult.errorMessage).write()
        }
        return soaprb
    }

    /**
     * Takes the ID and photo data directly rather than from a DeliveryRefund. The Base64 text is
     * inserted unescaped, and its standard alphabet of letters, digits, +, / and = contains none
     * of &, < or >. The name is a non-null String, so escapeXml always returns text here.
     */
    fun addDeliveryRefundPhoto(deliveryRefundID: Int, photoBase64: String, photoNameField: String): SOAPResponseBoolean {
        val body = " <AddDeliveryRefundPhoto xmlns=\"http://ws.datamobiletrade/\"\n" +
            ">            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
            "            <DeliveryRefund_ID xmlns=\"\">$deliveryRefundID</DeliveryRefund_ID>\n" +
            "            <PhotoBase64 xmlns=\"\">$photoBase64</PhotoBase64>\n" +
            "            <Name xmlns=\"\">${escapeXml(photoNameField)}</Name>\n" +
            "        </AddDeliveryRefundPhoto>"

        // The whole encoded photo is part of the body string, so the request grows with the image,
        // about four bytes for every three bytes of photo.
        val soaprb = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(body)))

        if (soaprb.soapResult.inputStream != null) {
            soaprb.result = DataLoader.getBooleanResponseQuery(soaprb.soapResult.inputStream)
            if (soaprb.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS)
                ErrorLog(soaprb.soapResult.errorMessage).write()
        }
        return soaprb
    }

    /**
     * Only dateFinish is sent besides the IDs, in its default toString form.
     */
    fun finishDeliveryRefund(deliveryRefund: DeliveryRefund): SOAPResponseBoolean {
        val body = " <FinishDeliveryRefund xmlns=\"http://ws.datamobiletrade/\"\n" +
            ">            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
            "            <DeliveryRefund_ID xmlns=\"\">${deliveryRefund.serverID}</DeliveryRefund_ID>\n" +
            "            <DateFinish xmlns=\"\">${deliveryRefund.dateFinish}</DateFinish>\n" +
            "        </FinishDeliveryRefund>"

        // The reply is handled like the other boolean operations: parse when a stream exists, and
        // log only on ERROR_WS.
        val soaprb = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(body)))

        if (soaprb.soapResult.inputStream != null) {
            soaprb.result = DataLoader.getBooleanResponseQuery(soaprb.soapResult.inputStream)
            if (soaprb.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS)
                ErrorLog(soaprb.soapResult.errorMessage).write()
        }
        return soaprb
    }

    /**
     * The taking user is not a parameter but is read from Core.currentUser at call time. With no
     * current user the element holds the text null. The device ID, user ID and refund ID are the
     * only values sent.
     */
    fun takeDeliveryRefund(deliveryRefund: DeliveryRefund): SOAPResponseBoolean {
        val body = " <TakeDeliveryRefund xmlns=\"http://ws.datamobiletrade/\"\n" +
            ">            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
            "            <User_ID xmlns=\"\">${Core.currentUser?.serverID}</User_ID>\n" +
            "            <DeliveryRefund_ID xmlns=\"\">${deliveryRefund.serverID}</DeliveryRefund_ID>\n" +
            "        </TakeDeliveryRefund>"
        // The wrapper is returned even when nothing was parsed, so callers should check soapResult
        // before trusting result.
        val soaprb = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(body)))

        if (soaprb.soapResult.inputStream != null) {
            soaprb.result = DataLoader.getBooleanResponseQuery(soaprb.soapResult.inputStream)
            if (soaprb.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS)
                ErrorLog(soaprb.soapResult.errorMessage).write()
        }
        return soaprb
    }
}
