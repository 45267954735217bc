/*
 * Fetches a buyer card by barcode through the network repository and, when the SOAP call succeeded
 * with a body, parses the XML stream into a BuyerCard set on that same response object. Parsing
 * walks the document with a pull parser and catches any exception, so callers get a null card
 * instead of an error.
 */
package com.galnodex.datamobile.trade.interactors.load

import com.galnodex.datamobile.trade.common.DataLoader
import com.galnodex.datamobile.trade.common.objects.BuyerCard
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseBuyerCard
import com.galnodex.datamobile.trade.common.objects.SOAPResult
import com.galnodex.datamobile.trade.repositories.network.BuyerCardNetworkRepo
import java.io.InputStream
import org.xmlpull.v1.XmlPullParser

class BuyerCardLoadInteractor {

    private var networkRepo = BuyerCardNetworkRepo()

    /**
     * Load buyer card by barcode
     * @param barcode barcode of buyer card
     * @return response, with the parsed buyer card set on success
     */
    fun loadBuyerCard(barcode: String): SOAPResponseBuyerCard {
        val response = networkRepo.getBuyerCardByBarcode(barcode)
        val soapResult = response.soapResult
        val inputStream = response.soapResult?.inputStream
        // Parsing runs only for a SUCCESS state with a non-null stream; otherwise the response is
        // returned with buyerCard left as the repository set it.
        if (soapResult?.soapState == SOAPResult.SOAPState.SUCCESS && inputStream != null) {
            // use closes the stream after parsing, even when parsing throws.
            response.buyerCard = inputStream.use { parseBuyerCard(it) }
        }
        return response
    }

    private fun parseBuyerCard(inputStream: InputStream): BuyerCard? {
        try {
            var buyerCard: BuyerCard? = null
            val xpp = DataLoader.getXMLParser(inputStream)!!
            var eventType = xpp.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                val tagName = xpp.name
                if (xpp.eventType == XmlPullParser.START_TAG) {
                    // If several BuyerCard elements appear, each overwrites the previous one, so
                    // the last one parsed is returned.
                    if (tagName == "BuyerCard") {
                        buyerCard = DataLoader.parseBuyerCardItem(xpp, tagName)
                    }
                }
                eventType = xpp.next()
            }
            return buyerCard
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

}
