/*
 * Sends sale and refund receipts for deliveries, orders and their refunds to the ATOL Online
 * service and records the fiscal result. initProfile picks a profile into currentProfile, and
 * rebuild points the webservice at it and stores a fresh token in Settings. A print method then
 * builds the client, company, payment entries and items, where registrationFZ54 and
 * createItemsAtol split marked positions into one item per mark. The receipt is wrapped in a V4 or
 * V5 request according to the profile, sent, and its report polled every second until it leaves
 * the WAIT status. A final report fills the registration, shift and receipt counters, publishes QR
 * data and marks the document printed, while HTTP errors become KKMException or
 * IncomingExternalIdAlreadyExistsException.
 */
package com.galnodex.datamobile.trade.common.devices.kkm

import android.app.Activity
import android.content.Context
import android.util.Base64
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.atol_online.AtolOnlineWebservice
import com.galnodex.datamobile.trade.common.extensions.removeUnprintableSymbols
import com.galnodex.datamobile.trade.common.extensions.toHex
import com.galnodex.datamobile.trade.common.extensions.toPhoneNumber
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Enums
import com.galnodex.datamobile.trade.common.helpers.KKMException
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.marking.Kiz
import com.galnodex.datamobile.trade.common.marking.MarkingLocator
import com.galnodex.datamobile.trade.common.marking.MatchType
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.ArtFiscalTags
import com.galnodex.datamobile.trade.common.objects.BaseDocument
import com.galnodex.datamobile.trade.common.objects.Delivery
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import com.galnodex.datamobile.trade.common.objects.DocFiscalTags
import com.galnodex.datamobile.trade.common.objects.Order
import com.galnodex.datamobile.trade.common.objects.OrderDetail
import com.galnodex.datamobile.trade.common.objects.OrderRefund
import com.galnodex.datamobile.trade.common.objects.OrderRefundDetail
import com.galnodex.datamobile.trade.common.objects.SlipData
import com.galnodex.datamobile.trade.common.objects.atol_online.ErrorWrapper
import com.galnodex.datamobile.trade.common.objects.atol_online.dto.request.ReceiptRequest
import com.galnodex.datamobile.trade.common.objects.atol_online.dto.request.ReceiptRequestV4
import com.galnodex.datamobile.trade.common.objects.atol_online.dto.request.ReceiptRequestV5
import com.galnodex.datamobile.trade.common.objects.atol_online.dto.response.ReportResponse
import com.galnodex.datamobile.trade.common.objects.atol_online.model.AgentInfoAtol
import com.galnodex.datamobile.trade.common.objects.atol_online.model.AtolOnlineProfile
import com.galnodex.datamobile.trade.common.objects.atol_online.model.ClientAtol
import com.galnodex.datamobile.trade.common.objects.atol_online.model.CompanyAtol
import com.galnodex.datamobile.trade.common.objects.atol_online.model.ItemAtol
import com.galnodex.datamobile.trade.common.objects.atol_online.model.ItemAtolVer4
import com.galnodex.datamobile.trade.common.objects.atol_online.model.ItemAtolVer5
import com.galnodex.datamobile.trade.common.objects.atol_online.model.MarkCodeAtol
import com.galnodex.datamobile.trade.common.objects.atol_online.model.PayloadReportAtol
import com.galnodex.datamobile.trade.common.objects.atol_online.model.PaymentsAtol
import com.galnodex.datamobile.trade.common.objects.atol_online.model.QrCodeAtol
import com.galnodex.datamobile.trade.common.objects.atol_online.model.ReceiptAtol
import com.galnodex.datamobile.trade.common.objects.atol_online.model.SupplierInfoAtol
import com.galnodex.datamobile.trade.common.objects.atol_online.model.VatsAtol
import com.galnodex.datamobile.trade.common.objects.atol_online.model.agent_Info_model.MoneyTransferOperatorAtol
import com.galnodex.datamobile.trade.common.objects.atol_online.model.agent_Info_model.PayingAgentAtol
import com.galnodex.datamobile.trade.common.objects.atol_online.model.agent_Info_model.ReceivePaymentsOperatorAtol
import com.galnodex.datamobile.trade.common.objects.atol_online.model.enums.AgentInfoTypeEnumAtol
import com.galnodex.datamobile.trade.common.objects.atol_online.model.enums.PaymentMethodEnumAtol
import com.galnodex.datamobile.trade.common.objects.atol_online.model.enums.PaymentObjectEnumAtol
import com.galnodex.datamobile.trade.common.objects.atol_online.model.enums.PaymentTypesEnumAtol
import com.galnodex.datamobile.trade.common.objects.atol_online.model.enums.ReportStatusEnumAtol
import com.galnodex.datamobile.trade.common.objects.atol_online.model.enums.VATEnumAtol
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryDetail
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryRefundDetail
import com.galnodex.datamobile.trade.interactors.KKMInteractor
import com.galnodex.datamobile.trade.interactors.atol_online.GetReportInteractor
import com.galnodex.datamobile.trade.interactors.atol_online.GetTokenInteractor
import com.galnodex.datamobile.trade.interactors.atol_online.SellReceiptInteractor
import com.galnodex.datamobile.trade.interactors.atol_online.SellRefundReceiptInteractor
import com.galnodex.datamobile.trade.interactors.common.AtolOnlineProfilesInteractor
import com.galnodex.datamobile.trade.repositories.atol_online_repo.ReceiptRemoteRepo
import com.galnodex.datamobile.trade.repositories.atol_online_repo.ReportRemoteRepo
import com.galnodex.datamobile.trade.repositories.atol_online_repo.TokenRemoteRepo
import com.galnodex.datamobile.trade.repositories.local.BarcodeLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryDetailBarcodesLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryRefundDetailsBarcodeLocalRepo
import com.galnodex.datamobile.trade.repositories.local.OrderDetailsBarcodeLocalRepo
import com.galnodex.datamobile.trade.repositories.local.OrderRefundDetailsBarcodeLocalRepo
import java.math.BigDecimal
import java.math.BigInteger
import java.math.RoundingMode
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.CoroutineContext
import retrofit2.HttpException

/**
 * The shared instance comes from getInstance. The class implements CoroutineScope so openSession
 * can launch its token request without a scope from the caller.
 */
class AtolOnline : BaseKKM, CoroutineScope {
    /**
     * Profile chosen by initProfile for the document about to be sent. It stays null until then,
     * and while it is null every print method returns without sending anything, because the
     * company block and all sending sit inside currentProfile?.sno?.let.
     */
    private var currentProfile: AtolOnlineProfile? = null
    /**
     * IO dispatcher with a SupervisorJob: coroutines started by launch run off the main thread,
     * and one that fails does not cancel the scope for later launches. The print methods do not
     * use this scope; they block the caller with runBlocking instead.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.IO + SupervisorJob()
    companion object {
        // Error code read from the service's JSON error body; handleAtolOnlineError maps a match
        // to IncomingExternalIdAlreadyExistsException instead of KKMException.
        const val INCOMING_EXTERNAL_ID_ALREADY_EXISTS = 33

        // Holds the instance created on the first getInstance call; @Volatile makes a written
        // reference visible to other threads.
        @Volatile
        private var INSTANCE: AtolOnline? = null

        // Returns the stored instance, creating and storing one on the first call. Later calls
        // reuse it, so the profile, counters and repositories are shared by every caller.
        fun getInstance() =
            INSTANCE ?: kotlin.run {
                INSTANCE =
                    AtolOnline()
                INSTANCE!!
            }
    }


    /**
     * Builds one receipt line in the format the profile needs: ItemAtolVer5 when the profile's
     * isFfd12 flag is true, otherwise ItemAtolVer4, which is also used when profile is null.
     * Doubles are narrowed to Float and a null name becomes an empty string. barcode is a raw mark
     * code, or null for unmarked lines; it becomes markCode for Ver5 and nomenclatureCode for
     * Ver4.
     */
    private fun createItemAtol(
        profile: AtolOnlineProfile?,
        artChar: ArtChar,
        quantity: Double,
        price: Double,
        sum: Double,
        taxNumber: VATEnumAtol,
        agentInfoAtol: AgentInfoAtol?,
        supplierInfoAtol: SupplierInfoAtol?,
        barcode: String?,
    ): ItemAtol = if (profile?.isFfd12 == true) {
        // An article missing from the local store counts as unmarked (0). The value decides both
        // the payment object code and whether a mark processing mode is sent.
        val isMarked  = interactor.getArtByServerId(artChar.artServerID)?.isMarked ?: 0
        ItemAtolVer5(
            name = artChar.name ?: "",
            price = price.toFloat(),
            quantity = quantity.toFloat(),
            sum = sum.toFloat(),
            paymentMethod = getPaymentMethod(),
            vat = VatsAtol(taxNumber.value),
            agentInfo = agentInfoAtol,
            supplierInfo = supplierInfoAtol,
            paymentObject = getPaymentObjectVer5(artChar.subjectType, isMarked),
            markProcessingMode = getMarkProcessingMode(isMarked),
            markCode = getMarkCode(barcode)
        )
    } else {
        // Ver4 lines carry no marked flag of their own; marking reaches the service only through
        // the nomenclature code built from the barcode.
        ItemAtolVer4(
            name = artChar.name ?: "",
            price = price.toFloat(),
            quantity = quantity.toFloat(),
            sum = sum.toFloat(),
            paymentMethod = getPaymentMethod(),
            vat = VatsAtol(taxNumber.value),
            agentInfo = agentInfoAtol,
            supplierInfo = supplierInfoAtol,
            paymentObject = getPaymentObjectVer4(artChar.subjectType),
            nomenclatureCode = getNomenclatureCode(barcode)
        )
    }


