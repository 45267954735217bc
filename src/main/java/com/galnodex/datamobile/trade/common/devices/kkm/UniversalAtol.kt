/*
 * Drives a fiscal register through the IFptr driver as a BaseKKM: it connects with settings stored
 * as JSON in Settings, prints sale and refund receipts for deliveries and orders, prints slips and
 * reports, records cash movements and reads counters back. Every receipt method follows the same
 * order: log the cashier in, set header parameters, open the receipt, register each position
 * through registrationFZ54, register payments, set the total, close the receipt and let
 * checkClosedFD verify the result, then persist the printed flag and the fiscal properties. All
 * driver access goes through the fptr property, which throws until initialization has created a
 * driver. Failures are turned into KKMException by checkOperation or standartExceptionAction.
 */
package com.galnodex.datamobile.trade.common.devices.kkm

import android.app.Activity
import android.content.Context
import android.util.Log

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.elements.DMBaseFragmentActivity
import com.galnodex.datamobile.trade.common.exception.ExceptionModel
import com.galnodex.datamobile.trade.common.extensions.removeUnprintableSymbols
import com.galnodex.datamobile.trade.common.extensions.toPhoneNumber
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.DMEnums.ClientNotificationType
import com.galnodex.datamobile.trade.common.helpers.DMEnums.NDS
import com.galnodex.datamobile.trade.common.helpers.DMEnums.ShiftState
import com.galnodex.datamobile.trade.common.helpers.DMEnums.SubjectType
import com.galnodex.datamobile.trade.common.helpers.DMEnums.TypePay
import com.galnodex.datamobile.trade.common.helpers.Enums.TypeOfSale
import com.galnodex.datamobile.trade.common.helpers.KKMException
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.helpers.Utils.getCurencyWith2Symbols
import com.galnodex.datamobile.trade.common.helpers.Utils.getResourcesString
import com.galnodex.datamobile.trade.common.helpers.Utils.nullOrEmpty
import com.galnodex.datamobile.trade.common.helpers.Utils.showError
import com.galnodex.datamobile.trade.common.helpers.Utils.stringToInt
import com.galnodex.datamobile.trade.common.marking.Kiz
import com.galnodex.datamobile.trade.common.marking.MarkingLocator
import com.galnodex.datamobile.trade.common.marking.types.ShoesMarking
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.ArtFiscalTags
import com.galnodex.datamobile.trade.common.objects.Delivery
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import com.galnodex.datamobile.trade.common.objects.DocFiscalTags
import com.galnodex.datamobile.trade.common.objects.Order
import com.galnodex.datamobile.trade.common.objects.OrderDetail
import com.galnodex.datamobile.trade.common.objects.OrderRefund
import com.galnodex.datamobile.trade.common.objects.OrderRefundDetail
import com.galnodex.datamobile.trade.common.objects.SlipData
import com.galnodex.datamobile.trade.common.objects.SlipData.TypePayDevice
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryDetail
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryRefundDetail
import com.galnodex.datamobile.trade.forms.common.devices.CommonFragmentKKMAtolSettings
import com.galnodex.datamobile.trade.interactors.KKMInteractor
import com.galnodex.datamobile.trade.interactors.seller.OrderRefundInteractor
import com.galnodex.datamobile.trade.repositories.local.BarcodeLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryDetailBarcodesLocalRepo
import com.galnodex.datamobile.trade.repositories.local.OrderDetailsBarcodeLocalRepo
import com.galnodex.datamobile.trade.repositories.local.OrderRefundDetailsBarcodeLocalRepo

import java.math.BigDecimal
import java.math.RoundingMode

import org.json.JSONObject

import ru.atol.drivers10.fptr.Fptr
import ru.atol.drivers10.fptr.IFptr

/**
 * The constructor is private, so instances come only from getInstance. Constructing one runs
 * initialization at once through the init block.
 */
class UniversalAtol private constructor() : BaseKKM {

    companion object {
        @Volatile
        private var INSTANCE: UniversalAtol? = null
        /**
         * Returns INSTANCE when it is set. Otherwise it constructs an instance, which creates the
         * driver in init, and stores it in INSTANCE.
         */
        fun getInstance() = INSTANCE ?: UniversalAtol()
                .also { INSTANCE = it }

        val REQUEST_SHOW_SETTINGS = 1
    }

    /**
     * _fptr is null before initialization, after a failed creation and after disconnect. fptr
     * unwraps it and throws a plain Exception, not a KKMException, when it is null.
     */
    private var _fptr: IFptr? = null
    private val fptr: IFptr get() = _fptr ?: throw Exception("Драйвер IFptr не проинициализирован")
    /**
     * Filled only by a successful connect and returned unchanged by getDeviceSN, so it stays empty
     * until the first connect completes.
     */
    var mSerialNumber: String = ""

    private val interactor = KKMInteractor()
    private val orderRefundInteractor = OrderRefundInteractor()
    /**
     * The barcode repositories supply the scanned codes of each document row. A row with codes is
     * registered as one position per code instead of once with its full quantity.
     */
    private val deliveryDetailBarcodesLocalRepo = DeliveryDetailBarcodesLocalRepo()
    private val orderDetailsBarcodeLocalRepo = OrderDetailsBarcodeLocalRepo()
    private val orderRefundDetailsBarcodeLocalRepo = OrderRefundDetailsBarcodeLocalRepo()
    private val barcodeLocalRepo = BarcodeLocalRepo()

    init {
        // A failure while creating the driver here reaches standartExceptionAction, so the
        // constructor, and therefore getInstance, throws KKMException.
        initialization(Core.context)
    }

    /**
     * Creates the driver only when none exists, so repeated calls keep the current instance and
     * its settings. The context argument is not read; Core.context is always used.
     */
    override fun initialization(context: Context?) {
        try {
            if (_fptr == null) _fptr = Fptr(Core.context)
        } catch (e: Exception) {
            standartExceptionAction(e)
        }
    }

    override fun connect(): Boolean {
        // Every connect starts from a fresh driver: any existing one is closed and destroyed, and
        // a new one is created with initialization.
        if (_fptr != null) disconnect()
        initialization(Core.context)
        try {
            // Если у нас сохранены настройки для подключения то заполним ими
            if (nullOrEmpty(Settings.KKM_UNIVERSAL_ATOL_SETTINGS).not()) {
                // The whole stored JSON is handed to the driver first. The helpers below then read
                // selected keys from the same JSON and set and apply each one individually when it
                // is present and non-empty.
                fptr.setSettings(Settings.KKM_UNIVERSAL_ATOL_SETTINGS)
                setPortOfdChannel(Settings.KKM_UNIVERSAL_ATOL_SETTINGS)
                setPort(Settings.KKM_UNIVERSAL_ATOL_SETTINGS)
                setBluetoothSettings(Settings.KKM_UNIVERSAL_ATOL_SETTINGS)
                setAutoReconect(Settings.KKM_UNIVERSAL_ATOL_SETTINGS)
                setInverseCashbox(Settings.KKM_UNIVERSAL_ATOL_SETTINGS)
                setAccessPassword(Settings.KKM_UNIVERSAL_ATOL_SETTINGS)
                setUserPassword(Settings.KKM_UNIVERSAL_ATOL_SETTINGS)
            }

            fptr.getSingleSetting("IPAddress")
            fptr.getSingleSetting("IPPort")
            // Port is set to Bluetooth only when the stored settings hold no Port. MACAddress is
            // set after the stored settings and comes from Settings.KKM_DEVICE_MAC.
            if (nullOrEmpty(Settings.KKM_UNIVERSAL_ATOL_SETTINGS) ||
                JSONObject(Settings.KKM_UNIVERSAL_ATOL_SETTINGS).optString("Port").isEmpty())
                fptr.setSingleSetting("Port", "3")
            fptr.setSingleSetting("MACAddress", Settings.KKM_DEVICE_MAC)

            // Each of these three steps throws KKMException through checkOperation on a nonzero
            // status. The pending Port and MACAddress values are applied before open, so they take
            // effect for this connection.
            checkOperation(fptr.applySingleSettings())
            checkOperation(fptr.open())
            checkOperation(fptr.beep())

            // A data query with parameter 65587 set to 0 fills the driver output, and the string
            // in 65559 is kept in mSerialNumber for getDeviceSN.
            fptr.setParam(65587, 0)
            fptr.queryData()
            mSerialNumber = fptr.getParamString(65559)

            fptr.applySingleSettings()
            // Stores the driver's effective settings, including the Port and MACAddress set
            // above, as the saved settings.
            Settings.KKM_UNIVERSAL_ATOL_SETTINGS = fptr.settings
            // Persists the settings string that was just captured, so the next connect and
            // getSettings see the effective driver settings.
            Settings.writeAtolUniversalSettings()

            return true
        } catch (e: Exception) {
            // A failure anywhere above reaches the caller as the KKMException that
            // standartExceptionAction throws after logging.
            standartExceptionAction(e)
            disconnect()
            return false
        }
    }

