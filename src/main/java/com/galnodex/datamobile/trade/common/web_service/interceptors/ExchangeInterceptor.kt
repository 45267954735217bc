/*
 * Stamps each request with the device id from Core and with fixed app and exchange version
 * headers. It then forwards the request down the OkHttp chain and returns the response untouched.
 */
package com.galnodex.datamobile.trade.common.web_service.interceptors

import com.galnodex.datamobile.trade.common.Core
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * Класс-перехватчик запросов. Добавляет заголовки с информацией о приложении (версия и т.д.)
 * во все запросы в которых используется этот класс.
 */
class ExchangeInterceptor : Interceptor {

    companion object {
        private const val EXCHANGE_VERSION_HEADER = "Exchange-Version"
        private const val DEVICE_ID_HEADER = "Device-Id"
        private const val APP_VERSION_HEADER = "App-Version"
        private const val APP_VERSION_CODE_HEADER = "App-Version-Code"
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Core.deviceID is read on every call, so a later change to it shows up in the next
        // request. The three version values are literals, so changing them means editing this
        // block.
        val builder = request.newBuilder()
            .addHeader(DEVICE_ID_HEADER, Core.deviceID)
            .addHeader(APP_VERSION_HEADER, "3.3.0.34")
            .addHeader(APP_VERSION_CODE_HEADER, "33034")
            .addHeader(EXCHANGE_VERSION_HEADER, "23")
        return chain.proceed(builder.build())
    }
}
