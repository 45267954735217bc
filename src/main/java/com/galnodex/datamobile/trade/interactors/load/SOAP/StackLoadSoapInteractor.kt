/*
 * Requests the exchange stack from the network repository and, when the call succeeds with a
 * stream, reads that XML into a Stack of boolean flags stored back on the same response. Parsing
 * walks a pull parser event by event. A "Stack" start tag creates the object, each known flag tag
 * sets one property from its trimmed text, and the closing "Stack" tag returns the result. A
 * document that ends without that closing tag yields a Stack marked empty, and any exception
 * yields null. The response object is returned in every case, so its state and stack must both be
 * checked.
 */
package com.galnodex.datamobile.trade.interactors.load.SOAP

import com.galnodex.datamobile.trade.common.DataLoader
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseStack
import com.galnodex.datamobile.trade.common.objects.SOAPResult
import com.galnodex.datamobile.trade.common.objects.Stack
import com.galnodex.datamobile.trade.repositories.network.StackNetworkRepo
import java.io.InputStream
import org.xmlpull.v1.XmlPullParser

class StackLoadSoapInteractor {
    /**
     * One repository instance is held for the interactor's lifetime, and every getStack call goes
     * through it.
     */
    private val networkRepo = StackNetworkRepo()

    // Получение стека от сервиса.
    fun getStack(): SOAPResponseStack {
        // The response carries the SOAP state and the raw stream. Its stack field is filled only
        // on SUCCESS with a non-null stream; otherwise the response is returned as received.
        val response = networkRepo.getStackData()
        if (response.soapResult.soapState == SOAPResult.SOAPState.SUCCESS && response.soapResult.inputStream != null) {
            val inputStream: InputStream = response.soapResult.inputStream!!
            // use closes the stream once parsing returns. Parsing catches its own errors and
            // returns null, so a SUCCESS response can still carry a null stack.
            response.stack = inputStream.use { parseStackData(inputStream = it) }
        }
        return response
    }

