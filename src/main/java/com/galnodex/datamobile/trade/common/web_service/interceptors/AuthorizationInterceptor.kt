/*
 * Adds HTTP Basic credentials and a JSON content type to each request that passes through the
 * OkHttp chain. It then forwards the modified request and returns the response from further down
 * the chain unchanged.
 */
package com.galnodex.datamobile.trade.common.web_service.interceptors

import com.galnodex.datamobile.trade.common.Settings
import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * Класс-перехватчик запросов. Добавляет заголовки с данными авторизации во все запросы в
 * которых используется этот класс.
 */
class AuthorizationInterceptor : Interceptor {

    companion object {
        private const val AUTHORIZATION_HEADER = "Authorization"
        private const val CONTENT_TYPE_HEADER = "Content-Type"
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // addHeader appends rather than replaces, so a header of the same name already on the
        // request stays next to these. Credentials.basic encodes username:password in Base64
        // behind the Basic prefix.
        val builder = request.newBuilder()
            .addHeader(
                AUTHORIZATION_HEADER,
                Credentials.basic(Settings.WEBSERVICE_USERNAME, Settings.WEBSERVICE_PASSWORD)
            )
            .addHeader(CONTENT_TYPE_HEADER, "application/json")
        return chain.proceed(builder.build())
    }
}
