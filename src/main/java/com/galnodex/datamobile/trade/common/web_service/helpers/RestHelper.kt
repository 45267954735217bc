/*
 * Runs Retrofit calls started as coroutine Deferreds and folds each outcome into a RestResponse
 * with a RestState, an error message and, on success, the body. sendRequest first refuses work in
 * demo mode or without a network, then awaits the call. HTTP failures get a fixed message chosen
 * by status code and are logged through ExceptionModel, while thrown exceptions become
 * ERROR_CONNECTION. Coroutine cancellation is rethrown rather than reported as a result.
 */
package com.galnodex.datamobile.trade.common.web_service.helpers

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.exception.ExceptionModel
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.web_service.response.RestResponse
import com.galnodex.datamobile.trade.common.web_service.response.RestState

import okhttp3.ResponseBody

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ensureActive
import kotlin.coroutines.coroutineContext

class RestHelper<T> {
    /**
     * Demo mode is checked first and returns ERROR_IS_DEMO without probing the network. A
     * non-empty errorMessage is the signal sendRequest uses to stop before awaiting.
     */
    private fun beforeRequestOperation(): RestResponse<T> {
        val response = RestResponse<T>()
        if (Settings.USE_DEMO_DB) {
            response.restState = RestState.ERROR_IS_DEMO
            response.errorMessage = Utils.getResourcesString(R.string.res_error_is_demo)
            return response
        }
        if (!Utils.isNetworkConnected(Core.context)) {
            response.restState = RestState.ERROR_CONNECTION
            response.errorMessage = Utils.getResourcesString(R.string.res_error_server_not_aviable)
        }

        return response
    }

    private fun checkResponse(response: retrofit2.Response<T>): RestResponse<T> {
        val result = RestResponse<T>()
        if (!response.isSuccessful) {
            // Reading errorBody consumes it; in both send methods this text is then overwritten by
            // the status-code message.
            result.errorMessage = response.errorBody()?.string().orEmpty()
            result.restState = RestState.ERROR_WS
        } else {
            result.restState = RestState.SUCCESS
        }

        return result
    }

    suspend fun sendRequest (
        deferred: Deferred<retrofit2.Response<T>>
    ) : RestResponse<T> {
        var response = beforeRequestOperation()
        if (response.errorMessage.isNotEmpty()) return response

        try {
            val result = deferred.await()
            response = checkResponse(result)
            if (response.restState == RestState.SUCCESS) {
                // body() is read only on a successful response; other states leave responseBody as
                // it was constructed.
                response.responseBody = result.body()
            }

            val resultCode = result.raw().code
            if (response.restState == RestState.ERROR_WS) {
                // Example: a 403 response stores the 403 message and logs "403 " followed by the
                // HTTP reason phrase.
                response.errorMessage= getErrorMessageByCode(resultCode)
                saveWsError(resultCode, result.message())
            }
       } catch (e: Exception) {
            // Throws CancellationException if the caller's coroutine was cancelled, so
            // cancellation propagates instead of being reported as ERROR_CONNECTION.
            coroutineContext.ensureActive()
            e.printStackTrace()
            response.errorMessage = e.message.orEmpty()
            response.restState = RestState.ERROR_CONNECTION
        }

        return response
    }

    /**
     * Same flow as sendRequest, but the demo-mode and network checks are not run before awaiting.
     */
    suspend fun sendRequestWithoutCheck (
        deferred: Deferred<retrofit2.Response<T>>
    ) : RestResponse<T> {
        var response = RestResponse<T>()
        if (response.errorMessage.isNotEmpty()) return response

        try {
            val result = deferred.await()
            response = checkResponse(result)
            if (response.restState == RestState.SUCCESS) {
                response.responseBody = result.body()
            }

            val resultCode = result.raw().code
            if (response.restState == RestState.ERROR_WS) {
                response.errorMessage= getErrorMessageByCode(resultCode)
                saveWsError(resultCode, result.message())
            }
        } catch (e: Exception) {
            coroutineContext.ensureActive()
            e.printStackTrace()
            response.errorMessage = e.message.orEmpty()
            response.restState = RestState.ERROR_CONNECTION
        }

        return response
    }

    private fun saveWsError(code: Int, message: String) {
        ExceptionModel.logException(DMEnums.ExceptionSource.WEBSERVICE, "$code $message")
    }

    /**
     * Raw-body variant: returns whatever the call yields, and null on any non-cancellation
     * exception, with no state or logging.
     */
    suspend fun sendRequestBody(deferred: Deferred<ResponseBody>): ResponseBody? {
        try {
            return deferred.await()
        } catch (e: Exception) {
            coroutineContext.ensureActive()
            e.printStackTrace()
            return null
        }
    }

    /**
     * Codes other than 400, 403, 404 and 500, such as 401 or 502, fall to the generic message.
     */
    private fun getErrorMessageByCode(code: Int): String {
        return when (code) {
            400 -> "Ошибка запроса"
            500 -> "Ошибка в работе сервера"
            403 -> "Неверный логин или пароль"
            404 -> "Хранимая процедура не найдена"
            else -> "Неизвестная ошибка"
        }
    }
}