    /**
     * Copies OfdChannel from the stored JSON into the driver only when the key exists and is
     * non-empty, and applies it at once. A missing or empty key leaves the driver value unchanged.
     * Malformed JSON makes the JSONObject constructor throw, and connect turns that into
     * KKMException.
     */
    private fun setPortOfdChannel(settings: String) {
        val settingsJson = JSONObject(settings)
        if (settingsJson.has("OfdChannel")) {
            val value = settingsJson.optString("OfdChannel")
            if (value.isNotEmpty()) {
                fptr.setSingleSetting("OfdChannel", value)
                checkOperation(fptr.applySingleSettings())
            }
        }
    }

    /**
     * Follows the same pattern as setPortOfdChannel for Port. connect later forces Port to "3"
     * only when this key is absent or empty in the stored JSON.
     */
    private fun setPort(settings: String) {
        val settingsJson = JSONObject(settings)
        if (settingsJson.has("Port")) {
            val value = settingsJson.optString("Port")
            if (value.isNotEmpty()) {
                fptr.setSingleSetting("Port", value)
                checkOperation(fptr.applySingleSettings())
            }
        }
    }

    /**
     * Follows the same pattern for AccessPassword: it is set and applied only when the stored
     * value is non-empty.
     */
    private fun setAccessPassword(settings: String) {
        val settingsJson = JSONObject(settings)
        if (settingsJson.has("AccessPassword")) {
            val value = settingsJson.optString("AccessPassword")
            if (value.isNotEmpty()) {
                fptr.setSingleSetting("AccessPassword", value)
                checkOperation(fptr.applySingleSettings())
            }
        }
    }

    /**
     * Follows the same pattern for UserPassword.
     */
    private fun setUserPassword(settings: String) {
        val settingsJson = JSONObject(settings)
        if (settingsJson.has("UserPassword")) {
            val value = settingsJson.optString("UserPassword")
            if (value.isNotEmpty()) {
                fptr.setSingleSetting("UserPassword", value)
                checkOperation(fptr.applySingleSettings())
            }
        }
    }

    /**
     * Follows the same pattern for AutoReconnect. The value is passed as the string found in the
     * JSON.
     */
    private fun setAutoReconect(settings: String) {
        val settingsJson = JSONObject(settings)
        if (settingsJson.has("AutoReconnect")) {
            val value = settingsJson.optString("AutoReconnect")
            if (value.isNotEmpty()) {
                fptr.setSingleSetting("AutoReconnect", value)
                checkOperation(fptr.applySingleSettings())
            }
        }
    }

    /**
     * Follows the same pattern for InvertCashDrawerStatus.
     */
    private fun setInverseCashbox(settings: String) {
        val settingsJson = JSONObject(settings)
        if (settingsJson.has("InvertCashDrawerStatus")) {
            val value = settingsJson.optString("InvertCashDrawerStatus")
            if (value.isNotEmpty()) {
                fptr.setSingleSetting("InvertCashDrawerStatus", value)
                checkOperation(fptr.applySingleSettings())
            }
        }
    }

    /**
     * Handles the two Bluetooth keys independently. Each one is set and applied only when it is
     * non-empty, so one can be set while the other is left alone.
     */
    private fun setBluetoothSettings(settings: String) {
        val settingsJson = JSONObject(settings)
        if (settingsJson.has("AutoDisableBluetooth")) {
            val value = settingsJson.optString("AutoDisableBluetooth")
            if (value.isNotEmpty()) {
                fptr.setSingleSetting("AutoDisableBluetooth", value)
                checkOperation(fptr.applySingleSettings())
            }
        }
        if (settingsJson.has("AutoEnableBluetooth")) {
            val value = settingsJson.optString("AutoEnableBluetooth")
            if (value.isNotEmpty()) {
                fptr.setSingleSetting("AutoEnableBluetooth", value)
                checkOperation(fptr.applySingleSettings())
            }
        }
    }

    fun writeConnectionSettings() {
        // Pushes the current Settings.KKM_DEVICE_MAC into the driver and applies it. fptr throws
        // when no driver exists.
        fptr.setSingleSetting("MACAddress", Settings.KKM_DEVICE_MAC)
        fptr.applySingleSettings()
    }

    fun getSettings(): String {
        // Fills the stored settings from the driver only while they are empty, so later calls
        // return the saved string. If the driver returns null, the setting becomes "" and the next
        // call queries the driver again.
        if (Settings.KKM_UNIVERSAL_ATOL_SETTINGS.isEmpty()) {
            Settings.KKM_UNIVERSAL_ATOL_SETTINGS = fptr.settings ?: ""
        }
        return Settings.KKM_UNIVERSAL_ATOL_SETTINGS
    }

    override fun setContext(context: Context?) {
        // Not Used for this
    }

    override fun isConnected(): Boolean {
        // Answers false without touching the driver when none exists. Otherwise it asks the driver
        // whether it is open. A failure is logged and rethrown as KKMException by
        // standartExceptionAction inside onFailure.
        if (_fptr == null)
            return false
        return kotlin.runCatching {
            fptr.isOpened
        }.onFailure {
            standartExceptionAction(it)
        }.getOrElse { false }
    }

    override fun disconnect(): Boolean {
        // With no driver the safe calls are skipped. Either way the reference is cleared, so fptr
        // throws until initialization runs again, and true is returned.
        _fptr?.close()
        _fptr?.destroy()
        _fptr = null
        return true
    }

    /**
     * These answers are fixed: the battery level is 0, the register always counts as configured,
     * no notification is required and copies can always be printed.
     */
    override fun getBatteryLevel(): Int {
        return 0
    }

    override fun isKKMConfigured(): Boolean {
        return true
    }

    override fun isNotificationRequired(): Boolean {
        return false
    }

    override fun isCanPrintCheckCopy(): Boolean {
        return true
    }

    ///////////////////////////////  РАБОТА С ККМ  ///////////////////////////////

    override fun printCopyLastCheque() {
        // Sends a JSON task to the driver. doJsonTask throws KKMException on a nonzero status.
        doJsonTask("""{"type" : "printLastReceiptCopy"}""")
    }

    override fun printCopyCheque(number: Int) {
        try {
            // тип отчета
            fptr.setParam(65546, 7)
            // Единственный параметр который используется для печати - это порядковый номер чека
            fptr.setParam(65598, number)

            // A negative report status does not throw. It shows the localized message with the
            // cheque number formatted in, so the call returns normally after the error is shown.
            if (fptr.report() < 0) {
                val error = getResourcesString(R.string.res_printing_check_by_number_not_found)
                val msg = java.lang.String.format(error, number)
                showError(msg)
            }
        } catch (e: Exception) {
            standartExceptionAction(e)
        }
    }

