/*
 * Sends updates for a single delivery to the SOAP service, one method per server operation. Each
 * body carries Core.deviceID as DeviceSN, plus the delivery's server ID. Every method follows the
 * same path: generateSOAPRequest, sendRequest, wrap the reply in SOAPResponseBoolean, then parse
 * and log. A connection failure returns the wrapper untouched. Otherwise a present stream is
 * parsed by DataLoader.getBooleanResponseQuery into result, and a service-side error is written to
 * ErrorLog while the wrapper is still returned. Free-text fields pass through escapeXml; numeric
 * IDs, code values and the Base64 photo are inserted as they are.
 */
package com.galnodex.datamobile.trade.repositories.network

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.DataLoader
import com.galnodex.datamobile.trade.common.SOAP
import com.galnodex.datamobile.trade.common.objects.Delivery
import com.galnodex.datamobile.trade.common.objects.ErrorLog
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseBoolean
import com.galnodex.datamobile.trade.common.objects.SOAPResult

/**
 * escapeXml replaces & first. If it ran later, the & in &lt; and &gt; would be escaped again. For
 * example, "a<b & c" becomes "a&lt;b &amp; c". Quotes are kept as they are, which is valid in
 * element text. A null value passes through, and the template then prints the text null.
 */
class DeliveryNetworkRepo {

    // Экранирование текста для вставки в XML; null выводится как прежде
    private fun escapeXml(value: String?): String? =
        value?.replace("&", "&amp;")?.replace("<", "&lt;")?.replace(">", "&gt;")

