/*
 * Looks up a buyer card by a scanned barcode with a single SOAP call and returns the result
 * wrapped in SOAPResponseBuyerCard. The request carries the device ID from Core and the
 * XML-escaped barcode. Any parsing of the card is left to SOAPResponseBuyerCard or the caller.
 */
package com.galnodex.datamobile.trade.repositories.network

import android.text.TextUtils
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.SOAP
import com.galnodex.datamobile.trade.common.objects.ErrorLog
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseBuyerCard
import com.galnodex.datamobile.trade.common.objects.SOAPResult

class BuyerCardNetworkRepo {
    fun getBuyerCardByBarcode(mBarcode: String): SOAPResponseBuyerCard {
        // The barcode is escaped so it cannot alter the XML request body
        val sData = " <GetBuyerCardByBarcode xmlns=\"http://ws.datamobiletrade/\"\n>" +
                "            <DeviceSN xmlns=\"\">${Core.getDeviceID()}</DeviceSN>\n" +
                "            <Barcode xmlns=\"\">${TextUtils.htmlEncode(mBarcode)}</Barcode>\n" +
                "        </GetBuyerCardByBarcode>"
        val card = SOAPResponseBuyerCard(
            SOAP.sendRequest(SOAP.generateSOAPRequest(sData))
        )

        if (card.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) {
            return card
        }
        // Unlike the list getters in this package, this method logs a service error only when no
        // response stream came back. A connection error has already returned above, so it is never
        // logged here.
        if (card.soapResult.inputStream == null) {
            if (card.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {
                ErrorLog(card.soapResult.errorMessage).write()
            }
        }
        return card
    }
}