    /**
     * Turns a mark barcode into the nomenclature code string for Ver4 items: a prefix chosen by
     * getMarkedSymbols, then the GTIN and the serial number as hex, separated by a space. Returns
     * null when the barcode is null or MarkingLocator recognises no marking in it.
     */
    private fun getNomenclatureCode(dataMatrix: String?): String? {
        var mark: String? = null
        dataMatrix?.let { barcode ->
            val marking = MarkingLocator.getMarkingInstanceByBarcode(barcode)
            marking?.let {
                val kiz = Kiz(it.parseBarcode())

                // The marked flag is looked up by the EAN inside the mark. An EAN with no local
                // article counts as 0 and selects the first prefix.
                val nomenclatureCode =
                    "${getMarkedSymbols(interactor.getArtByBarcode(kiz.ean)?.isMarked ?: 0)}${kiz.gtin.toHex()} ${kiz.sn.toHex()}"
                mark = nomenclatureCode
            }
        }
        return mark
    }


    /**
     * Only a value of exactly 0 selects the first prefix; any other value, including null, selects
     * the second.
     */
    private fun getMarkedSymbols(markedType: Int?): String {
        return when (markedType) {
            0 -> "00 00 "
            else -> "44 4D "
        }
    }


    /**
     * Produces the Ver5 mark code in one of two shapes. If the cleaned barcode is recognised as a
     * KIZ, its full barcode is sent as it is in the unknown field. Otherwise the barcode is
     * mask-matched; a match is rejoined with its special symbols, no match keeps the barcode, and
     * the result is Base64-encoded into the ean13 field. Returns null for a null barcode.
     */
    private fun getMarkCode(barcode: String?): MarkCodeAtol? {
        var markCodeAtol: MarkCodeAtol? = null
        barcode?.let {
            val barcodeStr = it.removeUnprintableSymbols()
            val markingKiz = MarkingLocator.getMarkingInstanceByKiz(barcodeStr)
            if (markingKiz != null) {
                val kiz = Kiz(markingKiz.parseBarcode())
                markCodeAtol = MarkCodeAtol(unknown = kiz.fullBarcode)
            } else {
                val markingBy3F =
                    MarkingLocator.getMarkingInstanceByBarcode(barcodeStr, MatchType.MASK)
                val markCode =
                    markingBy3F?.joinWithSpecialSymbols() ?: barcode
                // A leading è is dropped before encoding; Kotlin's toByteArray encodes the string
                // as UTF-8.
                val markCodeBytes = markCode.removePrefix("è").toByteArray()
                val markCodeBase64 =
                    Base64.encodeToString(markCodeBytes, Base64.NO_WRAP)
                markCodeAtol = MarkCodeAtol(ean13 = markCodeBase64)
            }
        }
        return markCodeAtol
    }


    /**
     * Fills the money transfer operator block from fiscal tags. Each field is set only when its
     * tag is non-empty, so an object with every field unset is returned when no tag is present.
     * The phone is appended to the existing phones list and is dropped if that list is null.
     */
    private fun setMoneyTransferObject(tags: ArtFiscalTags):MoneyTransferOperatorAtol{
        val moneyTransferOperatorAtol = MoneyTransferOperatorAtol()
        if(!tags.TAG_1075.isNullOrEmpty()){
            moneyTransferOperatorAtol.phones?.add(tags.TAG_1075 ?: "")
        }

        if (!tags.TAG_1026.isNullOrEmpty()){
            moneyTransferOperatorAtol.name = tags.TAG_1026
        }
        if (!tags.TAG_1005.isNullOrEmpty()){
            moneyTransferOperatorAtol.address = tags.TAG_1005
        }
        if (!tags.TAG_1016.isNullOrEmpty())
            moneyTransferOperatorAtol.inn = tags.TAG_1016

        return moneyTransferOperatorAtol
    }




    /**
     * Maps the document's TypePay enum to the service payment type. Null and unlisted values map
     * to CARD, and MIX maps to OTHERFORM_6.
     */
    private fun getPayType(payType: DMEnums.TypePay?): Int = when (payType) {
        DMEnums.TypePay.CARD ->  PaymentTypesEnumAtol.CARD.type
        DMEnums.TypePay.CASH ->  PaymentTypesEnumAtol.CASH.type
        DMEnums.TypePay.PREPAY ->  PaymentTypesEnumAtol.PREPAY.type
        DMEnums.TypePay.POSTPAY ->  PaymentTypesEnumAtol.POSTPAY.type
        DMEnums.TypePay.OTHER_FORM ->  PaymentTypesEnumAtol.OTHERFORM.type
        DMEnums.TypePay.MIX ->  PaymentTypesEnumAtol.OTHERFORM_6.type
        else ->  PaymentTypesEnumAtol.CARD.type
    }

    /**
     * Maps the integer payment type stored on payment records. The payment loops below pass only 0
     * and 1, and pass 5 as the OTHERFORM fallback when a document has no such payments. Unknown
     * values map to CARD.
     */
    private fun getPayType(payType: Int): Int = when (payType) {
        0 -> PaymentTypesEnumAtol.CASH.type
        1 -> PaymentTypesEnumAtol.CARD.type
        2 -> PaymentTypesEnumAtol.OTHERFORM_6.type
        3 -> PaymentTypesEnumAtol.PREPAY.type
        4 -> PaymentTypesEnumAtol.POSTPAY.type
        5 -> PaymentTypesEnumAtol.OTHERFORM.type
        else -> PaymentTypesEnumAtol.CARD.type
    }

    /**
     * Converts the document VAT rate. Rates without a branch here fall back to VAT_NONEAtol, as
     * VALUE_NO does.
     */
    private fun getTax(nds: DMEnums.NDS): VATEnumAtol = when (nds) {
        DMEnums.NDS.VALUE_NO -> VATEnumAtol.VAT_NONEAtol
        DMEnums.NDS.VALUE_0 -> VATEnumAtol.VAT_0Atol
        DMEnums.NDS.VALUE_10 -> VATEnumAtol.VAT_10Atol
        DMEnums.NDS.VALUE_18 -> VATEnumAtol.VAT_18Atol
        DMEnums.NDS.VALUE_20 -> VATEnumAtol.VAT_20Atol
        else -> VATEnumAtol.VAT_NONEAtol
    }



    /**
     * Ver4 payment object: SERVICE only for the SERVICE subject type. Anything else, including
     * null, is sent as COMMODITY.
     */
    private fun getPaymentObjectVer4(itemSubjectType: DMEnums.SubjectType?) =
        if (itemSubjectType == DMEnums.SubjectType.SERVICE) PaymentObjectEnumAtol.SERVICE else PaymentObjectEnumAtol.COMMODITY


    /**
     * Ver5 payment object as an integer code. Marked articles get a different code from unmarked
     * ones, and subject types other than ART and SERVICE, including null, fall through to the same
     * code as an unmarked article.
     */
    private fun getPaymentObjectVer5(itemSubjectType: DMEnums.SubjectType?, isMarked: Int) =
        when {
            itemSubjectType == DMEnums.SubjectType.ART
                    && isMarked == 0 -> 1
            itemSubjectType == DMEnums.SubjectType.ART && isMarked > 0 -> 33
            itemSubjectType == DMEnums.SubjectType.SERVICE -> 4
            else -> 1
        }

