/*
 * Holds one set of device settings as an immutable record that Gson turns into or out of JSON,
 * with no logic of its own. Each property is bound to a fixed PascalCase key through
 * @SerializedName, so a Kotlin property can be renamed without changing the JSON, but the key
 * strings must stay exactly as they are. Gson matches keys exactly and case-sensitively, so
 * "ExternalScannerSensivity" only matches that exact spelling. The values are numeric ids, delays
 * and counts, on/off flags, and two Strings.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request

import com.google.gson.annotations.SerializedName

/**
 * The class has no no-argument constructor and no defaults, so Gson builds it without running the
 * constructor and sets the fields by reflection. A key missing from the JSON leaves its field at
 * the JVM default: 0 for Int, false for Boolean and null for String, even though the String types
 * are declared non-null. For example, JSON without "Tap2GoLogin" gives a tap2GoLogin that is null,
 * and calling a String method on it throws. Being a data class, equality compares every property,
 * and copy() changes a single setting.
 */
data class DeviceSettings(
    @SerializedName("ShopServerId")
    val shopServerId: Int,
    @SerializedName("IsNeedCheckRests")
    val isNeedCheckRests: Boolean,
    @SerializedName("IsUseSaleBuyerCardOnArtSale")
    val isUseSaleBuyerCardOnArtSale: Boolean,
    @SerializedName("IsSendUserDataToOfd")
    val isSendUserDataToOfd: Boolean,
    @SerializedName("IsRequestUserDataOnCheckout")
    val isRequestUserDataOnCheckout: Boolean,
    @SerializedName("IsUseCameraAsScanner")
    val isUseCameraAsScanner: Boolean,
    @SerializedName("IsUseExternalScanner")
    val isUseExternalScanner: Boolean,
    @SerializedName("ExternalScannerSensivity")
    val externalScannerSensivity: Int,
    @SerializedName("IsWritePaxLogs")
    val isWritePaxLogs: Boolean,
    @SerializedName("AtolOnlineProfileServerId")
    val atolOnlineProfileServerId: Int,
    @SerializedName("Tap2GoLogin")
    val tap2GoLogin: String,
    @SerializedName("Tap2GoPassword")
    val tap2GoPassword: String,
    @SerializedName("IsUseServiceLoadData")
    val isUseServiceLoadData: Boolean,
    @SerializedName("LoadDataDelay")
    val loadDataDelay: Int,
    @SerializedName("ServerSyncDelay")
    val serverSyncDelay: Int,
    @SerializedName("DeliveriesUpdateDelay")
    val deliveriesUpdateDelay: Int,
    @SerializedName("DeliveryStatusAfterFinishServerId")
    val deliveryStatusAfterFinishServerId: Int,
    @SerializedName("DeliveryStatusAfterPayServerId")
    val deliveryStatusAfterPayServerId: Int,
    @SerializedName("DeliveryStatusWithoutPayServerId")
    val deliveryStatusWithoutPayServerId: Int,
    @SerializedName("TypeOfSaleId")
    val typeOfSaleId: Int,
    @SerializedName("DeliveryNavigationServiceId")
    val deliveryNavigationServiceId: Int,
    @SerializedName("DeliverySortOrderId")
    val deliverySortOrderId: Int,
    @SerializedName("DeliveryIsCanOpenArtFromDoc")
    val deliveryIsCanOpenArtFromDoc: Boolean,
    @SerializedName("DeliveryIsCanChangeDocOwner")
    val deliveryIsCanChangeDocOwner: Boolean,
    @SerializedName("DeliveryIsCanCancelDocPositions")
    val deliveryIsCanCancelDocPositions: Boolean,
    @SerializedName("DeliveryIsCanAcceptMarkedArtWithoutKm")
    val deliveryIsCanAcceptMarkedArtWithoutKm: Boolean,
    @SerializedName("SellerStatusAfterFinishServerId")
    val sellerStatusAfterFinishServerId: Int,
    @SerializedName("SellerStatusAfterPayServerId")
    val sellerStatusAfterPayServerId: Int,
    @SerializedName("SellerStatusWithoutPayServerId")
    val sellerStatusWithoutPayServerId: Int,
    @SerializedName("SellerDefaultPayTypeId")
    val sellerDefaultPayTypeId: Int,
    @SerializedName("SellerCreateDocTypeId")
    val sellerCreateDocTypeId: Int,
    @SerializedName("SellerIsNeedPayment")
    val sellerIsNeedPayment: Boolean,
    @SerializedName("SellerIsRequestCommentOnCheckout")
    val sellerIsRequestCommentOnCheckout: Boolean,
    @SerializedName("SellerIsCanAcceptMarkedArtWithoutKm")
    val sellerIsCanAcceptMarkedArtWithoutKm: Boolean,
    @SerializedName("ArtsViewTypeId")
    val artsViewTypeId: Int,
    @SerializedName("IsUseGPSTracker")
    val isUseGPSTracker: Boolean,
    @SerializedName("LocationCheckDelay")
    val locationCheckDelay: Int,
    @SerializedName("IsUseNoSleepMode")
    val isUseNoSleepMode: Boolean,
    @SerializedName("IsWriteLog")
    val isWriteLog: Boolean,
    @SerializedName("LogDayAmount")
    val logDayAmount: Int,
)
