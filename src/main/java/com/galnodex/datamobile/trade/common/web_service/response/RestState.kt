package com.galnodex.datamobile.trade.common.web_service.response

/** Тип состояния запроса к WEB сервису. */
enum class RestState{
    /** Выполнено успешно. */
    SUCCESS,
    /** Ошибка - демо-режим. */
    ERROR_IS_DEMO,
    /** Ошибка получения ответа от сервиса. */
    ERROR_WS,
    /** Ошибка - "Нет соединения". */
    ERROR_CONNECTION,
}