    /**
     * Ver5 items carry a mark processing mode only for marked articles; for unmarked ones the
     * value is null.
     */
    private fun getMarkProcessingMode(isMarked: Int): String? {
        return if (isMarked > 0) "0" else null
    }

    /**
     * Paying agent block with the operation and a single phone, each set only when its tag is
     * non-empty. Unlike getSupplierInfo, an empty object is still returned.
     */
    private fun setPaymentAgent(tags: ArtFiscalTags):PayingAgentAtol{
        val payingAgent = PayingAgentAtol()
        if (!tags.TAG_1044.isNullOrEmpty())
            payingAgent.operation = tags.TAG_1044

        if (!tags.TAG_1073.isNullOrEmpty()){
            payingAgent.phones = arrayListOf(tags.TAG_1073 ?: "")
        }
        return payingAgent
    }



    /**
     * Supplier info is returned only when a phone was set, which needs TAG_1224 equal to "1" and a
     * non-empty TAG_1171. An INN or a name alone gives null; for example, TAG_1224 = "0" with
     * TAG_1226 filled returns null.
     */
    private fun getSupplierInfo(fiscalTags: ArtFiscalTags): SupplierInfoAtol? {
        val supplierInfo = SupplierInfoAtol()

        if (fiscalTags.TAG_1224 == "1"){
            if (!fiscalTags.TAG_1171.isNullOrEmpty()){
                supplierInfo.phones = arrayListOf(fiscalTags.TAG_1171 ?: "")
            }
            if (!fiscalTags.TAG_1225.isNullOrEmpty()){
                supplierInfo.name = fiscalTags.TAG_1225
            }

        }
        if (!fiscalTags.TAG_1226.isNullOrEmpty())
            supplierInfo.inn = fiscalTags.TAG_1226


        return if (supplierInfo.phones.isNullOrEmpty())
            null
        else
            supplierInfo
    }



    /**
     * Agent info exists only when TAG_1222 parses as an integer that AgentInfoTypeEnumAtol.getById
     * resolves. Otherwise the result is null, which also makes registrationFZ54 skip supplier
     * info. The three operator blocks are attached only when TAG_1223 is "1".
     */
    private fun getAgentInfo(tags: ArtFiscalTags): AgentInfoAtol? {
        val agentInfo = AgentInfoAtol()
        tags.TAG_1222?.toIntOrNull()?.let {
            agentInfo.type = AgentInfoTypeEnumAtol.getById(it)
        }

        if (agentInfo.type == null)
            return null

        if (tags.TAG_1223 == "1") {
            agentInfo.payingAgent = setPaymentAgent(tags)
            agentInfo.receivePaymentsOperator = setReceivedPayments(tags)
            agentInfo.moneyTransferOperator = setMoneyTransferObject(tags)
        }

        return agentInfo
    }

    /**
     * The receive-payments operator block holds just a phone; without a non-empty TAG_1074 the
     * result is null.
     */
    private fun setReceivedPayments(tags: ArtFiscalTags): ReceivePaymentsOperatorAtol? {
        val receivePaymentsOperatorAtol = ReceivePaymentsOperatorAtol()
        if (!tags.TAG_1074.isNullOrEmpty())
            receivePaymentsOperatorAtol.phones = arrayListOf(tags.TAG_1074 ?: "")


        return if(receivePaymentsOperatorAtol.phones.isNullOrEmpty())
            null
        else
            receivePaymentsOperatorAtol
    }

    /**
     * Copies contact details into client by notification type: SMS sets only the phone, EMAIL only
     * the email, NOT sets both, and null sets neither. The phone is normalised with toPhoneNumber,
     * and a null phones value becomes an empty string.
     */
    private fun userNotification(
        notificationType: DMEnums.ClientNotificationType?,
        phones: String?,
        email: String?,
        client: ClientAtol
    ) {

        val phone = phones?.toPhoneNumber() ?: ""
        when (notificationType) {
            DMEnums.ClientNotificationType.SMS -> {
                client.phone = phone
            }
            DMEnums.ClientNotificationType.EMAIL -> {
                client.email = email
            }
            DMEnums.ClientNotificationType.NOT -> {
                client.email = email
                client.phone = phone
            }
            else -> {
            }
        }
    }



    /**
     * Every item is sent with the full-payment method; no choice is made per line.
     */
    private fun getPaymentMethod(): PaymentMethodEnumAtol =
        PaymentMethodEnumAtol.FULL_PAYMENT

    /**
     * Local and remote data access objects, created once with the singleton. receiptRepo and
     * reportRepo are passed to the send and report interactors together with the profile's group
     * code.
     */
    private val interactor = KKMInteractor()
    private val receiptRepo = ReceiptRemoteRepo()
    private val reportRepo = ReportRemoteRepo()
    private val atolOnlineProfilesInteractor = AtolOnlineProfilesInteractor()
    private val deliveryDetailBarcodesLocalRepo = DeliveryDetailBarcodesLocalRepo()
    private val deliveryRefundDetailBarcodesLocalRepo = DeliveryRefundDetailsBarcodeLocalRepo()
    private val orderDetailsBarcodeLocalRepo = OrderDetailsBarcodeLocalRepo()
    private val orderRefundDetailsBarcodeLocalRepo = OrderRefundDetailsBarcodeLocalRepo()
    private val barcodeLocalRepo = BarcodeLocalRepo()

    /**
     * Device registration number, shift number and receipt number from the last fiscal report,
     * kept as strings. setCheckInfo writes them and the getters below read them, so each holds "0"
     * until a report has been received.
     */
    private var KKMNumber = "0"
    private var KKMSessionNumber = "0"
    private var ChequeNumber = "0"

    /**
     * Loads the ATOL Online values into Settings; the context is not used.
     */
    override fun initialization(mContext: Context) {
        Settings.readAtolOnlineSettings()
    }

    /**
     * Requests a token with the login and password from Settings and stores it back into Settings.
     * The request runs in a launched coroutine, so this method returns before the token arrives
     * and gives the caller no result.
     */
    override fun openSession() {
        val tokenRemoteRepo = TokenRemoteRepo(Settings.ATOL_ONLINE_LOGIN, Settings.ATOL_ONLINE_PASSWORD)
        launch {
            try {
                val response = GetTokenInteractor(tokenRemoteRepo).execute()
                Settings.ATOL_ONLINE_TOKEN = response.token
                Settings.writeAtolOnlineSettings()
            } catch (throwable: HttpException) {
                // the stored token stays unchanged if it cannot be obtained
            }
        }
    }

    /**
     * Reports a connection only when a default profile exists and passes checkAtolSettingsFilled.
     * Settings are re-read first, and the check can rebuild the webservice as a side effect.
     */
    override fun isConnected(): Boolean {
        Settings.readAtolOnlineSettings()
        return atolOnlineProfilesInteractor.getDefaultProfile()?.let {
            checkAtolSettingsFilled(it)
        } ?: false
    }

    /**
     * Returns true when the profile's KKM fields are filled and the webservice base URL matches
     * it. A mismatch triggers one rebuild for this profile and a second check. A null profile or
     * unfilled fields give false without touching the webservice.
     */
    private fun checkAtolSettingsFilled(profile: AtolOnlineProfile?): Boolean {
        if(profile?.isFilledKkmFields == true){
            if(!AtolOnlineWebservice.isBaseUrlCorrect(profile)){
                AtolOnlineWebservice.rebuild(profile)
                if(!AtolOnlineWebservice.isBaseUrlCorrect(profile))
                    return false
            }
        }else
            return false
        return true
    }

    /**
     * Chooses the profile for doc and stores it in currentProfile; a print method sends nothing
     * unless this has run first. When a delivery or delivery refund names a KKT INN that differs
     * from the default profile's, the profile found by that INN replaces the default unless it is
     * empty. Example: default kktInn A and delivery inn B with a non-empty profile for B, so B's
     * profile is used. Throws KKMException when no profile results or it fails
     * checkAtolSettingsFilled.
     */
    fun initProfile(doc: BaseDocument) {

        val baseProfile = atolOnlineProfilesInteractor.getDefaultProfile()
        var profile: AtolOnlineProfile? = baseProfile

        // Orders and other documents get an empty INN here, so they always keep the default
        // profile.
        val kktInn = when (doc) {
            is Delivery -> doc.inn
            is DeliveryRefund -> doc.inn
            else -> ""
        }

        if (!kktInn.isNullOrEmpty() && baseProfile?.kktInn != kktInn) {
            interactor.getProfileByInn(kktInn)?.let {
                if (!it.isEmpty())
                    profile = it
            }
        }

        profile?.let {
            if (checkAtolSettingsFilled(profile)) {
                this.currentProfile = profile
            } else {
                throw KKMException(Utils.getResourcesString(R.string.res_atol_settings_empty))
            }
        } ?: throw KKMException(Utils.getResourcesString(R.string.res_atol_settings_empty))
    }