    // Парсинг объекта стек обмена из входного xml потока; при ошибке разбора возвращает null.
    private fun parseStackData(inputStream: InputStream): Stack? {
        try {
            // If getXMLParser returns null, this !! throws a NullPointerException. The catch below
            // turns that into a null result instead of a crash.
            val xmlParser: XmlPullParser = DataLoader.getXMLParser(inputStream)!!
            var tag: String?
            var eventType: Int = xmlParser.eventType
            var stack: Stack? = null

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // name is only meaningful on tag events. On text or document events the tag
                // comparisons simply match nothing.
                tag = xmlParser.name
                when (xmlParser.eventType) {
                    XmlPullParser.START_TAG -> {
                        when (tag) {
                            "Stack" -> {
                                // A second "Stack" start tag replaces the object, so any flags
                                // read before it are lost.
                                stack = Stack()
                            } // Элемент Стек
                            "ClearBarcodes" -> {
                                // Flag tags that appear before any "Stack" start tag leave stack
                                // null, and the !! throws, so the whole parse returns null.
                                // nextText returns the element's text, for example " true\n"
                                // trimmed to "true", and leaves the parser on that element's
                                // END_TAG. It throws if the element contains child tags.
                                stack!!.isClearBarcodes =
                                    Utils.stringToBoolean(xmlParser.nextText().trim())
                            } // Элемент: очистить простые штрихкоды
                            "ClearComplexArtChars" -> {
                                stack!!.isClearComplexArtChars =
                                    Utils.stringToBoolean(xmlParser.nextText().trim())
                            } // Элемент: очистить наборы характеристик
                            "ClearPropertyValues" -> {
                                stack!!.isClearPropertyValues =
                                    Utils.stringToBoolean(xmlParser.nextText().trim())
                            } // Элемент: очистить значения характеристик
                            "ClearProperties" -> {
                                stack!!.isClearProperties =
                                    Utils.stringToBoolean(xmlParser.nextText().trim())
                            } // Элемент: очистить характеристики
                            "ClearImages" -> {
                                stack!!.isClearImages =
                                    Utils.stringToBoolean(xmlParser.nextText().trim())
                            } // Элемент: очистить изображения
                            "ClearPrices" -> {
                                stack!!.isClearPrices =
                                    Utils.stringToBoolean(xmlParser.nextText().trim())
                            } // Элемент: очистить цены
                            "ClearDocStatuses" -> {
                                stack!!.isClearDocStatuses =
                                    Utils.stringToBoolean(xmlParser.nextText().trim())
                            } // Элемент: очистить статусы заказов
                            "ClearPayStatuses" -> {
                                stack!!.isClearPayStatuses =
                                    Utils.stringToBoolean(xmlParser.nextText().trim())
                            } // Элемент: очистить статусы платежей
                            "ClearCategories" -> {
                                stack!!.isClearCategories =
                                    Utils.stringToBoolean(xmlParser.nextText().trim())
                            } // Элемент: очистить категории
                            "ClearPartners" -> {
                                stack!!.isClearPartners =
                                    Utils.stringToBoolean(xmlParser.nextText().trim())
                            } // Элемент: очистить партнеров
                            "ClearShops" -> {
                                stack!!.isClearShops =
                                    Utils.stringToBoolean(xmlParser.nextText().trim())
                            } // Элемент: очистить магазины
                            "ClearUsers" -> {
                                stack!!.isClearUsers =
                                    Utils.stringToBoolean(xmlParser.nextText().trim())
                            } // Элемент: очистить пользователей
                            "ClearDeliveryReasonsCancel" -> {
                                stack!!.isClearDeliveryReasonsCancel =
                                    Utils.stringToBoolean(xmlParser.nextText().trim())
                            } // Элемент: удалить причины отмены отправления
                            "ClearArts" -> {
                                stack!!.isClearArts =
                                    Utils.stringToBoolean(xmlParser.nextText().trim())
                            } //  Элемент: удалить номенклатуру
                            "GetArts" -> {
                                // The Get flags follow the same pattern as the Clear flags: one
                                // exact, case-sensitive tag name per property. Tags not listed
                                // here fall through the when and are ignored.
                                stack!!.isGetArts = Utils.stringToBoolean(xmlParser.nextText().trim())
                            } // Элемент: запросить/отправить номенклатуру
                            "GetDeliveryReasonsCancel" -> {
                                stack!!.isGetDeliveryReasonsCancel =
                                    Utils.stringToBoolean(xmlParser.nextText().trim())
                            } // Элемент: запросить/отправить причины отмены отправления
                            "GetBarcodes" -> {
                                stack!!.isGetBarcodes =
                                    Utils.stringToBoolean(xmlParser.nextText().trim())
                            } // Элемент: запросить/отправить штрихкоды
                            "GetComplexArtChars" -> {
                                stack!!.isGetComplexArtChars =
                                    Utils.stringToBoolean(xmlParser.nextText().trim())
                            } // Элемент: запросить/отправить наборы характеристик
                            "GetPropertyValues" -> {
                                stack!!.isGetPropertyValues =
                                    Utils.stringToBoolean(xmlParser.nextText().trim())
                            } // Элемент: запросить/отправить значения характеристик
                            "GetProperties" -> {
                                stack!!.isGetProperties =
                                    Utils.stringToBoolean(xmlParser.nextText().trim())
                            } // Элемент: запросить/отправить характеристики
                            "GetImages" -> {
                                stack!!.isGetImages = Utils.stringToBoolean(xmlParser.nextText().trim())
                            } // Элемент: запросить/отправить изображения
                            "GetPrices" -> {
                                stack!!.isGetPrices = Utils.stringToBoolean(xmlParser.nextText().trim())
                            } // Элемент: запросить/отправить цены
                            "GetDocStatuses" -> {
                                stack!!.isGetDocStatuses =
                                    Utils.stringToBoolean(xmlParser.nextText().trim())
                            } // Элемент: запросить/отправить статусы заказов
                            "GetPayStatuses" -> {
                                stack!!.isGetPayStatuses =
                                    Utils.stringToBoolean(xmlParser.nextText().trim())
                            } // Элемент: запросить/отправить статусы платежей
                            "GetCategories" -> {
                                stack!!.isGetCategories =
                                    Utils.stringToBoolean(xmlParser.nextText().trim())
                            } // Элемент: запросить/отправить категории
                            "GetPartners" -> {
                                stack!!.isGetPartners =
                                    Utils.stringToBoolean(xmlParser.nextText().trim())
                            } // Элемент: запросить/отправить партнеров
                            "GetShops" -> {
                                stack!!.isGetShops = Utils.stringToBoolean(xmlParser.nextText().trim())
                            } // Элемент: запросить/отправить магазины
                            "GetUsers" -> {
                                // Converting the trimmed text to a boolean is left entirely to
                                // Utils.stringToBoolean, which is applied the same way for every
                                // flag.
                                stack!!.isGetUsers = Utils.stringToBoolean(xmlParser.nextText().trim())
                            } // Элемент: запросить/отправить пользователей
                        }
                    }
                    // Only the closing "Stack" tag ends parsing early. The rest of the document is
                    // never read, and the stream is then closed by use in getStack. Flag END_TAGs
                    // never reach this branch, because nextText already consumed them and next()
                    // steps past them.
                    XmlPullParser.END_TAG -> if (tag == "Stack") {
                        return stack
                    }
                }
                // After a flag's nextText, this call moves from that flag's END_TAG to the
                // following event.
                eventType = xmlParser.next()
            }
            // Пустой объект
            val emptyStack = Stack()
            emptyStack.setEmptyData(true)
            return emptyStack
        } catch (e: Exception) {
            // The catch covers every Exception: parser errors, I/O errors while reading, the !!
            // null dereferences and nextText on mixed content. The method then returns null.
            e.printStackTrace()
            return null
        }
    }
}
