/*
 * Wraps the art-char web service calls. Each method builds an XML body that carries the device ID
 * from Core, wraps it with SOAP.generateSOAPRequest, sends it with SOAP.sendRequest and returns
 * the SOAPResult inside a typed response. getArtChars leaves the response stream unread for the
 * caller, while the two count methods parse a double from it. No state is kept between calls, so
 * the methods can be called in any order.
 */
package com.galnodex.datamobile.trade.repositories.network

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.DataLoader
import com.galnodex.datamobile.trade.common.SOAP
import com.galnodex.datamobile.trade.common.objects.ErrorLog
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseDouble
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseVoid
import com.galnodex.datamobile.trade.common.objects.SOAPResult

class ArtCharNetworkRepo {
    /**
     * A connection error returns before the logging step. When a response stream is present and
     * the state is ERROR_WS, the service error message is passed to ErrorLog and written. The
     * stream itself is returned unread, so the caller does the parsing.
     */
    fun getArtChars(): SOAPResponseVoid {
        val sData = " <GetArtChars xmlns=\"http://ws.datamobiletrade/\"\n>" +
                "            <DeviceSN xmlns=\"\">${Core.getDeviceID()}</DeviceSN>\n" +
                "        </GetArtChars>"

        val request = SOAP.generateSOAPRequest(sData)
        val soaprv = SOAPResponseVoid(SOAP.sendRequest(request))

        if (soaprv.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) {
            return soaprv
        }

        if (soaprv.soapResult.inputStream != null) {
            if (soaprv.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {
                ErrorLog(soaprv.soapResult.errorMessage).write()
            }
        }

        return soaprv
    }

    /**
     * Only the device ID is sent. The SOAPResult comes back unwrapped, so the caller must check
     * soapState itself.
     */
    fun removeArtCharsFromStack(): SOAPResult {
        val sData = " <RemoveArtCharsFromStack xmlns=\"http://ws.datamobiletrade/\"\n>" +
                "            <DeviceSN xmlns=\"\">${Core.getDeviceID()}</DeviceSN>\n" +
                "        </RemoveArtCharsFromStack>"
        return SOAP.sendRequest(SOAP.generateSOAPRequest(sData))
    }

    /**
     * result is assigned only when a response stream arrived; otherwise this method never sets it.
     * The parsing uses the same DataLoader parser as the per-shop count below.
     */
    fun getAvailableArtCharsCount(artCharID: Int, userID: Int): SOAPResponseDouble {
        val sData = " <GetAviableCharCount xmlns=\"http://ws.datamobiletrade/\"\n>" +
                "            <DeviceSN xmlns=\"\">${Core.getDeviceID()}</DeviceSN>\n" +
                "            <User_ID xmlns=\"\">$userID</User_ID>\n" +
                "            <ArtChar_ID xmlns=\"\">$artCharID</ArtChar_ID>\n" +
                "        </GetAviableCharCount>"

        val request = SOAP.generateSOAPRequest(sData)
        val soaprd = SOAPResponseDouble(SOAP.sendRequest(request))

        if (soaprd.soapResult.inputStream != null) {
            soaprd.result = DataLoader.parseAviableCharCountOnShop(soaprd.soapResult.inputStream!!)
        }

        return soaprd
    }

    /**
     * Works the same way as getAvailableArtCharsCount but adds Shop_ID to the body. All three IDs
     * are interpolated as plain integers, so they need no XML escaping.
     */
    fun getAvailableCharCountInShop(artCharID: Int, userID: Int, shopID: Int): SOAPResponseDouble {
        val sData = " <GetAviableCharCountOnShop xmlns=\"http://ws.datamobiletrade/\"\n>" +
                "            <DeviceSN xmlns=\"\">${Core.getDeviceID()}</DeviceSN>\n" +
                "            <User_ID xmlns=\"\">$userID</User_ID>\n" +
                "            <ArtChar_ID xmlns=\"\">$artCharID</ArtChar_ID>\n" +
                "            <Shop_ID xmlns=\"\">$shopID</Shop_ID>\n" +
                "        </GetAviableCharCountOnShop>"

        val request = SOAP.generateSOAPRequest(sData)
        val soaprd = SOAPResponseDouble(SOAP.sendRequest(request))

        if (soaprd.soapResult.inputStream != null) {
            soaprd.result = DataLoader.parseAviableCharCountOnShop(soaprd.soapResult.inputStream!!)
        }

        return soaprd
    }
}
