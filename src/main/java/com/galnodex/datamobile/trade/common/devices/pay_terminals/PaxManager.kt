/*
 * Decodes a payment result delivered to an activity and, on success, hands it to the current card
 * checkout fragment. It is built from the requestCode, resultCode and data of an activity result
 * and creates its own ITransAPI for that activity. processPayment turns the SDK's TransResponse
 * into a PurchaseInformation and SlipData pair. Failures only produce log entries, and nothing is
 * returned to the caller.
 */
package com.galnodex.datamobile.trade.common.devices.pay_terminals

import android.content.Intent

import com.galnodex.datamobile.trade.common.elements.DMBaseFragmentActivity
import com.galnodex.datamobile.trade.common.helpers.LogManager
import com.galnodex.datamobile.trade.common.objects.PurchaseInformation
import com.galnodex.datamobile.trade.common.objects.SlipData
import com.galnodex.datamobile.trade.forms.common.BaseCheckoutPaymentCardFragment

import ru.inpas.opensdk.ITransAPI
import ru.inpas.opensdk.TransAPIFactory
import ru.inpas.opensdk.TransResponse

class PaxManager(var activity: DMBaseFragmentActivity, val requestCode: Int, val resultCode: Int, val data: Intent?) {

    companion object {
        /**
         * This is also one of the request codes that PaxPayTerminal.checkPayErrors treats as
         * known.
         */
        const val LOAD_PARAM_REQUEST_CODE = 0xDECE
    }

    var api: ITransAPI =
        TransAPIFactory.createTransAPI(activity)

    fun processPayment() {
        val transResponse = getResponse()
        LogManager.writePaxLogIfNeed("PaxManager", "processPayment(): rspCode=${transResponse.rspCode}, operType=${transResponse.operType}")
        // Only rspCode 0 is accepted; any other code is just logged.
        if (transResponse.rspCode == 0) {
            val stateInfo = PurchaseInformation()
            // refNo is kept in cardHolder and authCode in transactionID, the same fields
            // PaxPayTerminal reads back as orgRefNo and authCode when it builds a refund.
            stateInfo.cardHolder = transResponse.refNo
            stateInfo.transactionID = transResponse.authCode
            stateInfo.cardValue = transResponse.cardNo
            val slipData = SlipData(amount = transResponse.amount)
            val fragment = activity.currentFragment
            if(fragment is BaseCheckoutPaymentCardFragment<*, *>) {
                when (transResponse.operType) {
                    // Only operType 101, 102 or 103 reaches paxPurchaseSuccess; any other type is
                    // logged and dropped.
                    101, 102, 103 -> {
                        LogManager.writePaxLogIfNeed("PaxManager", "processPayment(): known operType")
                        fragment.paxPurchaseSuccess(slipData, stateInfo)
                    }
                    else -> {
                        LogManager.writeError("PaxManager", "processPayment(): unknown operType")
                    }
                }
            } else {
                LogManager.writeError("PaxManager", "activity.currentFragment not is BaseCheckoutPaymentCardFragment<*,*>")
            }
        } else {
            LogManager.writeError("PaxManager", "TransResponse rspCode != 0")
        }
    }

    private fun getResponse():TransResponse {
        return api.onResult(requestCode, resultCode, data) as TransResponse
    }
}