    /**
     * Points the webservice at currentProfile and fetches a fresh token with that profile's login
     * and password, saving it in Settings. Does nothing while no profile is chosen or the chosen
     * one is empty. A failed token request is rethrown as KKMException with the service's message
     * when the error body can be parsed.
     */
    suspend fun rebuild(){

        currentProfile?.let {
            if(!it.isEmpty()){
                try {
                    AtolOnlineWebservice.rebuild(it)
                    val tokenRemoteRepo = TokenRemoteRepo(it.login, it.password)
                    val getTokenInteractor = GetTokenInteractor(tokenRemoteRepo)
                    val response = getTokenInteractor.execute()
                    Settings.ATOL_ONLINE_TOKEN = response.token
                    Settings.writeAtolOnlineSettings()
                }catch (throwable: HttpException){
                    val errMsg = getAtolOnlineErrorMessage(throwable)
                    throw  KKMException(errMsg)
                }
            }
        }
    }

    override fun setContext(mContext: Context) {
        //unused method
    }

    /**
     * Connecting and disconnecting report success without doing anything; each receipt goes to the
     * service over HTTP on its own.
     */
    override fun connect(): Boolean  = true

    override fun disconnect(): Boolean  = true

    override fun writeSettings(mSettings: String) {
        //unused method
    }

    override fun openSettings(mActivity: Activity?) {
        //unused method
    }

    /**
     * The device status queries from here on return fixed values and do not ask the service.
     */
    override fun getBatteryLevel(): Int = 1

    override fun getCurrentMode(): Int = 1

    override fun cashIncome(mValue: Double): Boolean = true

    override fun cashOutcome(mValue: Double): Boolean = true

    override fun getCashInCashBox(): Double = 0.0

    override fun reportX() {
        //unused method
    }

    override fun reportZ() {
        //unused method
    }

    /**
     * Slip printing is reported as successful without printing anything.
     */
    override fun printSlip(mData: SlipData?): Boolean = true

    override fun printCopyLastCheque() {
        //unused method
    }

    override fun printCopyCheque(number: Int) {
        //unused method

    }

    override fun reportBalanceState() {
        //unused method
    }

    override fun reportOFD() {
        //unused method
    }

    override fun isNotificationRequired(): Boolean  = true

    override fun isCurrentKKTSet(): Boolean  = true

    override fun isSessionOpened(): Boolean  = true

    override fun getDateSentLastCheque(): String  = ""

    override fun getNotSentChequeQty(): Int  = 1

    override fun isCanPrintCheckCopy(): Boolean = false

    /**
     * Checks the default profile, not currentProfile, and unlike isConnected does not check the
     * webservice base URL.
     */
    override fun isKKMConfigured(): Boolean {
        val currentProfile = atolOnlineProfilesInteractor.getDefaultProfile()
        return currentProfile?.isFilledKkmFields ?: false
    }

    /**
     * The shift is always reported open; no shift state is tracked.
     */
    override fun getShiftStatus(): DMEnums.ShiftState {
        return DMEnums.ShiftState.OPENED
    }

    /**
     * Parses the shift number stored by the last setCheckInfo call.
     */
    override fun getSessionNumber(): Int  {
        return KKMSessionNumber.toInt()
    }

    /**
     * Returns the fiscal receipt number from the last report payload.
     */
    override fun getChequesQtyOnSession(): Int {
        return ChequeNumber.toInt()
    }

    /**
     * Registration number from the last report payload, or "0".
     */
    override fun getDeviceSN(): String  {
        return KKMNumber
    }

    /**
     * Sends a sale receipt for a delivery and waits for its fiscal result. Client and contacts
     * come from the document's fiscal tags, the company from currentProfile, payments from
     * getAllPaymentsDelivery, and items per position from registrationFZ54; then the receipt is
     * sent, polled and recorded. Returns without sending when delivery, currentProfile or its sno
     * is null. Blocks the calling thread until the service reports a final status.
     */
    override fun printDeliveryCheck(
        delivery: Delivery?,
        deliveryPositions: ArrayList<DeliveryDetail>?
    ) {
        delivery ?: return

        // TAG_1227 and TAG_1228 feed the client's INN and name; missing or unreadable tag JSON
        // leaves both null.
        val fiscalTags = DocFiscalTags.readFromString(delivery.fiscalTagsJson ?: "")
        val client =  ClientAtol(
            inn =  fiscalTags?.TAG_1227,
            name = fiscalTags?.TAG_1228
        )
        userNotification(delivery.clientNotificationType, delivery.phoneToNotification, delivery.email, client)
        // The document's TAG_1117 takes precedence over the profile's sender email.
        val companyEmail = fiscalTags?.TAG_1117 ?: (currentProfile?.senderEmail ?: "")
        val companyAddress = delivery.address ?: ""
        val companyInn = currentProfile?.kktInn ?: ""

        currentProfile?.sno?.let { companySno ->
            val company = CompanyAtol(
                email = companyEmail,
                sno = companySno,
                inn = companyInn,
                paymentAddress = companyAddress
            )

            // payments holds the payment entries, and sum is the receipt total, capped at the
            // amount to pay.
            val (payments, sum) = getAllPaymentsDelivery(delivery)

            val items = arrayListOf<ItemAtol>()
            deliveryPositions?.forEach { deliveryDetail ->
                if (deliveryDetail.isCanceled) return@forEach

                // Unit price after discount, rounded half-up to two decimals. In PERCENT mode the
                // stored discounted price is used, so 87.655 becomes 87.66; in other modes the
                // sale amount is first subtracted from the price. Canceled positions above produce
                // no item.
                val price = BigDecimal.valueOf(
                    if (Settings.TYPE_OF_SALE == Enums.TypeOfSale.PERCENT) deliveryDetail.priceWithDiscount
                    else deliveryDetail.price - deliveryDetail.sumOfSale
                ).setScale(2, RoundingMode.HALF_UP).toDouble()

                val art = interactor.getArtByServerId(deliveryDetail.artChar.artServerID)
                // Marks are collected only for articles flagged as marked. Each raw barcode
                // becomes a MarkedPosition with no coefficient, so createItemsAtol looks the
                // coefficient up.
                val marks = if ((art?.isMarked ?: 0) > 0) {
                    deliveryDetailBarcodesLocalRepo.getRawBarcodesByDetailRowId(deliveryDetail.innerID)
                        .map { MarkedPosition(it, null) }
                } else listOf()

                // Tags set on the position take precedence over the article's tags; blank text or
                // "{}" counts as absent.
                val rawTags = checkFiscalTags(deliveryDetail.fiscalTags) ?:
                      checkFiscalTags(deliveryDetail.artChar.fiscalTagsJson)

                registrationFZ54(
                    currentProfile, rawTags, deliveryDetail.artChar,
                    price, deliveryDetail.qty,
                    getTax(deliveryDetail.nds ?: deliveryDetail.artChar.nds),
                    items, marks
                )
            }
            val cashier: String? = getCashierName()
            val receipt = ReceiptAtol(
                client = client,
                company = company,
                items = items,
                payments = payments,
                total = sum,
                cashier = cashier
            )

            // Reuses or creates the document's external id, and picks the V4 or V5 request shape
            // from the profile.
            val receiptRequest: ReceiptRequest = getReceiptRequest(delivery, receipt)

            // Runs the network calls on IO while blocking the caller. The !! on currentProfile
            // relies on this block sitting inside currentProfile?.sno?.let.
            runBlocking(Dispatchers.IO + SupervisorJob()) {
                try {
                    val receiptResponse = SellReceiptInteractor(receiptRepo, receiptRequest, currentProfile!!.groupcode)()
                    // An empty uuid means nothing was queued: the method returns without recording
                    // anything, and checkPrinted stays false.
                    if (receiptResponse.uuid != "") {

                        val getReportInteractor = GetReportInteractor(reportRepo, receiptResponse.uuid, currentProfile!!.groupcode)

                        var getReportResponse: ReportResponse? = null

                        // Waits one second before each report query and repeats while the status
                        // is WAIT, so the first query comes a second after sending. Any other
                        // status ends the loop.
                        do {
                            delay(1000)
                            getReportResponse = getReportInteractor()
                        } while (getReportResponse!!.status == ReportStatusEnumAtol.WAIT)

                        // A FAIL report is thrown as KKMException with the service's message. The
                        // HttpException handler does not catch it, and checkPrinted stays false.
                        if (getReportResponse!!.status == ReportStatusEnumAtol.FAIL) {
                            throw KKMException(getReportResponse.error?.message)
                        }

                        // On success the registration, shift and receipt numbers are stored, the
                        // QR data for a SELL check is published through
                        // QrCodeAtol.currentQrInstance, and the delivery is marked printed in
                        // memory and in storage.
                        setCheckInfo(getReportResponse.payload)
                        val qrCodeAtol = QrCodeAtol()
                        qrCodeAtol.setQrCodeAtol(getReportResponse.payload, CheckType.SELL)
                        QrCodeAtol.currentQrInstance = qrCodeAtol

                        delivery.checkPrinted = true
                        interactor.updateDeliveryIsCheckPrinted(delivery)
                    }
                } catch (e: HttpException) {
                    // An HTTP failure, whether from sending or from a report query, clears the
                    // received sum on the in-memory delivery. handleAtolOnlineError then rethrows
                    // it as KKMException or IncomingExternalIdAlreadyExistsException.
                    delivery.receivedSum = 0.0
                    handleAtolOnlineError(e)
                }
            }
        }
    }

