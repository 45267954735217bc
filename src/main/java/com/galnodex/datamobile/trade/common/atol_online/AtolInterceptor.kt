/*
 * Adds the stored Atol Online token to each request of the client it is installed in. When the
 * server answers 401 with a missing-token or expired-token error, it fetches a new token and sends
 * the request once more. The token lives in Settings.ATOL_ONLINE_TOKEN. refreshToken posts the
 * login and password through the client from AtolOnlineWebservice.getClientForErrors, whose
 * interceptor writes the new token into Settings. Only after that is the retry request built, so
 * the retry carries the new value.
 */
package com.galnodex.datamobile.trade.common.atol_online

import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.atol_online.ErrorWrapper
import com.galnodex.datamobile.trade.common.objects.atol_online.dto.request.GetTokenRequest
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * Интерцепт использует токен, хранящийся в Settings.
 */
class AtolInterceptor(
    val login: String = Settings.ATOL_ONLINE_LOGIN,
    val password: String = Settings.ATOL_ONLINE_PASSWORD,
    val baseUrl: String
) : Interceptor, CoroutineScope {

    override fun intercept(chain: Interceptor.Chain): Response {

        // Авторизация. Добавляем токен в авторизационные запросы.
        var response = chain.proceed(chain.request().newBuilder()
            .addHeader("Content-Type", "application/json, charset=utf8")
            .addHeader("Token", Settings.ATOL_ONLINE_TOKEN)
            .build())

        // getResponseBody reads a successful body in full, and the body is wrapped again as JSON
        // so later consumers can still read it. A missing or zero-length body becomes an empty
        // string.
        if (response.isSuccessful) {
            return response.newBuilder()
                .body(ResponseBody.create(
                    "application/json".toMediaTypeOrNull(),
                    AtolOnlineWebservice.getResponseBody(response) ?: "")
                ).build()
        }

        // Any other failure code is returned untouched.
        if (response.code == 401) {
            // Разбираем описание ошибки из тела ответа.
            val responseStr = response.peekBody(1024L).string()
            // peekBody reads at most 1024 bytes without consuming the body. If that text is
            // malformed or not an ErrorWrapper, the result is null, no refresh happens, and the
            // original 401 is returned with its body intact.
            val error = try {
                AtolOnlineWebservice.newGsonInstance()
                    .fromJson(responseStr, ErrorWrapper::class.java)
                    ?.error
            } catch (e: Exception) {
                null
            }

            // Если формат валиден, и токен поистёк или его нет.
            if ((error?.code == DMEnums.AtolOnlineServiceError.MissingToken.code) ||
                (error?.code == DMEnums.AtolOnlineServiceError.ExpiredToken.code)) {

                // Обновляем и ПОВТОРЯЕМ
                response.close()
                response = refreshToken(chain)
                // If the refresh fails, the getToken response itself is returned to the caller
                // instead of a 401.
                if (response.isSuccessful) {
                    // The request is built only after the refresh, so the Token header reads the
                    // value the token interceptor has just stored.
                    val request = chain.request().newBuilder()
                        .addHeader("Content-Type", "application/json, charset=utf8")
                        .addHeader("Token", Settings.ATOL_ONLINE_TOKEN)
                        .build()
                    // The retry goes through a bare client, so it skips this interceptor and
                    // logging, is not retried again, and its body is not wrapped again.
                    val newClient = OkHttpClient.Builder().build()
                    response = newClient.newCall(request).execute()
                }
            }
        }
        return response
    }

    /**
     * Posts the profile's login and password as JSON to "$baseUrl/getToken".
     */
    private fun refreshToken(chain: Interceptor.Chain): Response {
        val gson = AtolOnlineWebservice.newGsonInstance()
        val tokenRequest = GetTokenRequest(login, password)
        val jsonTokenRequest = gson.toJson(tokenRequest, GetTokenRequest::class.java)
        val requestBody = jsonTokenRequest.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        val request = Request.Builder()
            .url("$baseUrl/getToken")
            .addHeader("Content-type", "application/json; charset=utf-8")
            .post(requestBody)
            .build()
        val newClient = AtolOnlineWebservice.getClientForErrors()
        return newClient.newCall(request).execute()
    }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO
}
