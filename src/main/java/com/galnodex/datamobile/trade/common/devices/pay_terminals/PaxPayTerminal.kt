/*
 * Drives an external payment application through the ru.inpas open SDK to take card sales and
 * refunds. initialization must run first to store the context, which has to be one of four order
 * or refund activities that expose an ITransAPI. connectWithPay converts the amounts to minor
 * units and builds a SaleMsg or RefundMsg request, and doTran dispatches it through that
 * activity's api. The request is only sent from here; the outcome comes back to the activity later
 * and is decoded by PaxManager. Errors thrown while building or sending a request are logged and
 * reported through onPayTerminalListener.
 */
package com.galnodex.datamobile.trade.common.devices.pay_terminals

import android.content.Context
import android.content.pm.PackageManager

import com.galnodex.datamobile.trade.common.exception.ExceptionModel
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.LogManager
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.forms.delivery.ActivityDeliveryOrder
import com.galnodex.datamobile.trade.forms.delivery.ActivityRefund
import com.galnodex.datamobile.trade.forms.seller.ActivityOrderRefund
import com.galnodex.datamobile.trade.forms.seller.ActivitySellerOrder

import java.math.BigDecimal
import java.math.RoundingMode

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

import ru.inpas.opensdk.BaseRequest
import ru.inpas.opensdk.ITransAPI
import ru.inpas.opensdk.RefundMsg
import ru.inpas.opensdk.SaleMsg

class PaxPayTerminal : BasePayTerminal(), CoroutineScope {

    /**
     * Set by initialization. doTran clears it when it is not a supported activity, and after that
     * no request is sent until initialization runs again.
     */
    var mContext: Context? = null
    override val coroutineContext: CoroutineContext = Dispatchers.Main
    /**
     * These are ISO 4217 numeric currency codes; only RUB_CODE is passed anywhere in this class.
     */
    val RUB_CODE: String = "643"
    val USD_CODE: String = "840"
    val EUR_CODE: String = "978"

    override fun initialization(context: Context) {
        mContext = context
    }

    override fun connectWithPay(): Boolean {
        onPayTerminalListener?.onPayTerminalDisconnected()
        // Amounts are sent in minor units: a sum of 12.34 becomes 1234.00 after multiplying and
        // scaling, then 1234 as a Long.
        val sumAmount = BigDecimal(sum).multiply(BigDecimal(100)).setScale(2, RoundingMode.HALF_UP).toLong()
        val originalSumAmount = BigDecimal(originalSum).multiply(BigDecimal(100)).setScale(2, RoundingMode.HALF_UP).toLong()
        // Returns true once a request has been handed off, not once the payment succeeds. A
        // typePurchase other than PURCHASE or PURCHASE_REFUND sends nothing but still returns
        // true.
        if (typePurchase == DMEnums.TypePurchase.PURCHASE) {
            doPurchasePay(sumAmount, RUB_CODE)
        } else if (typePurchase == DMEnums.TypePurchase.PURCHASE_REFUND) {
            // A refund needs a refund activity as its context. Missing purchase details are sent
            // as empty strings for the original reference and the auth code.
            if (mContext is ActivityOrderRefund || mContext is ActivityRefund) {
                doPurchaseRefundPay(sumAmount, originalSumAmount, RUB_CODE, purchaseInformation?.cardHolder ?: "" , purchaseInformation?.transactionID ?: "")
            } else {
                LogManager.writeError("PaxPayTerminal", "mContext is not ActivityRefund or ActivityOrderRefund")
                return false
            }
        }
        return true
    }

