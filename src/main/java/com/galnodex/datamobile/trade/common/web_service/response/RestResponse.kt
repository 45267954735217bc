package com.galnodex.datamobile.trade.common.web_service.response

/**
 * Ответ от WEB сервиса.
 * @property responseBody Тип [<T>][T] - Тело ответа.
 * @property restState Статус запроса, отображает тип ошибки.
 * @property errorMessage Текст ошибки.
 */
class RestResponse<T> {
    var responseBody: T? = null
    /**
     * Until this is set, a response reads as a demo-mode error, never as success.
     */
    var restState: RestState = RestState.ERROR_IS_DEMO
    var errorMessage: String = ""
}
