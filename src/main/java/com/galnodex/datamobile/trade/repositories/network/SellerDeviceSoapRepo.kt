/*
 * Checks with the service whether the stored seller GUID is still valid for this device and
 * updates Core to match. Core.parseWSGUIDResponse parses the reply string. A revoked GUID wipes
 * seller data, clears and persists the GUID and deactivates the seller. A newly issued GUID is
 * stored, persisted and activated. An exception or a reply that parses to null gives
 * GUIDState.ERROR.
 */
package com.galnodex.datamobile.trade.repositories.network

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.DataLoader
import com.galnodex.datamobile.trade.common.SOAP
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseGUID

class SellerDeviceSoapRepo {

    fun CheckSellerDevice():DMEnums.GUIDState {

        try {

            // Проверяем действительность GUID
            val xml = " <CheckSellerDevice xmlns=\"http://ws.datamobiletrade/\"\n" +
                    ">            <DeviceSN xmlns=\"\">${Core.DeviceID}</DeviceSN>\n" +
                    "            <DeviceG xmlns=\"\">${Core.sellerGUID}</DeviceG>\n" +
                    "        </CheckSellerDevice>"

            // The connection state is not checked here. Parsing reads the reply stream directly,
            // and any exception on the way ends in the catch below.
            val soaprv = SOAPResponseGUID(SOAP.sendRequest(SOAP.generateSOAPRequest(xml)))
            val response = DataLoader.getStringResponseQuery(soaprv.soapResult.inputStream)
            val currentGUID = Core.parseWSGUIDResponse(response)

            if (currentGUID == null){
                return DMEnums.GUIDState.ERROR
            } else {
                // GUID недействителен - чистим данные об агенте
                if (currentGUID.guidState === DMEnums.GUIDState.ERROR_NOT_VALID_DELETE_ALL) {
                    // Удаляем все данные об агенте в БД
                    SQLQuery.deleteAllSellerData_IncorrectGUID()
                    // Обнуляем информацию об агенте
                    Core.sellerGUID = ""
                    // Записываем пустой GUID в файл
                    Core.writeDeviceGuids()
                    // The flag is read before it is cleared below, so onInvalidGUID runs only when
                    // a seller was active at this point.
                    if (Core.isSellerIsActivated) {
                        // Программа обрабатывает недопустимый гуид
                        Core.onInvalidGUID(false, true)
                    }
                    // Помечаем, что нет активного агента
                    Core.isSellerIsActivated = false
                }

                // Если поступил GUID сотрудника
                else if (currentGUID.guidState === DMEnums.GUIDState.OK_GETTING_NEW) {
                    // Записываем актуальный гуид
                    Core.sellerGUID = currentGUID.guid
                    Core.writeDeviceGuids()
                    Core.isSellerIsActivated = true
                    // Изменяем состояние
                    currentGUID.guidState = DMEnums.GUIDState.OK
                }

            }

            // States other than the two handled above are returned as parsed. A null state becomes
            // ERROR.
            return currentGUID.guidState ?: DMEnums.GUIDState.ERROR

        }catch (e:Exception){
            e.printStackTrace()
            return DMEnums.GUIDState.ERROR
        }
    }
}