    private fun doTran(req: BaseRequest) {
        if (mContext != null) {
            LogManager.writePaxLogIfNeed("PaxPayTerminal", "doTran()")
            // Each branch uses the api of the matching activity. If that api is null, nothing is
            // sent and no message is shown. If doTrans returns false, a toast says that no payment
            // app is installed.
            when (mContext) {
                is ActivitySellerOrder -> {
                    if ((mContext as ActivitySellerOrder).api != null) {
                        val api = (mContext as ActivitySellerOrder).api
                        if (!api!!.doTrans(req)) {
                            Utils.showToastSync("Не установлено платежное приложение")
                        }
                    }
                }
                is ActivityOrderRefund -> {
                    if ((mContext as ActivityOrderRefund).api != null) {
                        val api: ITransAPI? = (mContext as ActivityOrderRefund).api
                        if (!api!!.doTrans(req)) {
                            Utils.showToastSync("Не установлено платежное приложение")
                        }
                    }
                }
                is ActivityDeliveryOrder -> {
                    if ((mContext as ActivityDeliveryOrder).api != null) {
                        val api = (mContext as ActivityDeliveryOrder).api
                        if (!api!!.doTrans(req)) {
                            Utils.showToastSync("Не установлено платежное приложение")
                        }
                    }
                }
                is ActivityRefund -> {
                    if ((mContext as ActivityRefund).api != null) {
                        val api = (mContext as ActivityRefund).api
                        if (!api!!.doTrans(req)) {
                            Utils.showToastSync("Не установлено платежное приложение")
                        }
                    }
                }
                else -> {
                    // Once the context is cleared, a later sale sends nothing yet still returns
                    // true, while a later refund returns false.
                    mContext = null
                }
            }
        }
    }

    /**
     * Always returns true, since this class keeps no open connection.
     */
    override fun disconnect(): Boolean {
        return true
    }

    private fun doPurchasePay(amount: Long, currency: String) {
        try {
            LogManager.writePaxLogIfNeed("PaxPayTerminal", "doPurchasePay(): amount=$amount, currency=$currency")
            val request = SaleMsg.Request()
            request.amount = amount
            request.currencyCode = currency
            doTran(request)
        } catch (ex: Exception) {
            ExceptionModel.logException(DMEnums.ExceptionSource.PAYMENT, ex)
            onPayTerminalListener?.onPayTerminalError(ex.message)
        }
    }

    private fun doPurchaseRefundPay(amount: Long, originalAmount: Long, currency: String, orgRefNo: String, authCode: String) {
        try {
            LogManager.writePaxLogIfNeed("PaxPayTerminal", "doPurchaseRefundPay(): amount=$amount, originalAmount=$originalAmount, currency=$currency, orgRefNo=$orgRefNo, authCode=$authCode")
            val request = RefundMsg.Request()
            request.amount = amount
            request.orgAmount = originalAmount
            request.currency = currency
            request.orgRefNo = orgRefNo
            request.authCode = authCode
            doTran(request)
        } catch (ex: Exception) {
            ExceptionModel.logException(DMEnums.ExceptionSource.PAYMENT, ex)
            onPayTerminalListener?.onPayTerminalError(ex.message)
        }
    }

    private fun isBaseAppInstalled(context: Context): Boolean {
        var installed = false
        // Checks these package names in order and stops at the first one that PackageManager
        // reports as installed.
        val products = listOf("ru.inpas.basefinancialapp", "ru.inpas.basefinancialapp.tptp", "ru.inpas.basefinancialapp.tieto", "ru.inpas.basefinancialapp.cft", "ru.inpas.basefinancialapp.ow", "ru.inpas.basefinancialapp.smartvista")
        for (product in products) {
            val pm = context.packageManager
            if (checkPackage(pm, product)) {
                installed = true
                break
            }
        }
        return installed;
    }

    private fun checkPackage(pm: PackageManager, packageName: String): Boolean {
        try {
            // getPackageInfo throws NameNotFoundException for a missing package, which leaves the
            // method returning false.
            pm.getPackageInfo(packageName, 0)
            return true // Пакет найден
        } catch (e: PackageManager.NameNotFoundException) {

        }
        return false
    }

    companion object {

        fun getPackageName(): String {
            return "ru.inpas.basefinancialapp"
        }

        /**
         * Returns false when requestCode is LOAD_PARAM_REQUEST_CODE, 1000, 1018, 1004 or 1006, and
         * true for any other code. For example, 1004 gives false and 42 gives true.
         */
        fun checkPayErrors(requestCode: Int): Boolean {
            return if (requestCode != PaxManager.LOAD_PARAM_REQUEST_CODE
                && requestCode != 1000
                && requestCode != 1018
                && requestCode != 1004
                && requestCode != 1006
            ) {
                true
            } else false
        }
    }
}