    override fun printDeliveryCheck(mDelivery: Delivery?, mDeliveryPositions: java.util.ArrayList<DeliveryDetail>?) {
        // A null document or a null position list returns silently, so nothing is printed and
        // nothing is marked.
        mDelivery ?: return
        mDeliveryPositions ?: return
        try {
            // The cashier login must come before openReceipt. changeUserKKM throws when
            // Core.cashierName is null, so no receipt is opened in that case.
            this.changeUserKKM()

            // Notification, header, billing place and organization tags are all set before
            // openReceipt, so they are pending on the driver when the receipt opens.
            if (Settings.SEND_USER_DATA_TO_KKM)
                setUserNotification(mDelivery.clientNotificationType, mDelivery.phoneToNotification, mDelivery.email)
            writeHeadAttrs(mDelivery.fiscalTagsJson, mDelivery.clientNotificationType, mDelivery.phoneToNotification, mDelivery.email, mDelivery.address)
            if (Settings.NEED_WRITE_PLACE_OF_BILLING)
                setBillingPlace(mDelivery.address)
            if (nullOrEmpty(mDelivery.fiscalTagsJson).not())
                setTagsForOrganizations(mDelivery.fiscalTagsJson ?: "")

            // Type 1 is used for sale receipts here and in printOrderCheck. The refund methods
            // pass 2.
            this.openReceipt(1)

            // totalSum is the received amount and totalAmount is the amount due. prepayedSum is a
            // var because it is capped below.
            val totalSum = mDelivery.receivedSum
            val totalAmount = mDelivery.sumToPay
            var prepayedSum = mDelivery.prepayedSum
            val paymentMethodType = getPayType(mDelivery.typePay)

            for (row in mDeliveryPositions) {
                // Canceled rows are left off the receipt entirely.
                if (row.isCanceled) continue

                // The price starts as the unit price minus the per-unit sale amount. With
                // TYPE_OF_SALE PERCENT it is replaced by priceWithDiscount, and any other mode
                // keeps the subtraction. For example, price 100 and sumOfSale 15 give 85.
                var price = row.price - row.sumOfSale
                if (Settings.TYPE_OF_SALE == TypeOfSale.AMOUNT)
                    price = row.price - row.sumOfSale
                else if (Settings.TYPE_OF_SALE == TypeOfSale.PERCENT)
                    price = row.priceWithDiscount

                val discountMoneyTotal = if (row.sumOfSale > 0) row.sumOfSale * row.qty
                else if (row.percentOfSale > 0) row.percentOfSale * row.qty
                else 0.0

                val barcodes = deliveryDetailBarcodesLocalRepo.getFullBarcodesByDetailRowId(row.innerID)

                // A row without scanned codes becomes one position of row.qty with sum price*qty.
                // A row with codes becomes one position of quantity 1 per code. For example, three
                // codes on a row register three positions of 1 at the same price, whatever row.qty
                // says.
                if (barcodes.isEmpty()) {
                    this.registrationFZ54(
                        row.artChar, paymentMethodType, price, row.qty, price * row.qty,
                        this.getTax(row.artChar.nds), totalDiscount = 0.0,
                        detailFiscalTags = row.fiscalTags,
                        docFiscalTags = mDelivery.fiscalTagsJson, ""
                    )
                } else {
                    barcodes.forEach { barcode ->
                        val itemPricesQty = 1.0

                        this.registrationFZ54(row.artChar, paymentMethodType, price, itemPricesQty, price,
                            getTax(row.artChar.nds), 0.0, row.fiscalTags, mDelivery.fiscalTagsJson, barcode)
                    }
                }
            }

            // sumOnCheque collects only the amounts registered as payments below, and it becomes
            // the receipt total.
            var sumOnCheque = 0.0 // Здесь будем рассчитывать суму для закрытия чека

            if (prepayedSum > 0) {
                // The prepaid part is capped at the amount due. For example, 120 prepaid on 100
                // due registers 100 with payment type 2 and adds 100 to the total.
                if (prepayedSum >= totalAmount)
                    prepayedSum = totalAmount

                registrationPayment(prepayedSum, 2)

                sumOnCheque += prepayedSum
            }

            // For POSTPAY the unpaid remainder is registered with payment type 3 when it is
            // positive. For example, 100 due and 30 received register 70.
            if (mDelivery.typePay == TypePay.POSTPAY) {
                val dolg = totalAmount - totalSum
                if (dolg > 0) {
                    registrationPayment(dolg, 3)
                }

                sumOnCheque += dolg
            }

            val payments = interactor.getDeliveryPaymentFromDbAndCache(mDelivery)
            payments.forEach { pay ->
                val value = pay.value
                // Only payments that are not prepaid and have typePay 0 or 1 are registered here,
                // mapped by getPayTypeById to driver types 0 and 1. Prepaid payments are already
                // covered by the capped prepayedSum above.
                if (!pay.isPrepayed && (pay.typePay == 0 || pay.typePay == 1)) {
                    val payment = getPayTypeById(pay.typePay)
                    this.registrationPayment(value, payment)

                    sumOnCheque += value
                }
            }

            // The receipt total is the rounded sum of the registered payments, not the sum of the
            // positions.
            this.setTotalSum(sumOnCheque)

            // Закрываем чек
            fptr.receiptTotal()
            // closeReceipt runs checkClosedFD, which cancels and throws when the document did not
            // close. In that case the printed flag below is never set.
            this.closeReceipt()

            // Изменяем признак фискализации чека
            mDelivery.checkPrinted = true
            // The flag is persisted only after the close has been verified. A failure in this
            // update or in the fiscal-property query happens after the receipt is already closed.
            interactor.updateDeliveryIsCheckPrinted(mDelivery)

            // Reads the FPD and FD values of the document just closed and stores them on the
            // delivery row in the Deliveries table.
            val fptrAddInfo = getAdditionalFiscalProperties()
            mDelivery.updateAdditionalFiscalProperties(fptrAddInfo, SQLiteDB.TABLE_Deliveries)

        } catch (e: Exception) {
            standartExceptionAction(e)
        }
    }

    /**
     * Runs an fn data query with parameter 65622 set to 5. It returns the string from 65626 under
     * "FPD" and the integer from 65598, as a string, under "FD". A null string becomes "".
     * fnQueryData throws a plain Exception on failure.
     */
    private fun getAdditionalFiscalProperties(): HashMap<String, String> {
        val addInfo = HashMap<String, String>()
        fptr.setParam(65622, 5L)
        this.fnQueryData()
        val fpd = fptr.getParamString(65626) ?: ""
        val fd = fptr.getParamInt(65598).toString()

        addInfo["FPD"] = fpd
        addInfo["FD"] = fd

        return addInfo
    }

    /**
     * Prints a refund receipt of type 2 for a delivery, following the same steps as
     * printDeliveryCheck. Here header tags are written before the notification data, rows are not
     * filtered by a canceled flag, VAT comes from the row with VALUE_20 as the fallback, and the
     * total is the document's sumToRefund.
     */
    override fun printDeliveryRefundCheck(mDelivery: DeliveryRefund?, mDeliveryRefundPositions: ArrayList<DeliveryRefundDetail>?) {
        if (mDelivery == null)
            return
        if (mDeliveryRefundPositions == null)
            return

        try {
            this.changeUserKKM()

            this.writeHeadAttrs(mDelivery.fiscalTagsJson, mDelivery.clientNotificationType, mDelivery.phoneToNotification, mDelivery.email, mDelivery.address)
            if (Settings.SEND_USER_DATA_TO_KKM)
                setUserNotification(mDelivery.clientNotificationType, mDelivery.phoneToNotification, mDelivery.email)
            if (Settings.NEED_WRITE_PLACE_OF_BILLING)
                setBillingPlace(mDelivery.address)
            if (nullOrEmpty(mDelivery.fiscalTagsJson).not())
                setTagsForOrganizations(mDelivery.fiscalTagsJson ?: "")

            this.openReceipt(2)

            for (row in mDeliveryRefundPositions) {

                // With a TYPE_OF_SALE other than AMOUNT or PERCENT, price stays 0.0.
                var price = 0.0
                if (Settings.TYPE_OF_SALE == TypeOfSale.AMOUNT)
                    price = row.price - row.sumOfSale
                else
                    if (Settings.TYPE_OF_SALE == TypeOfSale.PERCENT)
                        price = row.priceWithDiscount

                val barcodes = deliveryDetailBarcodesLocalRepo.getFullBarcodesByDetailRowId(row.innerID)

                // The same split as in printDeliveryCheck applies: without codes there is one
                // position of row.qty, and with codes there is one position of quantity 1 per
                // code.
                if (barcodes.isEmpty()) {
                    this.registrationFZ54(
                        row.artChar, getPayType(mDelivery.typePay), price, row.qty, price * row.qty,
                        this.getTax(row.nds ?: NDS.VALUE_20), totalDiscount = 0.0,
                        detailFiscalTags = row.fiscalTags,
                        docFiscalTags = mDelivery.fiscalTagsJson, barcode = ""
                    )
                } else {
                    barcodes.forEach { barcode ->
                        val itemPricesQty = 1.0

                        this.registrationFZ54(
                            row.artChar, getPayType(mDelivery.typePay), price, itemPricesQty, price,
                            getTax(row.nds ?: NDS.VALUE_20), 0.0, row.fiscalTags, mDelivery.fiscalTagsJson, barcode
                        )
                    }
                }
            }

            val payments = interactor.getDeliveryRefundPaymentsFromDbAndCache(mDelivery)
            val totalAmount = mDelivery.sumToRefund
            // Only positive payments with typePay 0 or 1 are registered. The total is set from
            // sumToRefund, so it is independent of which payments were registered.
            payments.forEach { pay ->
                if (pay.value > 0) {
                    if (pay.typePay == 0 || pay.typePay == 1) {
                        val payment = getPayTypeById(pay.typePay)
                        this.registrationPayment(pay.value, payment)
                    }
                }
            }
            this.setTotalSum(totalAmount)

            // Закрываем чек
            fptr.receiptTotal()
            this.closeReceipt()

            // Изменяем признак фискализации чека
            mDelivery.checkPrinted = true
            // The refund is marked printed only after closeReceipt has returned without throwing.
            interactor.updateDeliveryRefundIsCheckPrinted(mDelivery)

            val fptrAddInfo = getAdditionalFiscalProperties()
            // Stores FPD and FD on the refund row in the DeliveryRefunds table.
            mDelivery.updateAdditionalFiscalProperties(fptrAddInfo, SQLiteDB.TABLE_DeliveryRefunds)
        } catch (e: Exception) {
            standartExceptionAction(e)
        }
    }