    /**
     * Refund counterpart of printDeliveryCheck with the same client, company and item building.
     * Payments come from getAllPaymentsDeliveryRefund, the receipt is sent with
     * SellRefundReceiptInteractor, and the QR data is tagged REFUND.
     */
    override fun printDeliveryRefundCheck(
        deliveryRefund: DeliveryRefund?,
        deliveryRefundPositions: ArrayList<DeliveryRefundDetail>?
    ) {
        deliveryRefund ?: return

        val fiscalTags = DocFiscalTags.readFromString(deliveryRefund.fiscalTagsJson ?: "")
        val client = ClientAtol(
            inn = fiscalTags?.TAG_1227,
            name = fiscalTags?.TAG_1228
        )
        userNotification(
            deliveryRefund.clientNotificationType,
            deliveryRefund.phoneToNotification,
            deliveryRefund.email,
            client
        )

        val companyEmail: String = fiscalTags?.TAG_1117 ?: (currentProfile?.senderEmail ?: "")
        val companyAddress = deliveryRefund.address ?: ""
        val companyInn = currentProfile?.kktInn ?: ""

        currentProfile?.sno?.let { companySno ->
            val company = CompanyAtol(
                email = companyEmail,
                sno = companySno,
                inn = companyInn,
                paymentAddress = companyAddress
            )

            val (payments, sum) = getAllPaymentsDeliveryRefund (deliveryRefund)

            val items = arrayListOf<ItemAtol>()
            deliveryRefundPositions?.forEach { deliveryDetail ->
                var price = deliveryDetail.price - deliveryDetail.sumOfSale
                if (Settings.TYPE_OF_SALE == Enums.TypeOfSale.AMOUNT) {
                    price = deliveryDetail.price - deliveryDetail.sumOfSale
                } else if (Settings.TYPE_OF_SALE == Enums.TypeOfSale.PERCENT) {
                    price = deliveryDetail.priceWithDiscount
                }

                val art = interactor.getArtByServerId(deliveryDetail.artChar.artServerID)
                val marks = if ((art?.isMarked ?: 0) > 0) {
                    // Stored barcodes with no raw value are dropped before MarkedPositions are
                    // built.
                    deliveryRefundDetailBarcodesLocalRepo.getListByDeliveryRefundDetailRowId(deliveryDetail.innerID)
                        .mapNotNull { deliveryRefundDetailBarcode -> deliveryRefundDetailBarcode.barcodeRaw }
                        .map { barcodeRaw -> MarkedPosition(barcodeRaw, null) }
                } else listOf()

                val rawTags = checkFiscalTags(deliveryDetail.fiscalTags) ?:
                    checkFiscalTags(deliveryDetail.artChar.fiscalTagsJson)

                registrationFZ54(
                    currentProfile,
                    rawTags,
                    deliveryDetail.artChar,
                    price,
                    deliveryDetail.qty,
                    getTax(deliveryDetail.nds ?: deliveryDetail.artChar.nds),
                    items,
                    marks
                )
            }
            val cashier: String? = getCashierName()
            val receipt = ReceiptAtol(
                client = client,
                company = company,
                items = items,
                payments = payments,
                total = sum,
                cashier = cashier
            )

            val receiptRequest: ReceiptRequest = getReceiptRequest(deliveryRefund, receipt)

            // Here the try wraps runBlocking; HTTP errors thrown inside still leave runBlocking
            // and are handled the same way as in the sale methods.
            try {
                runBlocking(Dispatchers.IO + SupervisorJob()) {
                    val receiptResponse = SellRefundReceiptInteractor(receiptRepo, receiptRequest, currentProfile!!.groupcode)()
                    if (receiptResponse.uuid != "") {

                        val getReportInteractor =
                            GetReportInteractor(reportRepo, receiptResponse.uuid, currentProfile!!.groupcode)

                        var getReportResponse: ReportResponse? = null

                        do {
                            delay(1000)
                            getReportResponse = getReportInteractor()
                        } while (getReportResponse!!.status == ReportStatusEnumAtol.WAIT)

                        if (getReportResponse!!.status == ReportStatusEnumAtol.FAIL) {
                            throw KKMException(getReportResponse.error?.message)
                        }

                        setCheckInfo(getReportResponse.payload)
                        val qrCodeAtol = QrCodeAtol()
                        qrCodeAtol.setQrCodeAtol(getReportResponse.payload, CheckType.REFUND)
                        QrCodeAtol.currentQrInstance = qrCodeAtol

                        deliveryRefund.checkPrinted = true
                        interactor.updateDeliveryRefundIsCheckPrinted(deliveryRefund)
                    }
                }
            } catch (e: HttpException) {
                // On HTTP failure the refunded sum is cleared on the in-memory refund before the
                // error is rethrown.
                deliveryRefund.refundedSum = 0.0
                handleAtolOnlineError(e)
            }
        }
    }


