/*
 * Routes the result of an external payment call to the configured pay terminal and makes
 * subclasses supply the document being paid. For INPAS_PAX the request code is checked first and,
 * if accepted, a PaxManager built from this activity and the returned intent processes the
 * payment. TAP_2_GO results are only logged, and every other terminal type is ignored.
 */
package com.galnodex.datamobile.trade.common.elements

import android.content.Intent
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.devices.pay_terminals.PaxManager
import com.galnodex.datamobile.trade.common.devices.pay_terminals.PaxPayTerminal
import com.galnodex.datamobile.trade.common.exception.ExceptionModel
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.LogManager
import com.galnodex.datamobile.trade.common.objects.BaseDocument

/**
 * Базовые методы для activity операции.
 */
abstract class DMBaseDocActivity : DMBaseActivity() {


    // Обработка внешнего вызова
    protected fun onPaymentResult(requestCode: Int, resultCode: Int, data: Intent?, logTag: String) {
        // The branch is chosen by the global terminal setting, not by the request code, so one
        // result is handled differently depending on the configured terminal.
        when (Settings.PAY_TERMINAL) {
            DMEnums.TypePayTerminal.INPAS_PAX -> {
                LogManager.writePaxLogIfNeed(logTag, "onActivityResult: requestCode=$requestCode, resultCode=$resultCode")
                if (PaxPayTerminal.checkPayErrors(requestCode)) {
                    try {
                        // A failed cast or any error inside PaxManager is caught below, printed
                        // and logged under the PAYMENT source instead of being rethrown to the
                        // caller.
                        val paxManager = PaxManager(this as DMBaseFragmentActivity, requestCode, resultCode, data)
                        paxManager.processPayment()
                    } catch (exception: Exception) {
                        exception.printStackTrace()
                        ExceptionModel.logException(DMEnums.ExceptionSource.PAYMENT, exception)
                    }
                } else {
                    LogManager.writeError("ActivityDeliveryOrder", "onActivityResult: checkPayErrors=false, requestCode=$requestCode")
                }

            }
            DMEnums.TypePayTerminal.TAP_2_GO -> {
                LogManager.writeLogIfNeed(logTag, "onActivityResult: requestCode=$requestCode, resultCode=$resultCode")
            }
            else -> {
            }
        }
    }

    // Получаем документ для работы с оплатой
    abstract fun getDoc(): BaseDocument?

}