    /**
     * Hands a delivery to a user chosen by the caller, unlike takeDelivery, which uses
     * Core.currentUser. Both IDs are Ints, so nothing in this body needs escaping. result is only
     * assigned when a reply stream exists, so soapResult.soapState is what separates a failed call
     * from a false answer.
     */
    fun changeDeliveryOwner(deliveryServerID: Int, newUserServerID: Int): SOAPResponseBoolean {
        // Инициализируем SOAP запрос
        var soap = " <ChangeDeliveryOwner xmlns=\"http://ws.datamobiletrade/\"\n>" +
                "            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
                "            <Delivery_ID xmlns=\"\">${deliveryServerID}</Delivery_ID>\n" +
                "            <NewUser_ID xmlns=\"\">${newUserServerID}</NewUser_ID>\n" +
                "        </ChangeDeliveryOwner>"
        val request = SOAP.generateSOAPRequest(soap)
        // Отправляем запрос на сервер и получаем ответ
        val result = SOAP.sendRequest(request)
        // Обработка результата запроса
        val soapResponse = SOAPResponseBoolean(result)
        // A connection failure exits before any stream is touched, so result keeps whatever value
        // SOAPResponseBoolean gave it at construction, and nothing is logged.
        if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) {
            return soapResponse
        } else {
            // Извлекаем SOAP ответ
            if (soapResponse.soapResult.inputStream != null) {
                // inputStream is a property of another object, so Kotlin cannot smart-cast it
                // after the null check, and the !! relies on that check. If the stream is null,
                // nothing is parsed or logged and the wrapper is returned as built.
                soapResponse.result = DataLoader.getBooleanResponseQuery(soapResponse.soapResult.inputStream!!)
                // Обрабатываем логическую ошибку ответа сервера
                if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {
                    // The state is tested after parsing, and an ERROR_WS reply is both logged and
                    // returned, so the caller sees the same error message that was written to
                    // ErrorLog.
                    ErrorLog(soapResponse.soapResult.errorMessage).write()
                }
            }
        }
        // Both the path with no stream and the parsed path reach this return; only
        // ERROR_CONNECTION leaves earlier.
        return soapResponse
    }

    /**
     * Uploads one photo for a delivery inline in the SOAP body. photoBase64 is inserted without
     * escaping; the Base64 alphabet (letters, digits, +, / and =) has no &, < or >, so the body
     * stays well-formed. name is free text and goes through escapeXml, so "a<b.jpg" is sent as
     * "a&lt;b.jpg". The whole image travels in one request string.
     */
    fun addDeliveryPhoto(deliveryServerID: Int, photoBase64: String, name: String): SOAPResponseBoolean {
        // Инициализируем SOAP запрос
        var soap = " <AddDeliveryPhoto xmlns=\"http://ws.datamobiletrade/\"\n>" +
                "            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
                "            <Delivery_ID xmlns=\"\">${deliveryServerID}</Delivery_ID>\n" +
                "            <PhotoBase64 xmlns=\"\">${photoBase64}</PhotoBase64>\n" +
                "            <Name xmlns=\"\">${escapeXml(name)}</Name>\n" +
                "        </AddDeliveryPhoto>"
        val request = SOAP.generateSOAPRequest(soap)
        // Отправляем запрос на сервер и получаем ответ
        val result = SOAP.sendRequest(request)
        // Обработка результата запроса
        val soapResponse = SOAPResponseBoolean(result)
        // The photo string was already built and passed to sendRequest before this check, and the
        // method makes no second attempt.
        if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) {
            return soapResponse
        } else {
            // Извлекаем SOAP ответ
            if (soapResponse.soapResult.inputStream != null) {
                soapResponse.result = DataLoader.getBooleanResponseQuery(soapResponse.soapResult.inputStream!!)
                // Обрабатываем логическую ошибку ответа сервера
                if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {
                    ErrorLog(soapResponse.soapResult.errorMessage).write()
                }
            }
        }
        return soapResponse
    }

    /**
     * Reports that a delivery is finished, together with its finish time. dateFinish goes in
     * through its string form, with no formatting or escaping here. The server receives exactly
     * what that value prints as, including the text null if the property can be null.
     */
    fun finishDelivery(delivery: Delivery): SOAPResponseBoolean {
        // Инициализируем SOAP запрос
        var soap = " <FinishDelivery xmlns=\"http://ws.datamobiletrade/\"\n>" +
                "            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
                "            <Delivery_ID xmlns=\"\">${delivery.serverID}</Delivery_ID>\n" +
                "            <DateFinish xmlns=\"\">${delivery.dateFinish}</DateFinish>\n" +
                "        </FinishDelivery>"
        val request = SOAP.generateSOAPRequest(soap)
        // Отправляем запрос на сервер и получаем ответ
        val result = SOAP.sendRequest(request)
        // Обработка результата запроса
        val soapResponse = SOAPResponseBoolean(result)
        // For example, a reply whose state is ERROR_WS but that still has a stream gets result
        // parsed from that stream before the error is logged.
        if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) {
            return soapResponse
        } else {
            // Извлекаем SOAP ответ
            if (soapResponse.soapResult.inputStream != null) {
                soapResponse.result = DataLoader.getBooleanResponseQuery(soapResponse.soapResult.inputStream!!)
                // Обрабатываем логическую ошибку ответа сервера
                if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {
                    ErrorLog(soapResponse.soapResult.errorMessage).write()
                }
            }
        }
        return soapResponse
    }

    /**
     * Sends the delivery's current address text. It is escaped, so "12 Main St & Co" travels as
     * "12 Main St &amp; Co". A null address yields a null element text here, whereas
     * updateDeliveryChequeData turns a null kkmNumber into an empty element.
     */
    fun updateDeliveryAddress(delivery: Delivery): SOAPResponseBoolean {
        // Инициализируем SOAP запрос
        var soap = " <UpdateDeliveryAddress xmlns=\"http://ws.datamobiletrade/\"\n>" +
                "            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
                "            <Delivery_ID xmlns=\"\">${delivery.serverID}</Delivery_ID>\n" +
                "            <Address xmlns=\"\">${escapeXml(delivery.address)}</Address>\n" +
                "        </UpdateDeliveryAddress>"
        val request = SOAP.generateSOAPRequest(soap)
        // Отправляем запрос на сервер и получаем ответ
        val result = SOAP.sendRequest(request)
        // Обработка результата запроса
        val soapResponse = SOAPResponseBoolean(result)
        if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) {
            return soapResponse
        } else {
            // Извлекаем SOAP ответ
            if (soapResponse.soapResult.inputStream != null) {
                soapResponse.result = DataLoader.getBooleanResponseQuery(soapResponse.soapResult.inputStream!!)
                // Обрабатываем логическую ошибку ответа сервера
                if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {
                    ErrorLog(soapResponse.soapResult.errorMessage).write()
                }
            }
        }
        return soapResponse
    }

    /**
     * Sends the delivery's notification setting as clientNotificationType.value. Unlike typePay
     * and the status objects below, it is read without a safe call. The server operation is
     * UpdateDeliveryClientNotificationType, which is not the same as the method name.
     */
    fun updateClientNotificationType(delivery: Delivery): SOAPResponseBoolean {
        // Инициализируем SOAP запрос
        var soap = " <UpdateDeliveryClientNotificationType xmlns=\"http://ws.datamobiletrade/\"\n>" +
                "            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
                "            <Delivery_ID xmlns=\"\">${delivery.serverID}</Delivery_ID>\n" +
                "            <ClientNotificationType xmlns=\"\">${delivery.clientNotificationType.value}</ClientNotificationType>\n" +
                "        </UpdateDeliveryClientNotificationType>"
        val request = SOAP.generateSOAPRequest(soap)
        // Отправляем запрос на сервер и получаем ответ
        val result = SOAP.sendRequest(request)
        // Обработка результата запроса
        val soapResponse = SOAPResponseBoolean(result)
        if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) {
            return soapResponse
        } else {
            // Извлекаем SOAP ответ
            if (soapResponse.soapResult.inputStream != null) {
                // A reply that arrives without an ERROR_WS state is only parsed, not logged.
                soapResponse.result = DataLoader.getBooleanResponseQuery(soapResponse.soapResult.inputStream!!)
                // Обрабатываем логическую ошибку ответа сервера
                if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {
                    ErrorLog(soapResponse.soapResult.errorMessage).write()
                }
            }
        }
        return soapResponse
    }

    /**
     * Sends the delivery's comment through escapeXml, so "<urgent> & fragile" arrives as
     * "&lt;urgent&gt; &amp; fragile". Only this text and the IDs are sent; other delivery fields
     * go through their own update methods.
     */
    fun updateDeliveryComment(delivery: Delivery): SOAPResponseBoolean {
        // Инициализируем SOAP запрос
        var soap = " <UpdateDeliveryComment xmlns=\"http://ws.datamobiletrade/\"\n>" +
                "            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
                "            <Delivery_ID xmlns=\"\">${delivery.serverID}</Delivery_ID>\n" +
                "            <Comment xmlns=\"\">${escapeXml(delivery.comment)}</Comment>\n" +
                "        </UpdateDeliveryComment>"
        val request = SOAP.generateSOAPRequest(soap)
        // Отправляем запрос на сервер и получаем ответ
        val result = SOAP.sendRequest(request)
        // Обработка результата запроса
        val soapResponse = SOAPResponseBoolean(result)
        if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) {
            return soapResponse
        } else {
            // Извлекаем SOAP ответ
            if (soapResponse.soapResult.inputStream != null) {
                soapResponse.result = DataLoader.getBooleanResponseQuery(soapResponse.soapResult.inputStream!!)
                // Обрабатываем логическую ошибку ответа сервера
                if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {
                    ErrorLog(soapResponse.soapResult.errorMessage).write()
                }
            }
        }
        return soapResponse
    }

    /**
     * Sends the server ID of the delivery's document status, not the status object itself. Because
     * of the safe call, a delivery with no docStatus sends the text null in DocStatus_ID. A status
     * whose serverID is 3 sends 3.
     */
    fun updateDeliveryDocStatus(delivery: Delivery): SOAPResponseBoolean {
        // Инициализируем SOAP запрос
        var soap = " <UpdateDeliveryDocStatus xmlns=\"http://ws.datamobiletrade/\"\n>" +
                "            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
                "            <Delivery_ID xmlns=\"\">${delivery.serverID}</Delivery_ID>\n" +
                "            <DocStatus_ID xmlns=\"\">${delivery.docStatus?.serverID}</DocStatus_ID>\n" +
                "        </UpdateDeliveryDocStatus>"
        val request = SOAP.generateSOAPRequest(soap)
        // Отправляем запрос на сервер и получаем ответ
        val result = SOAP.sendRequest(request)
        // Обработка результата запроса
        val soapResponse = SOAPResponseBoolean(result)
        // No method in this class writes to the Delivery it is given, so a failed call leaves the
        // local docStatus as the caller set it.
        if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) {
            return soapResponse
        } else {
            // Извлекаем SOAP ответ
            if (soapResponse.soapResult.inputStream != null) {
                soapResponse.result = DataLoader.getBooleanResponseQuery(soapResponse.soapResult.inputStream!!)
                // Обрабатываем логическую ошибку ответа сервера
                if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {
                    ErrorLog(soapResponse.soapResult.errorMessage).write()
                }
            }
        }
        return soapResponse
    }

    /**
     * Mirrors updateDeliveryDocStatus for the payment status. payStatus?.serverID is sent, and a
     * missing payStatus yields the text null in PayStatus_ID.
     */
    fun updateDeliveryPayStatus(delivery: Delivery): SOAPResponseBoolean {
        // Инициализируем SOAP запрос
        var soap = " <UpdateDeliveryPayStatus xmlns=\"http://ws.datamobiletrade/\"\n>" +
                "            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
                "            <Delivery_ID xmlns=\"\">${delivery.serverID}</Delivery_ID>\n" +
                "            <PayStatus_ID xmlns=\"\">${delivery.payStatus?.serverID}</PayStatus_ID>\n" +
                "        </UpdateDeliveryPayStatus>"
        val request = SOAP.generateSOAPRequest(soap)
        // Отправляем запрос на сервер и получаем ответ
        val result = SOAP.sendRequest(request)
        // Обработка результата запроса
        val soapResponse = SOAPResponseBoolean(result)
        if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) {
            return soapResponse
        } else {
            // Извлекаем SOAP ответ
            if (soapResponse.soapResult.inputStream != null) {
                soapResponse.result = DataLoader.getBooleanResponseQuery(soapResponse.soapResult.inputStream!!)
                // Обрабатываем логическую ошибку ответа сервера
                if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {
                    ErrorLog(soapResponse.soapResult.errorMessage).write()
                }
            }
        }
        return soapResponse
    }

    /**
     * The email is escaped like other free text. Characters common in addresses, such as + and .,
     * pass unchanged; only &, < and > are rewritten.
     */
    fun updateDeliveryEmail(delivery: Delivery): SOAPResponseBoolean {
        // Инициализируем SOAP запрос
        var soap = " <UpdateDeliveryEmail xmlns=\"http://ws.datamobiletrade/\"\n>" +
                "            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
                "            <Delivery_ID xmlns=\"\">${delivery.serverID}</Delivery_ID>\n" +
                "            <Email xmlns=\"\">${escapeXml(delivery.email)}</Email>\n" +
                "        </UpdateDeliveryEmail>"
        val request = SOAP.generateSOAPRequest(soap)
        // Отправляем запрос на сервер и получаем ответ
        val result = SOAP.sendRequest(request)
        // Обработка результата запроса
        val soapResponse = SOAPResponseBoolean(result)
        if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) {
            return soapResponse
        } else {
            // Извлекаем SOAP ответ
            if (soapResponse.soapResult.inputStream != null) {
                soapResponse.result = DataLoader.getBooleanResponseQuery(soapResponse.soapResult.inputStream!!)
                // Обрабатываем логическую ошибку ответа сервера
                if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {
                    ErrorLog(soapResponse.soapResult.errorMessage).write()
                }
            }
        }
        return soapResponse
    }

    /**
     * Sends typePay?.value as TypePay. When typePay is null, the element carries the text null
     * instead of being left empty.
     */
    fun updateDeliveryTypePay(delivery: Delivery): SOAPResponseBoolean {
        // Инициализируем SOAP запрос
        var soap = " <UpdateDeliveryTypePay xmlns=\"http://ws.datamobiletrade/\"\n>" +
                "            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
                "            <Delivery_ID xmlns=\"\">${delivery.serverID}</Delivery_ID>\n" +
                "            <TypePay xmlns=\"\">${delivery.typePay?.value}</TypePay>\n" +
                "        </UpdateDeliveryTypePay>"
        val request = SOAP.generateSOAPRequest(soap)
        // Отправляем запрос на сервер и получаем ответ
        val result = SOAP.sendRequest(request)
        // Обработка результата запроса
        val soapResponse = SOAPResponseBoolean(result)
        if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) {
            return soapResponse
        } else {
            // Извлекаем SOAP ответ
            if (soapResponse.soapResult.inputStream != null) {
                soapResponse.result = DataLoader.getBooleanResponseQuery(soapResponse.soapResult.inputStream!!)
                // Обрабатываем логическую ошибку ответа сервера
                if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {
                    ErrorLog(soapResponse.soapResult.errorMessage).write()
                }
            }
        }
        return soapResponse
    }


    /**
     * Sends the cheque fields of a delivery in one call. kkmNumber is the only field with a
     * fallback: null becomes an empty KKMNumber element, while any other field that is null would
     * print the text null. None of these fields passes through escapeXml, so their string forms go
     * into the body as they are. FiscalNumber is filled from fiscalDocumentNumber and FiscalReason
     * from fpd, so element names and property names do not match.
     */
    fun updateDeliveryChequeData(delivery: Delivery): SOAPResponseBoolean {
        // Инициализируем SOAP запрос
        var soap = " <UpdateDeliveryChequeData xmlns=\"http://ws.datamobiletrade/\"\n>" +
                "            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
                "            <Delivery_ID xmlns=\"\">${delivery.serverID}</Delivery_ID>\n" +
                "            <KKMNumber xmlns=\"\">${delivery.kkmNumber ?: ""}</KKMNumber>\n" +
                "            <KKMSessionNumber xmlns=\"\">${delivery.kkmSessionNumber}</KKMSessionNumber>\n" +
                "            <ChequeNumber xmlns=\"\">${delivery.chequeNumber}</ChequeNumber>\n" +
                "            <ChequeDatePrint xmlns=\"\">${delivery.chequeDatePrint}</ChequeDatePrint>\n" +
                "            <FiscalNumber xmlns=\"\">${delivery.fiscalDocumentNumber}</FiscalNumber>\n" +
                "            <FiscalReason xmlns=\"\">${delivery.fpd}</FiscalReason>\n" +
                "        </UpdateDeliveryChequeData>"
        // The request is built and sent however many cheque fields are still unset; nothing here
        // checks them first.
        val request = SOAP.generateSOAPRequest(soap)
        // Отправляем запрос на сервер и получаем ответ
        val result = SOAP.sendRequest(request)
        // Обработка результата запроса
        val soapResponse = SOAPResponseBoolean(result)
        if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) {
            return soapResponse
        } else {
            // Извлекаем SOAP ответ
            if (soapResponse.soapResult.inputStream != null) {
                soapResponse.result = DataLoader.getBooleanResponseQuery(soapResponse.soapResult.inputStream!!)
                // Обрабатываем логическую ошибку ответа сервера
                if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {
                    ErrorLog(soapResponse.soapResult.errorMessage).write()
                }
            }
        }
        return soapResponse
    }

    /**
     * Sends the cancel flag and the reason together through SetDeliveryIsCanceled. isCanceled goes
     * in through its string form, and reasonCancel is escaped. A null reason is sent as the text
     * null, so the ReasonCancel element is present in every request.
     */
    fun updateDeliveryIsCanceled(delivery: Delivery): SOAPResponseBoolean {
        // Инициализируем SOAP запрос
        var soap = " <SetDeliveryIsCanceled xmlns=\"http://ws.datamobiletrade/\"\n>" +
                "            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
                "            <Delivery_ID xmlns=\"\">${delivery.serverID}</Delivery_ID>\n" +
                "            <IsCanceled xmlns=\"\">${delivery.isCanceled}</IsCanceled>\n" +
                "            <ReasonCancel xmlns=\"\">${escapeXml(delivery.reasonCancel)}</ReasonCancel>\n" +
                "        </SetDeliveryIsCanceled>"
        val request = SOAP.generateSOAPRequest(soap)
        // Отправляем запрос на сервер и получаем ответ
        val result = SOAP.sendRequest(request)
        // Обработка результата запроса
        val soapResponse = SOAPResponseBoolean(result)
        if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) {
            return soapResponse
        } else {
            // Извлекаем SOAP ответ
            if (soapResponse.soapResult.inputStream != null) {
                soapResponse.result = DataLoader.getBooleanResponseQuery(soapResponse.soapResult.inputStream!!)
                // Обрабатываем логическую ошибку ответа сервера
                if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {
                    ErrorLog(soapResponse.soapResult.errorMessage).write()
                }
            }
        }
        return soapResponse
    }

    /**
     * Assigns the delivery to whoever is Core.currentUser at the moment the body is built. If no
     * user is set, the safe call makes User_ID carry the text null, and the request is still sent.
     * Only delivery.serverID is read from the delivery; its other fields are ignored.
     */
    fun takeDelivery(delivery: Delivery): SOAPResponseBoolean {
        // Инициализируем SOAP запрос
        var soap = " <TakeDelivery xmlns=\"http://ws.datamobiletrade/\"\n>" +
                "            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
                "            <User_ID xmlns=\"\">${Core.currentUser?.serverID}</User_ID>\n" +
                "            <Delivery_ID xmlns=\"\">${delivery.serverID}</Delivery_ID>\n" +
                "        </TakeDelivery>"
        val request = SOAP.generateSOAPRequest(soap)
        // Отправляем запрос на сервер и получаем ответ
        val result = SOAP.sendRequest(request)
        // Обработка результата запроса
        val soapResponse = SOAPResponseBoolean(result)
        if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) {
            return soapResponse
        } else {
            // Извлекаем SOAP ответ
            if (soapResponse.soapResult.inputStream != null) {
                soapResponse.result = DataLoader.getBooleanResponseQuery(soapResponse.soapResult.inputStream!!)
                // Обрабатываем логическую ошибку ответа сервера
                if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {
                    ErrorLog(soapResponse.soapResult.errorMessage).write()
                }
            }
        }
        // As in every method here, result is not assigned when the call failed to connect, so
        // soapResult.soapState is what separates a refused take from a failed one.
        return soapResponse
    }
}
