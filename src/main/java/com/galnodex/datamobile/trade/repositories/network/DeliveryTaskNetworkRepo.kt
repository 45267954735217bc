/*
 * Sends delivery task changes to the web service: owner change, comment, document status,
 * cancellation, photo upload, finishing and taking a task. Each method builds an operation element
 * carrying Core.deviceID and the task's server ID, wraps it with SOAP.generateSOAPRequest, sends
 * it, and turns the response stream into a boolean with DataLoader. All but takeDeliveryTask write
 * an ErrorLog when the state is ERROR_WS. Free-text fields go through escapeXml, so characters
 * such as '<' or '&' do not break the XML.
 */
package com.galnodex.datamobile.trade.repositories.network

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.DataLoader
import com.galnodex.datamobile.trade.common.SOAP
import com.galnodex.datamobile.trade.common.objects.DeliveryTask
import com.galnodex.datamobile.trade.common.objects.ErrorLog
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseBoolean
import com.galnodex.datamobile.trade.common.objects.SOAPResult

class DeliveryTaskNetworkRepo {
    /**
     * Both IDs are Ints inserted as plain numbers, so they need no escaping.
     */
    fun changeDeliveryTaskOwner(mDeliveryTaskServerID: Int, mNewUserServerID: Int): SOAPResponseBoolean {
        val soapText = (" <ChangeDeliveryTaskOwner xmlns=\"http://ws.datamobiletrade/\"\n" +
                ">            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
                "            <DeliveryTask_ID xmlns=\"\">$mDeliveryTaskServerID</DeliveryTask_ID>\n" +
                "            <NewUser_ID xmlns=\"\">$mNewUserServerID</NewUser_ID>\n" +
                "        </ChangeDeliveryTaskOwner>")
        // The response is wrapped before the stream is checked, so every path returns a
        // SOAPResponseBoolean that carries the raw soapResult, even when nothing was parsed.
        val result = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(soapText)))
        // With no stream there is nothing to parse or log: the result field stays as constructed,
        // and no ErrorLog is written even if the state is an error.
        if (result.soapResult.inputStream == null) return result
        result.result = DataLoader.getBooleanResponseQuery(result.soapResult.inputStream)
        // The boolean is parsed before this check, so an ERROR_WS result keeps whatever DataLoader
        // read from the stream alongside the log entry.
        if (result.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS)
            ErrorLog(result.soapResult.errorMessage).write()
        return result
    }

    /**
     * The comment is escaped, and a null comment would reach the server as the text "null" because
     * escapeXml calls toString on its argument.
     */
    fun updateDeliveryTaskComment(deliveryTask: DeliveryTask): SOAPResponseBoolean {
        val soapText = (" <UpdateDeliveryTaskComment xmlns=\"http://ws.datamobiletrade/\"\n" +
                ">            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
                "            <DeliveryTask_ID xmlns=\"\">${deliveryTask.serverID}</DeliveryTask_ID>\n" +
                "            <Comment xmlns=\"\">${escapeXml(deliveryTask.comment)}</Comment>\n" +
                "        </UpdateDeliveryTaskComment>")
        val result = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(soapText)))
        if (result.soapResult.inputStream == null) return result
        result.result = DataLoader.getBooleanResponseQuery(result.soapResult.inputStream)
        if (result.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS)
            ErrorLog(result.soapResult.errorMessage).write()
        return result
    }

    /**
     * docStatus is read with a safe call, so a task with no status sends the literal text "null"
     * in DocStatus_ID.
     */
    fun updateDeliveryTaskDocStatus(deliveryTask: DeliveryTask): SOAPResponseBoolean {
        val soapText = (" <UpdateDeliveryTaskDocStatus xmlns=\"http://ws.datamobiletrade/\"\n" +
                ">            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
                "            <DeliveryTask_ID xmlns=\"\">${deliveryTask.serverID}</DeliveryTask_ID>\n" +
                "            <DocStatus_ID xmlns=\"\">${deliveryTask.docStatus?.serverID}</DocStatus_ID>\n" +
                "        </UpdateDeliveryTaskDocStatus>")
        val result = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(soapText)))
        if (result.soapResult.inputStream == null) return result
        result.result = DataLoader.getBooleanResponseQuery(result.soapResult.inputStream)
        if (result.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS)
            ErrorLog(result.soapResult.errorMessage).write()
        return result
    }

    /**
     * IsCanceled is written in its toString form without escaping, while ReasonCancel goes through
     * escapeXml.
     */
    fun setDeliveryTaskIsCanceled(deliveryTask: DeliveryTask): SOAPResponseBoolean {
        val soapText = (" <SetDeliveryTaskIsCanceled xmlns=\"http://ws.datamobiletrade/\"\n" +
                ">            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
                "            <DeliveryTask_ID xmlns=\"\">${deliveryTask.serverID}</DeliveryTask_ID>\n" +
                "            <IsCanceled xmlns=\"\">${deliveryTask.isCanceled}</IsCanceled>\n" +
                "            <ReasonCancel xmlns=\"\">${escapeXml(deliveryTask.reasonCancel)}</ReasonCancel>\n" +
                "        </SetDeliveryTaskIsCanceled>")
        val result = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(soapText)))
        if (result.soapResult.inputStream == null) return result
        result.result = DataLoader.getBooleanResponseQuery(result.soapResult.inputStream)
        if (result.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS)
            ErrorLog(result.soapResult.errorMessage).write()
        return result
    }

    /**
     * The Base64 photo text is inserted unescaped, and the Base64 alphabet contains none of the
     * characters that escapeXml replaces. The file name is escaped.
     */
    fun addDeliveryTaskPhoto(deliveryServerID: Int, photoBase64: String, name: String): SOAPResponseBoolean {
        val soapText = (" <AddDeliveryTaskPhoto xmlns=\"http://ws.datamobiletrade/\"\n" +
                ">            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
                "            <DeliveryTask_ID xmlns=\"\">${deliveryServerID}</DeliveryTask_ID>\n" +
                "            <PhotoBase64 xmlns=\"\">$photoBase64</PhotoBase64>\n" +
                "            <Name xmlns=\"\">${escapeXml(name)}</Name>\n" +
                "        </AddDeliveryTaskPhoto>")
        val result = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(soapText)))
        if (result.soapResult.inputStream == null) return result
        result.result = DataLoader.getBooleanResponseQuery(result.soapResult.inputStream)
        if (result.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS)
            ErrorLog(result.soapResult.errorMessage).write()
        return result
    }

    /**
     * dateFinish is inserted in its toString form, so the server receives whatever text that
     * produces, and nothing here formats it.
     */
    fun finishDeliveryTask(deliveryTask: DeliveryTask): SOAPResponseBoolean {
        val soapText = (" <FinishDeliveryTask xmlns=\"http://ws.datamobiletrade/\"\n" +
                ">            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
                "            <DeliveryTask_ID xmlns=\"\">${deliveryTask.serverID}</DeliveryTask_ID>\n" +
                "            <DateFinish xmlns=\"\">${deliveryTask.dateFinish}</DateFinish>\n" +
                "        </FinishDeliveryTask>")
        val result = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(soapText)))
        if (result.soapResult.inputStream == null) return result
        result.result = DataLoader.getBooleanResponseQuery(result.soapResult.inputStream)
        if (result.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS)
            ErrorLog(result.soapResult.errorMessage).write()
        return result
    }

    /**
     * The user comes from Core.currentUser rather than from a parameter, so with no current user
     * the User_ID element holds the text "null". Unlike the other methods, this one writes no
     * ErrorLog on ERROR_WS.
     */
    fun takeDeliveryTask(deliveryTask: DeliveryTask): SOAPResponseBoolean {
        val soapText = (" <TakeDeliveryTask xmlns=\"http://ws.datamobiletrade/\"\n" +
                ">            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
                "            <User_ID xmlns=\"\">${Core.currentUser?.serverID}</User_ID>\n" +
                "            <DeliveryTask_ID xmlns=\"\">${deliveryTask.serverID}</DeliveryTask_ID>\n" +
                "        </TakeDeliveryTask>")
        val result = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(soapText)))
        if (result.soapResult.inputStream == null) return result
        result.result = DataLoader.getBooleanResponseQuery(result.soapResult.inputStream)
        return result
    }

    /**
     * Ampersand goes first, so input that already holds "&lt;" is sent as "&amp;lt;" and comes
     * back unchanged after one unescape.
     */
    private fun escapeXml(value: Any?): String {
        return value.toString()
            .replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
            .replace("\"", "&quot;")
            .replace("'", "&apos;")
    }
}
