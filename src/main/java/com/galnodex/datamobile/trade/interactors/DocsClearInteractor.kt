/*
 * Clears approved documents on the server. clearApprovedDocs splits the list into chunks of at
 * most 500 and logs each one. clearApprovedDocsChunked encodes one chunk as a single string of
 * "id,type" pairs joined by semicolons. It sends that string in one request through RestHelper.
 */
package com.galnodex.datamobile.trade.interactors

import com.galnodex.datamobile.trade.common.helpers.LogManager
import com.galnodex.datamobile.trade.common.helpers.LogTag
import com.galnodex.datamobile.trade.common.objects.DocClearObject
import com.galnodex.datamobile.trade.common.web_service.Webservice
import com.galnodex.datamobile.trade.common.web_service.helpers.RestHelper
import com.galnodex.datamobile.trade.common.web_service.requests.CleanApprovedDocs
import com.galnodex.datamobile.trade.common.web_service.response.RestResponse
import com.galnodex.datamobile.trade.common.web_service.response.RestState

class DocsClearInteractor {

    /**
     * Builds the payload in one pass: docs with ids 7 and 9 and type values 1 and 2 give
     * "7,1;9,2". If called directly with an empty list, it still sends a request, with an empty
     * payload.
     */
    suspend fun clearApprovedDocsChunked(docs: List<DocClearObject>): RestResponse<Boolean> {
        val clearObjList = StringBuilder()

        if (docs.isNotEmpty()) {
            for (doc in docs) {
                clearObjList.append(doc.id)
                    .append(',')
                    .append(doc.type.value)
                    .append(';')
            }

            // Drops only the trailing semicolon. The isNotEmpty guard matters here: on an empty
            // builder lastIndexOf returns -1, and deleteCharAt would throw.
            clearObjList.deleteCharAt(clearObjList.lastIndexOf(";"))
        }

        val request = CleanApprovedDocs(clearObjList.toString())

        // The REST response is returned unchanged with no retry, so clearApprovedDocs sees each
        // chunk's own state.
        return RestHelper<Boolean>().sendRequest(Webservice.getRetrofitApi().cleanApprovedStackDocs(request))
    }

    suspend fun clearApprovedDocs(docs: List<DocClearObject>): RestResponse<Boolean> {
        // Для пустого списка запросы не отправляются и возвращается успешный ответ.
        var response: RestResponse<Boolean> = RestResponse()
        response.restState = RestState.SUCCESS
        response.responseBody = true

        LogManager.writeLogIfNeed(LogTag.APP, "clearApprovedDocs size=${docs.size}")
        // Sends at most 500 docs per request: 1200 docs give chunks of 500, 500 and 200. Every
        // chunk is sent; the first failed chunk's result is returned, otherwise the last chunk's.
        var failed: RestResponse<Boolean>? = null
        for ((index, chunk) in docs.chunked(500).withIndex()) {
            LogManager.writeLogIfNeed(LogTag.APP, "start clearApprovedDocsChunked index=${index} chunkSize=${chunk.size}")
            // Chunks run one after another, in list order, each awaited before the next starts.
            response = clearApprovedDocsChunked(chunk)
            LogManager.writeLogIfNeed(LogTag.APP, "clearApprovedDocsChunked result=${response.responseBody}")
            if (response.restState != RestState.SUCCESS && failed == null) failed = response
        }

        return failed ?: response
    }
}