    /**
     * Sends a sale receipt for an order. Pricing differs from deliveries: the buyer card percent
     * gives a per-unit discount through Utils.getSumOfSale, and positions whose discounted price
     * is zero or below are left out. Tags come only from the article, and so does the VAT rate.
     */
    override fun printOrderCheck(order: Order?, orderPositions: ArrayList<OrderDetail>?) {
        order ?: return
        // Buyer card percent, or 0 when the order has no card, which turns the discount step off.
        val salePercent = getSalePrecent(order)

        val fiscalTags = DocFiscalTags.readFromString(order.fiscalTagsJson ?: "")

        val client =  ClientAtol(
            inn =  fiscalTags?.TAG_1227,
            name = fiscalTags?.TAG_1228
        )

        userNotification(order.clientNotificationType, order.phoneToNotification, order.email, client)

        client.name = fiscalTags?.TAG_1227
        client.inn = fiscalTags?.TAG_1228

        val companyEmail = fiscalTags?.TAG_1117 ?: (currentProfile?.senderEmail ?: "")
        val companyAddress = order.address ?: ""
        val companyInn = currentProfile?.kktInn ?: ""

        currentProfile?.sno?.let { companySno ->
            val company = CompanyAtol(
                email = companyEmail,
                sno = companySno,
                inn = companyInn,
                paymentAddress = companyAddress
            )

            val (payments, sum) = getAllPaymentsOrder(order)

            val items = arrayListOf<ItemAtol>()
            orderPositions?.forEach {
                var discountMoney = 0.0
                if (salePercent > 0) {
                    discountMoney = Utils.getSumOfSale(it.price, salePercent)
                }
                val price = it.price - discountMoney
                // Skipping here drops the whole position, including any marks stored for it.
                if (price <= 0f) return@forEach


                if (discountMoney == 0.0) {
                    it.artChar.price?.priceValue
                    it.artChar.price?.priceSaleValue
                    it.qty
                }


                val art = interactor.getArtByServerId(it.artChar.artServerID)
                // For marked articles each stored barcode becomes a MarkedPosition. A missing raw
                // barcode becomes an empty string, and a coefficient that is null or not positive
                // is passed as null so createItemsAtol resolves it from the barcode catalogue.
                val marks = if ((art?.isMarked ?: 0) > 0) {
                    orderDetailsBarcodeLocalRepo.getListByOrderDetailID(it.innerID).map {
                        val rawBarcode = it.barcodeRaw ?: ""
                        val coef = if (it.coef ?: 0.0 <= 0) null else it.coef
                        MarkedPosition(rawBarcode, coef)
                    }
                } else listOf()

                val rawTags = checkFiscalTags(it.artChar.fiscalTagsJson)

                registrationFZ54(
                    currentProfile, rawTags, it.artChar, price, it.qty,
                    getTax(it.artChar.nds), items, marks
                )

            }
            val cashier: String? = getCashierName()
            val receipt = ReceiptAtol(
                client = client,
                company = company,
                items = items,
                payments = payments,
                total = sum,
                cashier = cashier
            )

            val receiptRequest: ReceiptRequest = getReceiptRequest(order, receipt)

            runBlocking(Dispatchers.IO + SupervisorJob()) {
                try {
                    val receiptResponse = SellReceiptInteractor(receiptRepo, receiptRequest, currentProfile!!.groupcode)()
                    if (receiptResponse.uuid != "") {

                        val getReportInteractor =
                            GetReportInteractor(
                                reportRepo,
                                receiptResponse.uuid,
                                currentProfile!!.groupcode
                            )

                        var getReportResponse: ReportResponse? = null

                        do {
                            delay(1000)
                            getReportResponse = getReportInteractor()
                        } while (getReportResponse!!.status == ReportStatusEnumAtol.WAIT)

                        if (getReportResponse!!.status == ReportStatusEnumAtol.FAIL) {
                            throw KKMException(getReportResponse.error?.message)
                        }

                        setCheckInfo(getReportResponse.payload)
                        val qrCodeAtol = QrCodeAtol()
                        qrCodeAtol.setQrCodeAtol(getReportResponse.payload, CheckType.SELL)
                        QrCodeAtol.currentQrInstance = qrCodeAtol

                        order.checkPrinted = true
                        interactor.updateOrderIsCheckPrinted(order)
                    }
                } catch (e: HttpException) {
                    // Clears the received sum on the in-memory order before the HTTP error is
                    // rethrown.
                    order.receivedSum = 0.0
                    handleAtolOnlineError(e)
                }
            }
        }
    }

    /**
     * Builds the payment entries and receipt total for a delivery. Prepayment comes first, capped
     * at the amount to pay; a POSTPAY delivery adds the unpaid remainder as credit; then cash and
     * card payments not marked prepaid are added. Example: sumToPay 1000, prepayedSum 300, cash
     * 500 and card 400 give entries 300, 500 and 400 and a total of min(1200, 1000) = 1000.
     */
    private fun getAllPaymentsDelivery(delivery: Delivery): Pair<ArrayList<PaymentsAtol>, Float> {

        val payments = arrayListOf<PaymentsAtol>()

        val receivedSum = delivery.receivedSum
        val sum = delivery.sumToPay

        var prepaySum = delivery.prepayedSum
        var total = 0.0

        if (prepaySum > 0) {
            if (prepaySum >= sum) prepaySum = sum

            payments.add(
                PaymentsAtol(
                    type = PaymentTypesEnumAtol.PREPAY.type,
                    sum = prepaySum.toFloat()
                )
            )

            total += prepaySum
        }

        if (delivery.typePay == DMEnums.TypePay.POSTPAY) {
            // Example: sumToPay 1000 and receivedSum 400 add a POSTPAY entry of 600. A negative
            // remainder adds no entry but is still added to total.
            val fillCreditSum = sum - receivedSum
            if (fillCreditSum > 0) {
                payments.add(
                    PaymentsAtol(
                        type = PaymentTypesEnumAtol.POSTPAY.type,
                        sum = fillCreditSum.toFloat()
                    )
                )
            }

            total += fillCreditSum
        }

        val deliveryPayments = interactor.getDeliveryPaymentFromDbAndCache(delivery)
        deliveryPayments.forEach {
            val payedSum = it.value
            // only cash (0) and card (1) payments are passed
            if (!it.isPrepayed && (it.typePay == 0 || it.typePay == 1)) {

                // A zero or negative payment adds no entry, but its value still goes into total.
                if (it.value > 0f) {
                    payments.add(
                        PaymentsAtol(
                            type = getPayType(it.typePay),
                            sum = payedSum.toFloat()
                        )
                    )
                }
                total += payedSum
            }
        }

        val summ = if (total > sum) sum else total

        return Pair(payments, summ.toFloat())
    }


    /**
     * Refund payments: positive cash and card records become entries, and if there are none a
     * single OTHERFORM entry for the full refund amount is used. The total is always sumToRefund,
     * whatever the entries add up to. Example: sumToRefund 250 with only a type 2 payment gives
     * one OTHERFORM entry of 250.
     */
    private fun getAllPaymentsDeliveryRefund(deliveryRefund: DeliveryRefund): Pair<ArrayList<PaymentsAtol>, Float> {
        val deliveryRefundPayments =
            interactor.getDeliveryRefundPaymentsFromDbAndCache(deliveryRefund)

        val sum = deliveryRefund.sumToRefund

        val payments = arrayListOf<PaymentsAtol>()


        deliveryRefundPayments.forEach {
            if (it.value > 0) {
                val payedSum = it.value
                if (it.typePay == 0 || it.typePay == 1) {
                    if (it.value > 0f) {
                        payments.add(
                            PaymentsAtol(
                                type = getPayType(it.typePay),
                                sum = payedSum.toFloat()
                            )
                        )

                    }
                }
            }
        }
        if (payments.size == 0) {
            payments.add(PaymentsAtol(type = getPayType(5), sum = sum.toFloat()))
        }
        return Pair(payments, sum.toFloat())
    }


    /**
     * Order payments: an optional POSTPAY credit for the unpaid part, then cash and card records
     * counted into total, with positive ones also added as entries. With no entries at all, one
     * OTHERFORM entry for the full sumToPay is used and total is set to it. The total is capped at
     * sumToPay; for example, sumToPay 500 and one card payment of 300 give a card entry of 300 and
     * a total of 300.
     */
    private fun getAllPaymentsOrder(order: Order): Pair<ArrayList<PaymentsAtol>, Float> {

        val payments = arrayListOf<PaymentsAtol>()

        val receivedSum = order.receivedSum
        val sum = order.sumToPay
        var total = 0.0

        if (order.typePay == DMEnums.TypePay.POSTPAY) {
            val fillCreditSum = sum - receivedSum
            if (fillCreditSum > 0) {
                payments.add(
                    PaymentsAtol(
                        type = PaymentTypesEnumAtol.POSTPAY.type,
                        sum = fillCreditSum.toFloat()
                    )
                )
            }
            total += fillCreditSum
        }

        val orderPayments = interactor.getOrderPaymentsFromDbAndCache(order)
        orderPayments.forEach {
            val payedSum = it.value
            if (it.typePay == 0 || it.typePay == 1) {
                if (it.value > 0f) {
                    payments.add(
                        PaymentsAtol(
                            type = getPayType(it.typePay),
                            sum = payedSum.toFloat()
                        )
                    )
                }
                total += payedSum
            }
        }


        if (payments.size == 0) {
            payments.add(PaymentsAtol(type = getPayType(5), sum = sum.toFloat()))
            total = sum
        }

        val summ = if (total > sum) sum else total


        return Pair(payments, summ.toFloat())
    }


    /**
     * Works like getAllPaymentsDeliveryRefund but without the OTHERFORM fallback, so the list is
     * empty when there is no positive cash or card payment; the total is still sumToRefund.
     */
    private fun getAllPaymentsOrderRefund(orderRefund: OrderRefund): Pair<ArrayList<PaymentsAtol>, Float> {
        val orderRefundPayments = interactor.getOrderRefundPaymentsFromDbAndCache(orderRefund)

        val sum = orderRefund.sumToRefund

        val payments = arrayListOf<PaymentsAtol>()

        orderRefundPayments.forEach {
            if (it.value > 0) {
                val payedSum = it.value
                if (it.typePay == 0 || it.typePay == 1) {
                    if (it.value > 0f) {
                        payments.add(
                            PaymentsAtol(
                                type = getPayType(it.typePay),
                                sum = payedSum.toFloat()
                            )
                        )
                    }
                }

            }
        }

        return Pair(payments, sum.toFloat())
    }