    /**
     * Prints a sale receipt of type 1 for an order. A positive buyer-card percent is turned into a
     * per-unit discount by Utils.getSumOfSale and taken off each row price. After each row's own
     * positions, every complex component of that row is registered as a zero-price position with
     * tax number 0 and the component's qty. A component without an artChar throws, and the outer
     * catch turns that into KKMException.
     */
    override fun printOrderCheck(mOrder: Order?, mOrderPositions: ArrayList<OrderDetail>?) {
        mOrder ?: return
        mOrderPositions ?: return

        try {
            this.changeUserKKM()

            this.writeHeadAttrs(mOrder.fiscalTagsJson, mOrder.clientNotificationType, mOrder.phoneToNotification, mOrder.email, mOrder.address)
            if (Settings.SEND_USER_DATA_TO_KKM)
                setUserNotification(mOrder.clientNotificationType, mOrder.phoneToNotification, mOrder.email)
            if (Settings.NEED_WRITE_PLACE_OF_BILLING)
                setBillingPlace(mOrder.address)
            if (nullOrEmpty(mOrder.fiscalTagsJson).not())
                setTagsForOrganizations(mOrder.fiscalTagsJson ?: "")

            this.openReceipt(1)

            var totalMoneyPaid = 0.0 // Фактически оплачена

            // getSalePrecent gives 0.0 when the order has no buyer card, and then no discount is
            // applied.
            val salePrecent = getSalePrecent(mOrder)

            for (row in mOrderPositions) {
                var discountMoney = 0.0
                if (salePrecent > 0)
                    discountMoney = Utils.getSumOfSale(row.price, salePrecent)

                val price = row.price - discountMoney
                // Rows whose discounted price is zero or negative are skipped, including their
                // complex components, because continue leaves the iteration before them.
                if (price <= 0) continue

                if (discountMoney == 0.0) {
                    val priceValue = row.artChar.price?.priceValue ?: 0.0
                    val discountPriceValue = row.artChar.price?.priceSaleValue ?: 0.0
                    discountMoney += (priceValue - discountPriceValue) * row.qty
                }

                val barcodes = orderDetailsBarcodeLocalRepo.getListByOrderDetailID(row.innerID)
                // A row without codes becomes one position of row.qty. A row with codes becomes
                // one position per code, with the quantity resolved by getQtyByBarcodeCoefficient;
                // for example, a code with coef 6 registers quantity 6 at the unit price.
                if (barcodes.isEmpty()) {
                    this.registrationFZ54(
                        row.artChar, getPayType(mOrder.typePay), price, row.qty,
                        price * row.qty, this.getTax(row.artChar.nds), totalDiscount = 0.0,
                        detailFiscalTags = "", docFiscalTags = mOrder.fiscalTagsJson, barcode = ""
                    )
                } else {
                    barcodes.forEach { barcode ->

                        val itemPricesQty = getQtyByBarcodeCoefficient(barcode.barcodeRaw ?: "", barcode.coef, row.artChar.serverID)

                        this.registrationFZ54(
                            row.artChar, getPayType(mOrder.typePay), price, itemPricesQty, price,
                            getTax(row.artChar.nds), 0.0, "", mOrder.fiscalTagsJson, barcode.barcodeRaw ?: ""
                        )
                    }
                }
                // Добавление комплектующих
                row.complexDetails?.forEach { complexDetail ->
                    this.registrationFZ54(
                        complexDetail.complexArtChar?.artChar!!, getPayType(mOrder.typePay), 0.0, complexDetail.qty.toDouble(),
                        0.0, 0, 0.0, "", mOrder.fiscalTagsJson, ""
                    )
                }
            }

            // Расчитываем платежи
            val totalSum = mOrder.receivedSum
            val totalAmount = mOrder.sumToPay
            // Only POSTPAY adds the positive remainder with payment type 3. For example, 500 due
            // and 200 received register 300.
            if (mOrder.typePay == TypePay.POSTPAY) { // Отложенная оплата
                val dolg = totalAmount - totalSum
                if (dolg > 0)
                    this.registrationPayment(dolg, 3)
                totalMoneyPaid += dolg
            }
            val payments = interactor.getOrderPaymentsFromDbAndCache(mOrder)
            // Payments with typePay 0 or 1 are registered and added to the total. There is no
            // isPrepayed filter here, unlike printDeliveryCheck.
            payments.forEach { pay ->
                val value = pay.value
                if (pay.typePay == 0 || pay.typePay == 1) {
                    val payment = getPayTypeById(pay.typePay)
                    this.registrationPayment(value, payment)
                    totalMoneyPaid += value
                }
            }

            // The receipt total is the rounded sum of what was registered as payment.
            this.setTotalSum(totalMoneyPaid)

            // Закрываем чек
            fptr.receiptTotal()
            this.closeReceipt()

            // Изменяем признак фискализации чека
            mOrder.checkPrinted = true
            // The order is persisted as printed only after closeReceipt has returned.
            interactor.updateOrderIsCheckPrinted(mOrder)

            val fptrAddInfo = getAdditionalFiscalProperties()
            // Stores FPD and FD on the order row in the Orders table.
            mOrder.updateAdditionalFiscalProperties(fptrAddInfo, SQLiteDB.TABLE_Orders)
        } catch (e: Exception) {
            standartExceptionAction(e)
        }
    }

    private fun setTotalSum(sum: Double) {
        // Rounds the sum to two places before sending it. For example, 99.995 becomes 100.0.
        fptr.setParam(65613, roundMoney(sum))
    }

    /**
     * Prints a refund receipt of type 2 for an order. The buyer-card percent comes from the
     * refund's parent order. Unlike printOrderCheck, the per-unit discount is also passed to
     * registrationFZ54, the document's tag 1214 is set before the receipt opens, and the total is
     * sumToRefund.
     */
    override fun printOrderRefundCheck(orderRefund: OrderRefund?, mOrderRefundPositions: ArrayList<OrderRefundDetail>?) {
        orderRefund ?: return
        mOrderRefundPositions ?: return

        try {
            this.changeUserKKM()

            this.writeHeadAttrs(orderRefund.fiscalTagsJson, orderRefund.clientNotificationType, orderRefund.phoneToNotification, orderRefund.email, orderRefund.address)
            if (Settings.SEND_USER_DATA_TO_KKM)
                setUserNotification(orderRefund.clientNotificationType, orderRefund.phoneToNotification, orderRefund.email)
            if (Settings.NEED_WRITE_PLACE_OF_BILLING)
                setBillingPlace(orderRefund.address)
            if (nullOrEmpty(orderRefund.fiscalTagsJson).not())
                setTagsForOrganizations(orderRefund.fiscalTagsJson ?: "")
            // Tag 1214 is set here before the receipt opens and again for each position inside
            // registrationFZ54.
            if (nullOrEmpty(orderRefund.fiscalTagsJson).not())
                setTagsForMethodPaymentType(orderRefund.fiscalTagsJson!!)

            this.openReceipt(2)

            val salePrecent = getSalePrecent(orderRefund.order)

            for (row in mOrderRefundPositions) {
                var discountMoney = 0.0
                if (salePrecent > 0)
                    discountMoney = Utils.getSumOfSale(row.price, salePrecent)

                val price = row.price - discountMoney
                // Rows whose discounted price is zero or negative are skipped, as in
                // printOrderCheck.
                if (price <= 0) continue

                val barcodes = orderRefundDetailsBarcodeLocalRepo.getListByOrderRefundDetailId(row.innerID)
                // The per-unit discountMoney goes into registrationFZ54 as totalDiscount, and
                // registrationFZ54 sends it only when it is positive.
                if (barcodes.isEmpty()) {
                    this.registrationFZ54(
                        row.artChar, getPayType(orderRefund.typePay), price, row.qty,
                        price * row.qty, this.getTax(row.artChar.nds), discountMoney,
                        detailFiscalTags = "", docFiscalTags = orderRefund.fiscalTagsJson, barcode = ""
                    )
                } else {
                    barcodes.forEach { barcode ->

                        val itemPricesQty = getQtyByBarcodeCoefficient(barcode.barcodeRaw ?: "", barcode.coef, row.artChar.serverID)

                        this.registrationFZ54(
                            row.artChar,
                            getPayType(orderRefund.typePay),
                            price,
                            itemPricesQty,
                            price,
                            getTax(row.artChar.nds),
                            discountMoney,
                            "",
                            orderRefund.fiscalTagsJson,
                            barcode.barcodeRaw ?: ""
                        )
                    }
                }
            }

            // Расчитываем платежи
            val totalAmount = orderRefund.sumToRefund
            val payments = interactor.getOrderRefundPaymentsFromDbAndCache(orderRefund)

            // Payments with typePay 0 or 1 are registered. The total below comes from sumToRefund,
            // not from these payments.
            payments.forEach { pay ->
                if (pay.typePay == 0 || pay.typePay == 1) {
                    val payment = getPayTypeById(pay.typePay)
                    this.registrationPayment(pay.value, payment)
                }
            }

            this.setTotalSum(totalAmount)

            // Закрываем чек
            fptr.receiptTotal()
            this.closeReceipt()

            // Изменяем признак фискализации чека
            orderRefund.checkPrinted = true
            // The printed flag is persisted through orderRefundInteractor, not the KKM interactor.
            orderRefundInteractor.updateIsCheckPrinted(orderRefund)

            val fptrAddInfo = getAdditionalFiscalProperties()
            // Stores FPD and FD on the refund row in the OrderRefunds table.
            orderRefund.updateAdditionalFiscalProperties(fptrAddInfo, SQLiteDB.TABLE_OrderRefunds)
        } catch (e: Exception) {
            standartExceptionAction(e)
        }
    }

