/*
 * Routes each line from an HttpLoggingInterceptor to LogManager under the tag given at
 * construction, and LogManager decides whether to write it.
 */
package com.galnodex.datamobile.trade.common.web_service.interceptors

import com.galnodex.datamobile.trade.common.helpers.LogManager
import com.galnodex.datamobile.trade.common.helpers.LogTag
import okhttp3.logging.HttpLoggingInterceptor

class HttpLoggerToFile(private val tag: LogTag) : HttpLoggingInterceptor.Logger {

    override fun log(message: String) {
        LogManager.writeLogIfNeed(tag, message)
    }
}