    /**
     * Refund counterpart of printOrderCheck. The discount percent comes from the refund's linked
     * order, VAT from the position's rate with the article's as fallback, and payments from
     * getAllPaymentsOrderRefund. The receipt goes through SellRefundReceiptInteractor with REFUND
     * QR data, and on HTTP failure refundedSum is cleared before the error is rethrown.
     */
    override fun printOrderRefundCheck(orderRefund: OrderRefund?, orderRefundPositions: java.util.ArrayList<OrderRefundDetail>?) {
        orderRefund ?: return

        val salePrecent = getSalePrecent(orderRefund.order)


        val fiscalTags = DocFiscalTags.readFromString(orderRefund.fiscalTagsJson ?: "")

        val client =  ClientAtol(
            inn =  fiscalTags?.TAG_1227,
            name = fiscalTags?.TAG_1228
        )

        userNotification(
            orderRefund.clientNotificationType,
            orderRefund.phoneToNotification,
            orderRefund.email,
            client
        )

        val companyEmail = fiscalTags?.TAG_1117 ?: (currentProfile?.senderEmail ?: "")
        val companyAddress = orderRefund.address ?: ""
        val companyInn = currentProfile?.kktInn ?: ""

        currentProfile?.sno?.let { companySno ->
            val company = CompanyAtol(
                email = companyEmail,
                sno = companySno,
                inn = companyInn,
                paymentAddress = companyAddress
            )

            val (payments, sum) = getAllPaymentsOrderRefund(orderRefund)

            val items = arrayListOf<ItemAtol>()
            orderRefundPositions?.forEach {

                var discountMoney = 0.0
                if (salePrecent > 0) {
                    discountMoney = Utils.getSumOfSale(it.price, salePrecent)
                }
                val price = it.price - discountMoney
                // Positions priced zero or below after discount produce no item, and their marks
                // are not sent.
                if (price <= 0f) return@forEach

                if (discountMoney == 0.0) {
                    it.artChar.price?.priceValue
                    it.artChar.price?.priceSaleValue
                    it.qty
                }

                val art = interactor.getArtByServerId(it.artChar.artServerID)
                val marks = if ((art?.isMarked ?: 0) > 0) {
                    orderRefundDetailsBarcodeLocalRepo.getListByOrderRefundDetailId(it.innerID).map {
                        val rawBarcode = it.barcodeRaw ?: ""
                        val coef = if (it.coef ?: 0.0 <= 0) null else it.coef
                        MarkedPosition(rawBarcode, coef)
                    }
                } else listOf()
                val rawTags = checkFiscalTags(it.artChar.fiscalTagsJson)


                registrationFZ54(
                    currentProfile, rawTags, it.artChar, price, it.qty,
                    getTax(it.nds ?: it.artChar.nds), items, marks
                )


            }
            val cashier: String? = getCashierName()
            val receipt = ReceiptAtol(
                client = client,
                company = company,
                items = items,
                payments = payments,
                total = sum,
                cashier = cashier
            )

            val receiptRequest: ReceiptRequest = getReceiptRequest(orderRefund, receipt)

            runBlocking(Dispatchers.IO + SupervisorJob()) {
                try {
                    val receiptResponse = SellRefundReceiptInteractor(receiptRepo, receiptRequest, currentProfile!!.groupcode)()
                    if (receiptResponse.uuid != "") {

                        val getReportInteractor = GetReportInteractor(reportRepo, receiptResponse.uuid, currentProfile!!.groupcode)

                        var getReportResponse: ReportResponse? = null

                        do {
                            delay(1000)
                            getReportResponse = getReportInteractor()
                        } while (getReportResponse!!.status == ReportStatusEnumAtol.WAIT)

                        if (getReportResponse!!.status == ReportStatusEnumAtol.FAIL) {
                            throw KKMException(getReportResponse.error?.message)
                        }

                        setCheckInfo(getReportResponse.payload)
                        val qrCodeAtol = QrCodeAtol()
                        qrCodeAtol.setQrCodeAtol(getReportResponse.payload, CheckType.REFUND)
                        QrCodeAtol.currentQrInstance = qrCodeAtol


                        orderRefund.checkPrinted = true
                        interactor.updateIsCheckPrinted(orderRefund)
                    }
                } catch (e: HttpException) {
                    orderRefund.refundedSum = 0.0
                    handleAtolOnlineError(e)
                }
            }

        }
    }

    /**
     * Normalises tag JSON: null, blank text, or text that trims to "{}" gives null, so callers can
     * fall back to another source with ?:. Any other text is returned unchanged and untrimmed.
     */
    private fun checkFiscalTags(fiscalTags: String?): String? {
        fiscalTags?.let {
            if (!it.isBlank() && it.trim() != "{}")
                return it
        }

        return null
    }

    /**
     * Adds the items for one document position to itemsAtol. Fiscal tags, when present, supply
     * agent info and, only if agent info exists, supplier info. Both are copied onto every item
     * created for the position, and splitting by marks is left to createItemsAtol.
     */
    private fun registrationFZ54(
        profile: AtolOnlineProfile?,
        fiscalTagsByArtChar: String?,
        artChar: ArtChar,
        price: Double,
        quantity: Double,
        taxNumber: VATEnumAtol,
        itemsAtol: ArrayList<ItemAtol>,
        marks: List<MarkedPosition>
    ) {

        var agentInfoAtol: AgentInfoAtol? = null
        var supplierInfoAtol: SupplierInfoAtol? = null

        val fiscalTags = fiscalTagsByArtChar?.let {
            ArtFiscalTags.readFromString(fiscalTagsByArtChar)
        }

        fiscalTags?.let {
            agentInfoAtol = getAgentInfo(fiscalTags)
            if(agentInfoAtol!= null){
                supplierInfoAtol = getSupplierInfo(fiscalTags)
            }
        }

        itemsAtol.addAll(
            createItemsAtol(
                profile,
                artChar,
                quantity,
                price,
                taxNumber,
                agentInfoAtol,
                supplierInfoAtol,
                marks
            )
        )
    }

    /**
     * Splits a position into receipt items. Without marks it yields one item with the full
     * quantity and a sum of price × quantity rounded half-up. With marks, each mark becomes its
     * own item of quantity 1 whose price and sum are price × coefficient, and quantity not covered
     * by marks becomes one extra item with no mark. Example: quantity 3, price 100 and two marks
     * with coefficient 1 give two items of 100.00 and one item of quantity 1 with sum 100.00.
     */
    private fun createItemsAtol(
        profile: AtolOnlineProfile?,
        artChar: ArtChar,
        quantity: Double,
        price: Double,
        taxNumber: VATEnumAtol,
        agentInfoAtol: AgentInfoAtol?,
        supplierInfoAtol: SupplierInfoAtol?,
        marks: List<MarkedPosition>

        ): List<ItemAtol> {

        val items = arrayListOf<ItemAtol>()

        if(marks.isNotEmpty()) {
            var countWithCoef = 0.0
            // Marks beyond the whole-number part of the quantity are ignored. Example: quantity
            // 2.5 and three marks of coefficient 1: after two marks countWithCoef is 2, equal to
            // toInt() = 2, so the third mark is skipped and 0.5 remains for the extra item.
            marks.forEach { mark ->

                if (countWithCoef >= quantity.toInt()) return@forEach

                // A coefficient stored with the mark takes precedence. Otherwise the barcode is
                // mask-matched, its EAN is looked up in the barcode catalogue for this article,
                // and that entry's coef is used. No match, no catalogue entry and a null coef all
                // give 1.0.
                val markingCoef = mark.coef ?: run {
                    val markingBy3F = lazy {
                        val rawBarcode = mark.rawBarcode.removeUnprintableSymbols()
                        MarkingLocator.getMarkingInstanceByBarcode(rawBarcode, MatchType.MASK)
                    }.value
                    markingBy3F?.let {
                        val kiz = Kiz(it.parseBarcode())
                        val barcode =
                        barcodeLocalRepo.getByArtCharAndBarcode(artChar.serverID, kiz.ean)
                        barcode?.coef ?: 1.0
                    } ?: 1.0
                }

                // BigDecimal keeps the product exact before half-up rounding to cents. Example:
                // coefficient 0.5 and price 99.99 give 49.995, rounded to 50.00, which is used as
                // both price and sum of the single-unit item.
                val sumWithCoef = BigDecimal.valueOf(markingCoef)
                        .multiply(BigDecimal.valueOf(price))
                        .setScale(2, RoundingMode.HALF_UP).toDouble()

                items.add(
                    createItemAtol(
                        profile, artChar, 1.0, sumWithCoef, sumWithCoef,
                        taxNumber, agentInfoAtol, supplierInfoAtol, mark.rawBarcode
                    )
                )

                // Covered quantity grows by the coefficient, not by the number of marks, so a mark
                // with coefficient 0.5 covers half a unit.
                countWithCoef += markingCoef
            }

            // Example: quantity 3 with two marks of coefficient 1 leaves itemCount 1. This item
            // gets a null barcode, so it carries no mark code.
            if (quantity > countWithCoef) {
                val itemCount = quantity - countWithCoef
                items.add(
                    createItemAtol(
                        profile,
                        artChar,
                        itemCount,
                        BigDecimal.valueOf(price).setScale(2, RoundingMode.HALF_UP).toDouble(),
                        BigDecimal.valueOf(price).multiply(BigDecimal.valueOf(itemCount))
                            .setScale(2, RoundingMode.HALF_UP).toDouble(),
                        taxNumber, agentInfoAtol, supplierInfoAtol, null
                    )
                )
            }
        } else{
            // Unmarked position: the price is passed unrounded, and only the sum is rounded
            // half-up, so 33.335 × 3 = 100.005 becomes 100.01.
            items.add(
                createItemAtol(
                    profile, artChar, quantity, price,
                    BigDecimal.valueOf(price).multiply(BigDecimal.valueOf(quantity))
                        .setScale(2, RoundingMode.HALF_UP).toDouble(),
                    taxNumber, agentInfoAtol, supplierInfoAtol, null
                )
            )
        }

        return items
    }


