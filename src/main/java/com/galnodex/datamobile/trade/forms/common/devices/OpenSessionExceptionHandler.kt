/*
 * Installs as a coroutine exception handler that prints any uncaught exception's stack trace and
 * shows it to the user in an error dialog.
 */
package com.galnodex.datamobile.trade.forms.common.devices

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.Utils
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Обработчик ошибок открытия сессии: показывает сообщение об ошибке
 */
class OpenSessionExceptionHandler(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {

        exception.printStackTrace()
        // The dialog title comes from the res_error string, and the text may be null when the
        // exception has no message.
        Utils.showError(Utils.getResourcesString(R.string.res_error), exception.message)
    }
}