    /**
     * Resolves the quantity for one scanned code. A positive stored coef wins. Otherwise, when the
     * code parses as marking, the EAN from the parsed Kiz is looked up for this artChar and its
     * barcode coef is used. Anything else gives 1.0. For example, a null coef, a recognized
     * marking and a barcode record with coef 0.5 give 0.5.
     */
    private fun getQtyByBarcodeCoefficient(rawBarcode: String, coef: Double?, artCharServerId: Int): Double {

        // The lazy wrapper defers parsing the marking until the stored coef turns out to be
        // missing or not positive. Unprintable symbols are stripped before the lookup.
        val markingLocator = lazy { MarkingLocator.getMarkingInstanceByBarcode(rawBarcode.removeUnprintableSymbols()) }

        var itemPricesQty = 1.0
        if (coef != null && coef > 0.0) {
            itemPricesQty = coef
        } else {
            if (markingLocator.value != null) {
                val markingObj = markingLocator.value!!
                val kiz = Kiz(markingObj.parseBarcode())

                val barcodeObject = barcodeLocalRepo.getByArtCharAndBarcode(artCharServerId, kiz.ean)
                val barcodeCoefficient = barcodeObject?.coef
                if (barcodeCoefficient != null) {
                    itemPricesQty = barcodeCoefficient
                }
            }
        }
        return itemPricesQty
    }

    /**
     * Builds the agent-data TLV only when TAG_1223 equals "1", ignoring case. Each non-empty agent
     * tag is set as a parameter, utilFormTlv packs them, and the bytes are read from 65624.
     * Otherwise it returns null. registrationFZ54 calls this and writeSuplierInfo before setting
     * any position parameter.
     */
    fun writeAgentInfo(mTags: ArtFiscalTags): ByteArray? {
        if (nullOrEmpty(mTags.TAG_1223).not() && mTags.TAG_1223.equals("1", ignoreCase = true)) {
            if (nullOrEmpty(mTags.TAG_1075).not()) {
                fptr.setParam(1075, mTags.TAG_1075)
            }

            if (nullOrEmpty(mTags.TAG_1044).not()) {
                fptr.setParam(1044, mTags.TAG_1044)
            }

            if (nullOrEmpty(mTags.TAG_1073).not()) {
                fptr.setParam(1073, mTags.TAG_1073)
            }

            if (nullOrEmpty(mTags.TAG_1074).not()) {
                fptr.setParam(1074, mTags.TAG_1074)
            }

            if (nullOrEmpty(mTags.TAG_1026).not()) {
                fptr.setParam(1026, mTags.TAG_1026)
            }

            if (nullOrEmpty(mTags.TAG_1005).not()) {
                fptr.setParam(1005, mTags.TAG_1005)
            }

            if (nullOrEmpty(mTags.TAG_1016).not()) {
                fptr.setParam(1016, mTags.TAG_1016)
            }


            // A nonzero status throws KKMException, so a null result means only that TAG_1223 was
            // not "1".
            checkOperation(fptr.utilFormTlv())

            return fptr.getParamByteArray(65624)
        }

        return null
    }

    /**
     * Builds the supplier-data TLV the same way as writeAgentInfo. It is gated on TAG_1224 being
     * "1", fills 1171 and 1225 when they are non-empty, and returns null otherwise.
     */
    fun writeSuplierInfo(mTags: ArtFiscalTags): ByteArray? {
        if (nullOrEmpty(mTags.TAG_1224).not() && mTags.TAG_1224.equals("1", ignoreCase = true)) {

            if (nullOrEmpty(mTags.TAG_1171).not()) {
                fptr.setParam(1171, mTags.TAG_1171)
            }

            if (nullOrEmpty(mTags.TAG_1225).not()) {
                fptr.setParam(1225, mTags.TAG_1225)
            }


            checkOperation(fptr.utilFormTlv())

            return fptr.getParamByteArray(65624)
        }

        return null
    }

    /**
     * Builds the agent and supplier TLVs, then sets 1222, 1223, 1226 and 1224 in that order. These
     * are the same steps registrationFZ54 performs inline for each position.
     */
    fun writeItemAttrs(mTags: ArtFiscalTags) {

        val agentItemInfoTlv = writeAgentInfo(mTags)
        val supplierInfoTlv = writeSuplierInfo(mTags)

        // 1222 is sent as the fixed value 32 only when the item tag equals "1".
        if (nullOrEmpty(mTags.TAG_1222).not() && (mTags.TAG_1222 ?: "") == "1")
            fptr.setParam(1222, 32L)

        if (agentItemInfoTlv != null) {
            fptr.setParam(1223, agentItemInfoTlv)
        }

        if (nullOrEmpty(mTags.TAG_1226).not()) {
            fptr.setParam(1226, mTags.TAG_1226)
        }

        if (supplierInfoTlv != null) {
            fptr.setParam(1224, supplierInfoTlv)
        }
    }

    private fun getSalePrecent(mOrder: Order?): Double {
        // Returns the buyer card percent, or 0.0 when the order, its card or the percent is null.
        return if (mOrder?.buyerCard != null)
            mOrder.buyerCard?.percent ?: 0.0
        else 0.0
    }

    private fun putInPaymentMap(typePay: Int, sum: Double, ref: HashMap<Int, Double>) {
        if (ref.containsKey(typePay)) {
            val sumM = if (ref[typePay] == null) 0.0 else ref[typePay]!! + sum
            ref[typePay] = sumM
        } else {
            ref[typePay] = sum
        }
    }

    private fun registrationPayment(payValue: Double, payType: Int) {
        // A zero amount is skipped, so no empty payment line is sent. Any other amount, a negative
        // one included, is rounded to two places and registered with the given driver payment
        // type.
        if (payValue == 0.0) return

        fptr.setParam(65564, payType.toLong())
        fptr.setParam(65565, roundMoney(payValue))
        fptr.payment()
    }

    /**
     * BigDecimal.valueOf(sum) takes the shortest decimal form of the double, so 2.675 becomes
     * 2.68.
     */
    private fun roundMoney(sum: Double): Double {
        // HALF_UP rounds a tie away from zero, so -1.005 becomes -1.01 and 1.004 becomes 1.0.
        val bigDecimal = BigDecimal.valueOf(sum)
        val roundedBigDecimal = bigDecimal.setScale(2, RoundingMode.HALF_UP)
        return roundedBigDecimal.toDouble()
    }

    private fun closeReceipt() {
        // The driver's close status is not passed to checkOperation. checkClosedFD instead
        // inspects the error code and the document state, then cancels or continues printing as
        // needed.
        fptr.closeReceipt()
        checkClosedFD()
    }