    /**
     * Copies the report payload into the three counters. A null payload resets all of them to "0",
     * and a null registration number alone becomes "0".
     */
    private fun setCheckInfo(payload: PayloadReportAtol?) {
        payload?.also {
            KKMNumber = it.ecr_registration_number ?: "0"
            KKMSessionNumber = it.shift_number.toString()
            ChequeNumber = it.fiscal_receipt_number.toString()
        } ?: run {
            KKMNumber = "0"
            KKMSessionNumber = "0"
            ChequeNumber = "0"
        }
    }

    /**
     * Discount percent from the order's buyer card; 0.0 when the order, the card or the percent is
     * missing.
     */
    private fun getSalePrecent(order: Order?): Double {
        return order?.buyerCard?.percent ?: 0.0
    }

    /**
     * Wraps the receipt in the request shape for the current profile: V5 with the ismOptional flag
     * (false when unset) for isFfd12 profiles, and V4 otherwise, including when no profile is set.
     * Both carry the current timestamp and the document's external id.
     */
    private fun getReceiptRequest(doc: BaseDocument, receipt: ReceiptAtol): ReceiptRequest{
        val externalID = generateExternalId(doc)
        return if(currentProfile?.isFfd12 == true)
            ReceiptRequestV5(
                timestamp = getCurrentTimestamp(),
                externalId = externalID,
                receipt = receipt,
                ismOptional = currentProfile?.isIsmOptional ?: false
            )
        else
            ReceiptRequestV4(
                timestamp = getCurrentTimestamp(),
                externalId = externalID,
                receipt = receipt
            )
    }

    /**
     * Local time formatted as dd.MM.yyyy HH:mm:ss. A new formatter is created on each call, so
     * none is shared between threads.
     */
    private fun getCurrentTimestamp(): String {
        return SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(Date())
    }

    /**
     * Returns the document's external id, creating one and saving it through the interactor first
     * when it is absent. Because the id stays on the document, a repeated send of the same
     * document carries the same id.
     */
    private fun generateExternalId(doc: BaseDocument): String {
        return if (doc.chequeExternalId.isNullOrEmpty()) {
            val externalId = generateExternalId()
            doc.chequeExternalId = externalId
            interactor.updateChequeExternalId(doc, externalId)
            externalId
        } else doc.chequeExternalId!!
    }

    /**
     * Builds a new id from the MD5 of the current timestamp joined with the device id, printed as
     * 32 lowercase hex digits. BigInteger(1, …) treats the digest as positive, and %032x restores
     * leading zeros. Two calls within the same second on one device give the same id.
     */
    private fun generateExternalId(): String {
        val dateTime = getCurrentTimestamp()
        val phoneIMEI = Core.getDeviceID()
        val md = MessageDigest.getInstance("MD5")
        val byteData = (dateTime + phoneIMEI).toByteArray()
        val digest = md.digest(byteData)
        return String.format("%032x", BigInteger(1, digest))
    }

    /**
     * Address of the profile chosen by initProfile, or an empty string before one is chosen.
     */
    fun getProfileAddress(): String {
        return currentProfile?.address ?: ""
    }

    /**
     * The profile's own cashier name is used only when the profile asks for it through
     * isEnterCashierName. Otherwise, and when no profile is set, the name comes from Core.
     */
    private fun getCashierName(): String? {
        currentProfile?: return Core.getCashierName()

        return if(currentProfile!!.isEnterCashierName)
            currentProfile!!.cashierName
        else
            Core.getCashierName()
    }

    /**
     * Sale or refund flag passed to QrCodeAtol.setQrCodeAtol together with the report payload.
     */
    enum class CheckType(val type: Int){
        SELL(1),
        REFUND(2)
    }

    /**
     * A raw mark barcode with an optional coefficient. A null coef tells createItemsAtol to look
     * the coefficient up in the barcode catalogue, falling back to 1.0.
     */
    data class MarkedPosition(
        val rawBarcode: String,
        val coef: Double?
    )

    /**
     * Always throws. The error body is parsed as ErrorWrapper: the already-exists code gives
     * IncomingExternalIdAlreadyExistsException, and any other parsed error gives KKMException with
     * the service's message. When nothing parses or parsing throws, KKMException gets the
     * exception message, or Retrofit's HTTP status message when that message is empty.
     */
    private fun handleAtolOnlineError(httpException: HttpException) {
        val exception: Exception = try {
            val errorWrapper = parseAtolOnlineError(httpException)
            if (errorWrapper != null) {
                if (errorWrapper.error?.code == INCOMING_EXTERNAL_ID_ALREADY_EXISTS) {
                    IncomingExternalIdAlreadyExistsException(errorWrapper.error?.message)
                } else {
                    KKMException(errorWrapper.error?.message)
                }
            } else {
                KKMException(httpException.message?.let { if (it.isEmpty()) httpException.message() else it })
            }
        } catch (e: Exception) {
            KKMException(httpException.message?.let { if (it.isEmpty()) httpException.message() else it })
        }
        throw exception
    }


    /**
     * Uses the same message selection as handleAtolOnlineError but returns the message instead of
     * throwing; rebuild uses it. A parsed body whose error is null gives null.
     */
    private fun getAtolOnlineErrorMessage(httpException: HttpException): String? {
        val message: String?
        message = try {
            val errorWrapper = parseAtolOnlineError(httpException)
            if (errorWrapper != null) {
                errorWrapper.error?.message
            } else {
                val msg = httpException.message
                msg?.let { if (it.isEmpty()) httpException.message() else it }
            }
        } catch (e: Exception) {
            val msg = httpException.message
            msg?.let { if (it.isEmpty()) httpException.message() else it }
        }
        return message
    }

    /**
     * Reads the HTTP error body and parses it with the webservice's Gson. Any exception returns
     * null, and a missing body also gives null because Gson returns null for null input. An OkHttp
     * body can be read only once, so each HttpException should come here at most once.
     */
    private fun parseAtolOnlineError(httpException: HttpException): ErrorWrapper? {
        val errorJsonStr: String?
        return try {
            errorJsonStr = httpException.response()?.errorBody()?.string()
            AtolOnlineWebservice.newGsonInstance().fromJson(errorJsonStr, ErrorWrapper::class.java)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Extends Exception directly rather than KKMException, so a caller catching KKMException does
     * not catch it. Its message is the service's error text.
     */
    class IncomingExternalIdAlreadyExistsException(override val message: String?) : Exception(message)
}
