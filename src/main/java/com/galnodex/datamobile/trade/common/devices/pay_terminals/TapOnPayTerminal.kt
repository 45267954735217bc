/*
 * Runs card payments and refunds through the TophClient tap-on-phone library and reports each
 * outcome to the listener inherited from BasePayTerminal. initialization must run first: it stores
 * the context, creates the client in a companion field that all instances share, and signals that
 * the terminal is connected. connectWithPay then picks doPurchase or doPurchaseRefund. Each of
 * these wraps its client call in tryToInvoke, so exceptions thrown during the call become listener
 * errors, while results arrive later through TophCallback. Callback failures go through
 * proceedErrorCode, and processActivityResult passes activity results back to the client.
 */
package com.galnodex.datamobile.trade.common.devices.pay_terminals

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.elements.DMBaseFragmentActivity
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils.getResourcesString
import com.galnodex.datamobile.trade.common.objects.PurchaseInformation
import com.galnodex.datamobile.trade.common.objects.SlipData
import com.technomos.toph.kassa_api.entity.SharedEntities
import com.technomos.toph.kassa_api.entity.SharedEntities.ResultCode
import com.technomos.toph.kassa_lib.TophCallback
import com.technomos.toph.kassa_lib.TophClient
import java.math.BigDecimal
import java.math.RoundingMode

class TapOnPayTerminal : BasePayTerminal() {

    private var mContext: Context? = null
    companion object {
        /**
         * The client lives in the companion object, so each call to initialization replaces it for
         * every instance. The methods below dereference it with !!, so using them before
         * initialization throws NullPointerException. In doPurchase and doPurchaseRefund,
         * tryToInvoke catches that exception and reports its message.
         */
        internal var tophClient: TophClient? = null
    }

    override fun initialization(mContext: Context) {
        super.initialization(mContext)
        this.mContext = mContext
        // The safe cast yields null when the context is not a DMBaseFragmentActivity, and that
        // null is what the TophClient constructor then receives.
        tophClient = TophClient(mContext as? DMBaseFragmentActivity)
        onPayTerminalListener.onPayTerminalConnected()
    }

    override fun disconnect(): Boolean {
        // cutOff answers asynchronously, so this method returns the base result without waiting
        // for the disconnect callback.
        tophClient!!.cutOff(object: TophCallback<ResultCode> {
            override fun onResult(result: ResultCode?) {
                onPayTerminalListener?.onPayTerminalDisconnected()
            }

            override fun onError(errorCode: ResultCode?) {
                proceedErrorCode(errorCode)
            }
        })

        return super.disconnect()
    }

    override fun connectWithPay(): Boolean {
        onPayTerminalListener.onPayTerminalConnected()

        // Every typePurchase other than PURCHASE is treated as a refund. true is returned at once,
        // and the real outcome reaches the listener later through the callbacks.
        if (typePurchase == DMEnums.TypePurchase.PURCHASE)
            doPurchase(getSum(), getNumberTitle(), null, null)
        else
            doPurchaseRefund(getSum(), getNumberTitle(), null, null)
        return true
    }