    /** Регистрирует позицию в открытом чеке */
    private fun registrationFZ54(
        artChar: ArtChar,
        mTypePay: Int,
        price: Double,
        quantity: Double,
        notFormatedPositionSum: Double,
        taxNumber: Int,
        totalDiscount: Double,
        detailFiscalTags: String?,
        docFiscalTags: String?,
        barcode: String
    ) {
        // Reads the item tags from the artChar's JSON and the detail tags from detailFiscalTags.
        // It builds the agent and supplier TLVs, sets name, tax number, quantity, price, an
        // optional discount, the marking code, tags and subject type, and then registers the
        // position. Any failure, a bad status included, is rethrown as KKMException with the
        // driver's error description in front of the message.
        try {
            val tagItem = ArtFiscalTags.readFromString(artChar.fiscalTagsJson ?: "")
            val tagDetail = ArtFiscalTags.readFromString(detailFiscalTags ?: "")

            val agentItemInfoTlv =
                if (tagItem != null)
                    writeAgentInfo(tagItem)
                else null

            val supplierInfoTlv =
                if (tagItem != null)
                    writeSuplierInfo(tagItem)
                else null

            fptr.setParam(65631, artChar.name)
            fptr.setParam(65569, taxNumber.toLong())

            fptr.setParam(65633, quantity)
            fptr.setParam(65632, price)
            // The discount parameter is sent only when it is positive, so callers that pass 0.0
            // register an undiscounted position.
            if (totalDiscount > 0) {
                try {
                    fptr.setParam(65562, totalDiscount)
                } catch (ex: Exception) { }
            }

            val markingInstance = MarkingLocator.getMarkingInstanceByBarcode(barcode)
            // For a code recognized as marking, parameter 65826 is set to 0 and 65760 receives the
            // code. ShoesMarking sends the parsed full code as space-separated hex; other kinds
            // send the raw code's bytes. A blank barcode sends nothing.
            if (markingInstance != null) {
                val parsedMarkingList = markingInstance.parseBarcode()
                val kiz = Kiz(parsedMarkingList)
                val hex = stringToHex(kiz.fullBarcode)
                if (barcode.isNotBlank()) {
                    fptr.setParam(65826, 0)
                    if (markingInstance is ShoesMarking)
                        fptr.setParam(65760, hex)
                    else
                        fptr.setParam(65760, barcode.toByteArray())
                }
            }

            // 1230 and 1231 come only from the row's detail tags. The item tags are not read for
            // them.
            if (tagDetail != null && nullOrEmpty(tagDetail.TAG_1230).not())
                fptr.setParam(1230, tagDetail.TAG_1230)

            if (tagDetail != null && nullOrEmpty(tagDetail.TAG_1231).not())
                fptr.setParam(1231, tagDetail.TAG_1231)

            if (tagItem != null && nullOrEmpty(tagItem.TAG_1222).not() && (tagItem.TAG_1222 ?: "") == "1")
                fptr.setParam(1222, 32L) // Признак агента (признак агента по предмету расчета)

            if (agentItemInfoTlv != null)
                fptr.setParam(1223, agentItemInfoTlv) // Данные агента

            if (tagItem != null && nullOrEmpty(tagItem.TAG_1226).not())
                fptr.setParam(1226, tagItem.TAG_1226) // ИНН поставщика

            if (supplierInfoTlv != null)
                fptr.setParam(1224, supplierInfoTlv) // Данные поставщика

            // The document's tag 1214 is repeated for every position, so each registration carries
            // it.
            if (nullOrEmpty(docFiscalTags).not()) {
                this.setTagsForMethodPaymentType(docFiscalTags)
            }

            // setPositionType always sets 1212, from the item tag or from the subject type.
            this.setPositionType(tagItem, artChar.subjectType)

            // Регистрируем позицию чека
            this.checkOperation(fptr.registration())
        } catch (e: Exception) {
            e.printStackTrace()
            throw KKMException(fptr.errorDescription() + " " + e.message)
        }
    }

    /**
     * Encodes the string's UTF-8 bytes as upper-case two-digit hex joined by spaces; for example,
     * "AB" gives "41 42". A null input gives null.
     */
    private fun stringToHex(string: String?): String? {
        val bytes = string?.toByteArray()
        val hexList = ArrayList<String>()
        if (bytes != null) {
            for (byte in bytes) {
                val hex = String.format("%02X", byte)
                hexList.add(hex)
            }
            return hexList.joinToString(" ")
        }
        return null
    }

    /** Пишет теги 1227 и 1228 в чек */
    private fun setTagsForOrganizations(fiscalTagsJson: String) {
        // Parses the JSON and sets 1227 and 1228 only when each is non-empty. An unparsable JSON
        // sets neither. Callers run it before openReceipt.
        if (nullOrEmpty(fiscalTagsJson).not()) {
            val artTags = ArtFiscalTags.readFromString(fiscalTagsJson)

            if (artTags != null && nullOrEmpty(artTags.TAG_1227).not())
                fptr.setParam(1227, artTags.TAG_1227)
            if (artTags != null && nullOrEmpty(artTags.TAG_1228).not())
                fptr.setParam(1228, artTags.TAG_1228)
        }
    }

    /** Пишет данные типа расчета в чек */
    private fun setTagsForMethodPaymentType(fiscalTagsJson: String?) {
        // Sets 1214 only when the JSON parses and the tag is non-empty. It is called both before
        // openReceipt and inside registrationFZ54.
        if (nullOrEmpty(fiscalTagsJson).not()) {
            val artTags = ArtFiscalTags.readFromString(fiscalTagsJson ?: "")

            if (artTags != null && nullOrEmpty(artTags.TAG_1214).not()) {
                fptr.setParam(1214, artTags.TAG_1214) // Способ расчета
            }
        }
    }

    /**
     * Font and brightness are sent only when given. For textWrap only its presence matters: any
     * non-null value sends 1.
     */
    private fun printText(
        text: String, aligment: Int, font: Int? = null, brightness: Int? = null, textWrap: Int? = null
    ) {
        fptr.setParam(65536, text)
        fptr.setParam(65538, aligment.toLong())
        if (font != null) fptr.setParam(65539, font.toLong())
        if (brightness != null) fptr.setParam(65543, brightness.toLong())
        if (textWrap != null) fptr.setParam(65537, 1L)
        fptr.printText()
    }

    override fun printSlip(mSlipData: SlipData?): Boolean {
        // Null slip data throws before the driver is touched. If the driver's last error code is
        // 82, the pending receipt is cancelled and its description is thrown before any document
        // begins.
        mSlipData ?: throw KKMException("Пустые данные.")
        if (fptr.errorCode() == 82) {
            fptr.cancelReceipt()
            throw KKMException(fptr.errorDescription())
        }

        try {
            // Every path after this begin also calls endNonfiscalDocument, the catch block
            // included, so the nonfiscal document is not left open.
            checkOperation(fptr.beginNonfiscalDocument())

            // The PAYME layout is printed field by field. Nullable fields printed alone become
            // empty lines, while fields appended after a label print as "null" when absent.
            if (mSlipData.typeDevice == TypePayDevice.PAYME) {
                printText(text = "-----------------------------", aligment = IFptr.LIBFPTR_ALIGNMENT_CENTER)
                printText(text = mSlipData.clientName ?: "", aligment = IFptr.LIBFPTR_ALIGNMENT_CENTER)
                printText(text = mSlipData.address ?: "", aligment = IFptr.LIBFPTR_ALIGNMENT_CENTER)
                printText(text = "-----------------------------", aligment = IFptr.LIBFPTR_ALIGNMENT_CENTER)
                printText(text = mSlipData.bank ?: "", aligment = IFptr.LIBFPTR_ALIGNMENT_CENTER)
                printText(text = "-----------------------------", aligment = IFptr.LIBFPTR_ALIGNMENT_CENTER)
                printText(text = "ТЕРМИНАЛ: " + mSlipData.terminalSN, aligment = IFptr.LIBFPTR_ALIGNMENT_LEFT)
                printText(text = mSlipData.actionName ?: "", aligment = IFptr.LIBFPTR_ALIGNMENT_LEFT)
                printText(text = "СУММА: " + getCurencyWith2Symbols(mSlipData.sum) + " РУБ",
                    aligment = IFptr.LIBFPTR_ALIGNMENT_LEFT)
                printText(
                    text = "КОМИССИЯ С ПОКУПАТЕЛЯ: " + getCurencyWith2Symbols(mSlipData.comission) + " РУБ",
                    aligment = IFptr.LIBFPTR_ALIGNMENT_LEFT
                )
                printText(text = "КАРТА: " + mSlipData.cardType, aligment = IFptr.LIBFPTR_ALIGNMENT_LEFT)
                printText(text = mSlipData.cardNumber ?: "", aligment = IFptr.LIBFPTR_ALIGNMENT_LEFT)
                printText(text = "AID: " + mSlipData.aid, aligment = IFptr.LIBFPTR_ALIGNMENT_LEFT)
                printText(text = "КОД ОТВЕТА: " + mSlipData.code, aligment = IFptr.LIBFPTR_ALIGNMENT_LEFT)
                printText(text = "КОД АВТОРИЗАЦИИ: " + mSlipData.transactionID, aligment = IFptr.LIBFPTR_ALIGNMENT_LEFT)
                printText(text = "НОМЕР ТРАНЗАКЦИИ: " + mSlipData.transactionNumber, aligment = IFptr.LIBFPTR_ALIGNMENT_LEFT)
                printText(text = "№ ССЫЛКИ RRN: " + mSlipData.rrn, aligment = IFptr.LIBFPTR_ALIGNMENT_LEFT)
                printText(text = "ДАТА: " + mSlipData.dateTime, aligment = IFptr.LIBFPTR_ALIGNMENT_LEFT)
                printText(text = "-----------------------------", aligment = IFptr.LIBFPTR_ALIGNMENT_CENTER)
                printText(text = "ОПЕРАЦИЯ ОДОБРЕНА", aligment = IFptr.LIBFPTR_ALIGNMENT_CENTER)
                printText(text = "-----------------------------", aligment = IFptr.LIBFPTR_ALIGNMENT_CENTER)
                printText(text = " ", aligment = IFptr.LIBFPTR_ALIGNMENT_CENTER)
                printText(text = " ", aligment = IFptr.LIBFPTR_ALIGNMENT_CENTER)
            }

            // Devices other than INGENICO and CAN2 end the nonfiscal document here; only PAYME,
            // whose block has printed, returns true.
            if (mSlipData.typeDevice != TypePayDevice.INGENICO && mSlipData.typeDevice != TypePayDevice.CAN2) {
                checkOperation(fptr.endNonfiscalDocument())
                return mSlipData.typeDevice == TypePayDevice.PAYME
            }

            val data = mSlipData.data
            if (data != null) {
                // Splits only on CRLF and drops trailing empty entries; for example,
                // "A\r\nB\r\n\r\n" gives "A" and "B". Text separated by a bare LF stays on one
                // printed line.
                val lines = data.split("\r\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                for (line in lines) {
                    // Строки со служебным префиксом "~S" не печатаются
                    if (line.startsWith("~S").not())
                        printText(text = line, aligment = IFptr.LIBFPTR_ALIGNMENT_LEFT)
                }
                checkOperation(fptr.endNonfiscalDocument())
                // True is returned only when terminal data was printed. A null data field returns
                // false after the document is ended.
                return true
            }

            checkOperation(fptr.endNonfiscalDocument())
            return false
        } catch (e: Exception) {
            // On any failure the nonfiscal document is ended before rethrowing. If ending it also
            // fails, that KKMException replaces the original one.
            e.printStackTrace()
            checkOperation(fptr.endNonfiscalDocument())
            throw KKMException(e.message)
        }
    }

