package com.galnodex.datamobile.trade.common.atol_online

import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.objects.atol_online.dto.GetTokenResponse
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * Хранит токен в Settings - в fileObject
 */
class AtolTokenInterceptor : Interceptor, CoroutineScope {

    /**
     * Used on the getToken client. On success, the token from the reply is saved to Settings
     * before the response is returned.
     */
    override fun intercept(chain: Interceptor.Chain): Response {

        val response = chain.proceed(chain.request().newBuilder()
            .addHeader("Content-Type", "application/json, charset=utf8")
            .build())

        // The body text is used both for parsing the token and for the returned body. When it is
        // null, the reply gets an empty body.
        val responseBody = AtolOnlineWebservice.getResponseBody(response)
        if (response.isSuccessful) {
            // Сохраняем токен
            // - получаем модель из тела ответа
            val authToken = AtolOnlineWebservice.newGsonInstance().fromJson(responseBody, GetTokenResponse::class.java)
            // - пишем в настройки, чтобы потом использовать из токена
            Settings.ATOL_ONLINE_TOKEN = authToken.token
            // Persisting the token lets AtolInterceptor read it from Settings, and later instances
            // reload it in init.
            Settings.writeAtolOnlineSettings()
        }
        // Надо помнить что тело можно прочитать один раз,
        // поэтому подменяем тело в исходном ответе, чтобы оно не исчезло после обработки
        return response.newBuilder()
            .body(responseBody?.toResponseBody("application/json".toMediaTypeOrNull()) ?: "".toResponseBody("application/json".toMediaTypeOrNull()))
            .build()
    }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO
}