    /**
     * Always returns false. Success or failure is delivered only through onPayTerminalListener
     * once the callback fires.
     */
    override fun doPurchase(mSum: Double, mDescribe: String?, mEmail: String?, mPhone: String?): Boolean {
        tryToInvoke {
            // Converts the double's shortest decimal text rounded to 6 places and cuts it to two
            // decimals toward negative infinity, so 10.129 becomes 10.12.
            val op: BigDecimal = BigDecimal.valueOf(mSum).setScale(6, RoundingMode.HALF_UP).setScale(2, RoundingMode.FLOOR)
            // 643 is the ISO 4217 numeric code of the Russian ruble
            tophClient!!.newPayment(op, 643, object: TophCallback<SharedEntities.Transaction> {
                override fun onResult(result: SharedEntities.Transaction?) {
                    val data = SlipData().apply {
                        typeDevice = SlipData.TypePayDevice.TAP_ON_PHONE
                        this.data = result?.uuid
                        // The slip keeps the unrounded input, so a sum of 10.129 is printed as
                        // "10.129" while 10.12 is sent to the client.
                        sum = mSum.toString()
                    }
                    val purchaseInfo = PurchaseInformation().apply {
                        cardValue = result?.maskedPan
                        transactionID = result?.uuid
                    }
                    // NEW counts as a success just like APPROVED. A null result gets a generic
                    // error, and any status not listed here makes no listener call at all.
                    when (result?.status) {
                        SharedEntities.TransactionStatus.NEW,
                        SharedEntities.TransactionStatus.APPROVED ->
                            onPayTerminalListener.onPayTerminalPurchaseSuccess(data, purchaseInfo)
                        SharedEntities.TransactionStatus.DECLINED ->
                            onPayTerminalListener.onPayTerminalError(getResourcesString(R.string.res_toph_operation_declined) + ": " + result?.message + " (" + result?.responseCode + ")")
                        SharedEntities.TransactionStatus.CANCELED ->
                            onPayTerminalListener.onPayTerminalError(getResourcesString(R.string.res_toph_operation_canceled) + ": " + result?.message + " (" + result?.responseCode + ")")
                        SharedEntities.TransactionStatus.FAILED ->
                            onPayTerminalListener.onPayTerminalError(getResourcesString(R.string.can2_error_tr_null_or_empty) + ": " + result?.message + " (" + result?.responseCode + ")")
                        null ->
                            onPayTerminalListener.onPayTerminalError(getResourcesString(R.string.can2_error_tr_null_or_empty))
                        else -> {}
                    }
                }

                override fun onError(errorCode: ResultCode?) {
                    proceedErrorCode(errorCode)
                }
            })
        }
        return false
    }

    override fun doPurchaseRefund(mSum: Double, mDescribe: String?, mEmail: String?, mPhone: String?): Boolean {
        tryToInvoke {
            // The amount is rounded exactly as in doPurchase, so refunding 10.129 sends 10.12.
            val op: BigDecimal = BigDecimal.valueOf(mSum).setScale(6, RoundingMode.HALF_UP).setScale(2, RoundingMode.FLOOR)
            // The refund is tied to the transactionID in purchaseInformation, which the purchase
            // callback sets on its own PurchaseInformation object, not on this field.
            tophClient!!.cancelPayment(op, purchaseInformation.transactionID, object : TophCallback<ResultCode?> {
                override fun onResult(result: ResultCode?) {
                    when (result) {
                        // On success, the slip is null and the existing purchaseInformation is
                        // passed through. Any other code is appended to the error text, for
                        // example ": TIMEOUT" for a code with that name.
                        ResultCode.SUCCESS, ResultCode.POS_PROCESS_OK ->
                            onPayTerminalListener.onPayTerminalPurchaseSuccess(null, purchaseInformation)
                        else ->
                            onPayTerminalListener.onPayTerminalError(getResourcesString(R.string.can2_error_tr_null_or_empty) + ": " + result)
                    }
                }

                override fun onError(errorCode: ResultCode?) {
                    proceedErrorCode(errorCode)
                }
            })
        }
        return false
    }

    /**
     * Three codes get specific messages. Every other code is shown by its name with underscores
     * turned into spaces, so a code named NO_LINK reads "NO LINK". A null code ends in ": null".
     * If no listener is set, nothing is reported.
     */
    @Suppress("DEPRECATION")
    internal fun proceedErrorCode(errorCode: ResultCode?){
        onPayTerminalListener?.let{
            val err = when (errorCode) {
                ResultCode.ACTIVATION_REQUIRED -> getResourcesString(R.string.res_toph_not_activated)
                ResultCode.APPLICATION_NOT_FOUND -> getResourcesString(R.string.res_toph_not_installed)
                ResultCode.CANCELED -> getResourcesString(R.string.res_toph_operation_canceled)
                else -> getResourcesString(R.string.res_error) + ": " + errorCode?.name?.replace("_", " ")
            }
            it.onPayTerminalError(err)
        }
    }

    private fun tryToInvoke(action: () -> Unit) {
        try {
            action()
        } catch(e: ActivityNotFoundException) {
            e.printStackTrace()
            onPayTerminalListener?.onPayTerminalError(getResourcesString(R.string.res_toph_not_installed))
        } catch (e: Exception) {
            e.printStackTrace()
            // Falls back to the generic unknown-error text only when the exception has no message.
            onPayTerminalListener?.onPayTerminalError(e.message ?: getResourcesString(R.string.res_unknown_error))
        }
    }

    fun processActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Returns false when no client has been created, meaning the result was not handled here.
        return tophClient?.processActivityResult(requestCode, resultCode, data) ?: false
    }
}