    override fun cashIncome(mValue: Double): Boolean {
        // The amount is sent unrounded, unlike setTotalSum. The method returns true or throws
        // through checkOperation.
        fptr.setParam(65613, mValue)
        return checkOperation(fptr.cashIncome())
    }

    override fun cashOutcome(mValue: Double): Boolean {
        // Mirrors cashIncome for withdrawals, with the same unrounded amount and checked status.
        fptr.setParam(65613, mValue)
        return checkOperation(fptr.cashOutcome())
    }

    override fun reportZ() {
        // When the shift is already closed, it only shows an error. Otherwise it logs the cashier
        // in, runs report type 0 and verifies the resulting document through checkClosedFD.
        // getShiftStatus itself throws when the state query fails.
        if (getShiftStatus() == ShiftState.CLOSED) {
            showError(getResourcesString(R.string.res_kkm_session_already_closed))
            return
        }

        this.changeUserKKM()
        doReportOperationByTag(0L)
        this.checkClosedFD()
    }

    override fun reportX() {
        // Report type 1 runs without a cashier login or a document check.
        doReportOperationByTag(1L)
    }

    override fun reportOFD() {
        // After report type 6, parameter 65622 is set as a string and an fn query is run. That
        // query throws a plain Exception on failure.
        doReportOperationByTag(6L)
        fptr.setParam(65622, "1")
        fnQueryData()
    }

    override fun reportBalanceState() {
        // Runs report type 3 through the shared report helper.
        doReportOperationByTag(3L)
    }

    override fun openSession() {
        // Logs the cashier in first, and checkClosedFD then verifies the document produced by
        // opening the shift.
        this.changeUserKKM()
        checkOperation(fptr.openShift())
        this.checkClosedFD()
    }

    ///////////////////////////////  ПОЛУЧЕНИЕ ИНФОРМАЦИИ С ККМ  ///////////////////////////////

    override fun getCurrentMode(): Int {
        // Reads parameter 65547 without issuing a query, so the result comes from whatever the
        // most recent query left.
        return fptr.getParamInt(65547).toInt()
    }

    override fun getNotSentChequeQty(): Int {
        // Runs fn query 1 and reads the count from 65625. getDateSentLastCheque reads 65590 from
        // the same query.
        doQueryBaTagFN(1L)
        return fptr.getParamInt(65625).toInt()
    }

    override fun getDateSentLastCheque(): String {
        doQueryBaTagFN(1L)
        // Returns the driver's date value through toString, so the text follows that object's
        // default format.
        return fptr.getParamDateTime(65590).toString()
    }

    override fun getSessionNumber(): Int {
        // Query 14 fills 65599, read here, and 65592, which isSessionOpened and getShiftStatus
        // read.
        doQueryByTag(14L)
        return fptr.getParamInt(65599).toInt()
    }

    override fun getCashInCashBox(): Double {
        // Query 1 fills 65613, which is read as a double.
        doQueryByTag(1L)
        return fptr.getParamDouble(65613)
    }

    override fun getChequesQtyOnSession(): Int {
        // Uses the same fn query as getAdditionalFiscalProperties and reads 65598 as the count.
        fptr.setParam(65622, 5)
        fnQueryData()
        return fptr.getParamInt(65598).toInt()
    }

    override fun getDeviceSN(): String {
        return mSerialNumber
    }

    override fun isSessionOpened(): Boolean {
        doQueryByTag(14L)
        // Only state 1 counts as open. For example, state 2, which getShiftStatus maps to EXPIRE,
        // gives false here.
        return fptr.getParamInt(65592).toInt() == 1
    }

    override fun openSettings(mActivity: Activity?) {
        try {
            // A null activity returns quietly. An activity that is not a DMBaseFragmentActivity
            // throws ClassCastException, which standartExceptionAction rethrows as KKMException.
            mActivity ?: return
            CommonFragmentKKMAtolSettings.open(mActivity as DMBaseFragmentActivity)
        } catch (e: Exception) {
            standartExceptionAction(e)
        }
    }

    override fun writeSettings(mSettings: String?) {
        // Saves the new settings before reconnecting, so connect reads them. connect also
        // disconnects and initializes by itself.
        Settings.KKM_UNIVERSAL_ATOL_SETTINGS = mSettings
        Settings.writeAtolUniversalSettings()
        disconnect()
        initialization(Core.context)
        connect()
    }

    override fun isCurrentKKTSet(): Boolean {
        // True unless KKM_DEVICE is empty and the stored settings are empty or have a Port other
        // than "2". For example, an empty device with Port "2" gives true, and one with Port "3"
        // gives false.
        return (nullOrEmpty(Settings.KKM_DEVICE) &&
                ((Settings.KKM_UNIVERSAL_ATOL_SETTINGS == "") ||
                        (JSONObject(Settings.KKM_UNIVERSAL_ATOL_SETTINGS).optString("Port") != "2"))).not()
    }

    private fun standartExceptionAction(e: Throwable) {
        // Always ends by throwing KKMException, so no caller continues past this call.
        e.printStackTrace()

        ExceptionModel.logException(DMEnums.ExceptionSource.KKM, e)
        throw KKMException(e.message)
    }

    private fun checkOperation(status: Int): Boolean {
        // A zero status returns true. Any other status throws KKMException with the driver's
        // description. Error code 148 first runs checkClosedFD, which can throw its own
        // KKMException instead.
        if (status != 0) {
            if (fptr.errorCode() == 148) {
                checkClosedFD()
            }
            throw KKMException(fptr.errorDescription())
        }
        return true
    }

    /** Авторизует текущего юзера ДМ в драйвере ккм */
    private fun changeUserKKM() {
        // The cashier name comes from Core. Without it no login happens and the caller's receipt
        // is never opened.
        val cashierName = Core.cashierName
            ?: throw KKMException("Пользователь не инициилизирован")

        // The name is sent as tag 1021, and the login status is checked, so a rejected login
        // throws before any document starts.
        fptr.setParam(1021, cashierName)
        this.checkOperation(fptr.operatorLogin())
    }

    /** Проверяет закрыт ли текущий чек. Отменяет и выбрасывает исключение */
    private fun checkClosedFD() {
        // Error code 80 cancels the receipt at once and throws the driver's description, and the
        // state checks below are skipped.
        if (fptr.errorCode() == 80) {
            val message = fptr.errorDescription()
            fptr.cancelReceipt() // Отменить чек
            throw KKMException(message)
        }


        // The state query fills the flags read by checkDocumentClosed and checkDocumentPrinted.
        // Its failure is only logged.
        if (fptr.checkDocumentClosed() < 0) { // не удалось получить состояние чека закрыт или нет
            Log.e("ЗАКРЫТИЕ_ДОКУМЕНТА", fptr.errorDescription())
            // не удалось получить состояние документа
            // пользователь или продолжает работу или прерывает
        }

        // An unclosed document is cancelled and reported with a localized message.
        if (!checkDocumentClosed()) {
            // документ не закрыт требуется его отменить (сформировать и
            // отправить команду на отмену документа)
            fptr.cancelReceipt() // Отменить чек

            throw KKMException(getResourcesString(R.string.res_printing_check_cancelled))
        }

        // A closed but unprinted document is sent to continuePrint, and a failure there throws a
        // localized message.
        if (!checkDocumentPrinted()) {
            // можно сразу вызвать метод допечатывания документа,
            // он завершится с ошибкой если это невозможно
            if (fptr.continuePrint() < 0) { // не удалось напечатать документ

                throw KKMException(getResourcesString(R.string.res_printing_check_not_printed))
            }
        }
        // дальше можно продолжать работу
    }

    private fun checkDocumentPrinted(): Boolean {
        // Reads the flag filled by the preceding checkDocumentClosed driver call.
        return fptr.getParamBool(65709)
    }

    private fun checkDocumentClosed(): Boolean {
        // Reads the closed flag from the same state query.
        return fptr.getParamBool(65644)
    }

    /**
     * @param id - Используйте значения из перечисления
     */
    private fun doQueryByTag(id: Long) {
        // Sets the query id in 65587 and runs the query. A nonzero status throws KKMException.
        fptr.setParam(65587, id)
        checkOperation(fptr.queryData())
    }

    /**
     * @param id - Используйте значения из перечисления
     */
    private fun doQueryBaTagFN(id: Long) {
        // Sets the id in 65622 and runs the fn query, which throws a plain Exception on failure.
        fptr.setParam(65622, id)
        fnQueryData()
    }

    private fun doJsonTask(jsonData: String) {
        // The JSON text goes into 65645, and a nonzero processJson status throws.
        fptr.setParam(65645, jsonData)
        checkOperation(fptr.processJson())
    }

    /**
     * @param id - Используйте значения из перечисления
     */
    private fun doReportOperationByTag(id: Long) {
        // The report type goes into 65546, and a nonzero report status throws.
        fptr.setParam(65546, id)
        checkOperation(fptr.report())
    }


    /**
     * @param type - Используйте значения из перечисления
     */
    fun printReport(type: Int) {
        // The type is passed as its decimal string rather than as a number.
        fptr.setParam(65546, type.toString())
        checkOperation(fptr.report())
    }

    /**
     * Функция переводит значение НДС из Enum в принятое значение драйвером ККМ
     */
    private fun getTax(mNDS: NDS): Int {
        // Maps NDS to the driver's tax numbers. Unlisted values fall back to 6, the same as
        // VALUE_NO.
        return when (mNDS) {
            NDS.VALUE_NO -> 6
            NDS.VALUE_0 -> 5
            NDS.VALUE_10 -> 2
            NDS.VALUE_18 -> 1
            NDS.VALUE_20 -> 7
            else -> 6
        }
    }

    /**
     * @param type - Выберите значение из перечисления
     */
    private fun openReceipt(type: Int) {
        // On failure, error code 82 cancels the pending receipt first, and every failure throws
        // the driver's description.
        fptr.setParam(65545, type.toLong())
        if (fptr.openReceipt() != 0) {
            if (fptr.errorCode() == 82)
                fptr.cancelReceipt()
            throw KKMException(fptr.errorDescription())
        }
    }

    private fun writeHeadAttrs(mJsonValue: String?, clientNotificationType: DMEnums.ClientNotificationType?, phoneToNotification: String?, email: String?, address: String?) {
        // Returns early when the JSON is empty or DocFiscalTags cannot parse it. Otherwise it sets
        // 1057 as an int through stringToInt and 1171 as text when each is present.
        if (nullOrEmpty(mJsonValue)) return

        val tags = DocFiscalTags.readFromString(mJsonValue ?: "") ?: return

        if (nullOrEmpty(tags.TAG_1057).not())
            fptr.setParam(1057, stringToInt(tags.TAG_1057))

        if (nullOrEmpty(tags.TAG_1171).not())
            fptr.setParam(1171, tags.TAG_1171) // Тег 1171 – телефон поставщика
    }

    /**
     * Queries the shift state and reads the result. Values 0, 1 and 2 map to
     * CLOSED, OPENED and EXPIRE, and anything else maps to UNKNOWN.
     */
    override fun getShiftStatus(): ShiftState {

        // A failure shows a localized error and then rethrows through standartExceptionAction.
        try {
            doQueryByTag(14L)
            val shiftState = fptr.getParamInt(65592).toInt()

            return when (shiftState) {
                0 -> ShiftState.CLOSED
                1 -> ShiftState.OPENED
                2 -> ShiftState.EXPIRE
                else -> ShiftState.UNKNOWN
            }
        } catch (e: Exception) {
            showError(getResourcesString(R.string.res_kkm_question_get_session_status_error))
            standartExceptionAction(e)
        }
        return ShiftState.UNKNOWN
    }

    private fun setUserNotification(
        mNotifType: ClientNotificationType?,
        phone: String?,
        mEmail: String?
    ) {
        // For SMS the phone is formatted by toPhoneNumber, and a null phone sends "". For EMAIL
        // the address is sent as is. Any other type sets nothing.
        if (mNotifType == ClientNotificationType.SMS) { // Если установлена настройка отправлять чек по СМС:
            fptr.setParam(1008, phone?.toPhoneNumber() ?: "");
        } else if (mNotifType == ClientNotificationType.EMAIL) { // Если установлена настройка отправлять чек на E-mail:
            fptr.setParam(1008, mEmail);
        }
    }

    // ПРИМЕЧАНИЕ: Установка места расчетов в ККМ
    private fun setBillingPlace(value: String?) {
        // A null or empty value is sent as "".
        val text = if (nullOrEmpty(value)) "" else value
        fptr.setParam(1187, text)
    }

    private fun getPayType(payType: TypePay?): Int {
        // Maps the document pay type to the driver's method numbers. Null and unlisted values give
        // 0, the same as CASH.
        return when (payType) {
            TypePay.CARD -> 1
            TypePay.CASH -> 0
            TypePay.PREPAY -> 2
            TypePay.POSTPAY -> 3
            TypePay.OTHER_FORM -> 4
            TypePay.MIX -> 5
            else -> 0
        }
    }

    private fun setPositionType(mTags: ArtFiscalTags?, itemSubjectType: SubjectType?) {
        // A non-empty item tag 1212 is sent as is. Otherwise SERVICE gives 4 and every other
        // subject type, null included, gives 1.
        if (mTags != null && nullOrEmpty(mTags.TAG_1212).not())
            fptr.setParam(1212, mTags.TAG_1212) // Признак предмета расчета
        else {
            val tag = if (itemSubjectType == SubjectType.SERVICE)
                4
            else
                1
            fptr.setParam(1212, tag) // Признак предмета расчета
        }
    }

    private fun fnQueryData() {
        // Any nonzero status throws a plain Exception carrying the error code and description, not
        // a KKMException.
        if (fptr.fnQueryData() != 0)
            throw Exception(
                String.format(
                    "Не удалось выполнить запрос: %d [%s]",
                    fptr.errorCode(),
                    fptr.errorDescription()
                )
            )
    }

    private fun getPayTypeById(payID: Int): Int {
        // Maps a stored payment id to a driver payment type; for example, 2 gives 5 and 4 gives 3.
        // Id 0 and unknown ids give 0.
        return when (payID) {
            1 -> 1
            2 -> 5
            3 -> 2
            4 -> 3
            5 -> 4
            else -> 0
        }
    }

    /** Функция выбирает тип платежа для позиции.
     * @param mTypePayOfDoc - Тип платежа для документа
     * @param mPayOfDetails - Тип платежа для платежа
     * @return - Тип платежа для позиции чека*/
    private fun getTypeDetailsPay(mTypePayOfDoc: Int, mPayOfDetails: Int): Int {

        return when (mTypePayOfDoc) {
            2 -> {
                when (mPayOfDetails) {
                    0 -> 0
                    else -> 1
                }
            }
            1, 0 -> {
                when (mPayOfDetails) {
                    0 -> 0
                    else -> 1
                }
            }
            3 -> {
                3
            }
            5 -> {
                when (mPayOfDetails) {
                    0 -> 0
                    else -> 1
                }
            }
            else -> 0
        }
    }
}
