package com.galnodex.datamobile.trade.common.web_service.requests.new_request

import com.google.gson.annotations.SerializedName

data class DeviceSettings(
    @SerializedName("ShopServerId")
    val shopServerId: Int,
    @SerializedName("IsNeedCheckRests")
    val IsNeedCheckRests: Boolean,
    @SerializedName("IsUseSaleBuyerCardOnArtSale")
    val IsUseSaleBuyerCardOnArtSale: Boolean,
    @SerializedName("IsSendUserDataToOfd")
    val IsSendUserDataToOfd: Boolean,
    @SerializedName("IsRequestUserDataOnCheckout")
    val IsRequestUserDataOnCheckout: Boolean,
    @SerializedName("IsUseCameraAsScanner")
    val IsUseCameraAsScanner: Boolean,
    @SerializedName("IsUseExternalScanner")
    val IsUseExternalScanner: Boolean,
    @SerializedName("ExternalScannerSensivity")
    val ExternalScannerSensivity: Int,
    @SerializedName("IsWritePaxLogs")
    val IsWritePaxLogs: Boolean,
    @SerializedName("AtolOnlineProfileServerId")
    val AtolOnlineProfileServerId: Int,
    @SerializedName("Tap2GoLogin")
    val Tap2GoLogin: String,
    @SerializedName("Tap2GoPassword")
    val Tap2GoPassword: String,
    @SerializedName("IsUseServiceLoadData")
    val IsUseServiceLoadData: Boolean,
    @SerializedName("LoadDataDelay")
    val LoadDataDelay: Int,
    @SerializedName("ServerSyncDelay")
    val ServerSyncDelay: Int,
    @SerializedName("DeliveriesUpdateDelay")
    val DeliveriesUpdateDelay: Int,
    @SerializedName("DeliveryStatusAfterFinishServerId")
    val DeliveryStatusAfterFinishServerId: Int,
    @SerializedName("DeliveryStatusAfterPayServerId")
    val DeliveryStatusAfterPayServerId: Int,
    @SerializedName("DeliveryStatusWithoutPayServerId")
    val DeliveryStatusWithoutPayServerId: Int,
    @SerializedName("TypeOfSaleId")
    val TypeOfSaleId: Int,
    @SerializedName("DeliveryNavigationServiceId")
    val DeliveryNavigationServiceId: Int,
    @SerializedName("DeliverySortOrderId")
    val DeliverySortOrderId: Int,
    @SerializedName("DeliveryIsCanOpenArtFromDoc")
    val DeliveryIsCanOpenArtFromDoc: Boolean,
    @SerializedName("DeliveryIsCanChangeDocOwner")
    val DeliveryIsCanChangeDocOwner: Boolean,
    @SerializedName("DeliveryIsCanCancelDocPositions")
    val DeliveryIsCanCancelDocPositions: Boolean,
    @SerializedName("DeliveryIsCanAcceptMarkedArtWithoutKm")
    val DeliveryIsCanAcceptMarkedArtWithoutKm: Boolean,
    @SerializedName("SellerStatusAfterFinishServerId")
    val SellerStatusAfterFinishServerId: Int,
    @SerializedName("SellerStatusAfterPayServerId")
    val SellerStatusAfterPayServerId: Int,
    @SerializedName("SellerStatusWithoutPayServerId")
    val SellerStatusWithoutPayServerId: Int,
    @SerializedName("SellerDefaultPayTypeId")
    val SellerDefaultPayTypeId: Int,
    @SerializedName("SellerCreateDocTypeId")
    val SellerCreateDocTypeId: Int,
    @SerializedName("SellerIsNeedPayment")
    val SellerIsNeedPayment: Boolean,
    @SerializedName("SellerIsRequestCommentOnCheckout")
    val SellerIsRequestCommentOnCheckout: Boolean,
    @SerializedName("SellerIsCanAcceptMarkedArtWithoutKm")
    val SellerIsCanAcceptMarkedArtWithoutKm: Boolean,
    @SerializedName("ArtsViewTypeId")
    val ArtsViewTypeId: Int,
    @SerializedName("IsUseGPSTracker")
    val IsUseGPSTracker: Boolean,
    @SerializedName("LocationCheckDelay")
    val LocationCheckDelay: Int,
    @SerializedName("IsUseNoSleepMode")
    val IsUseNoSleepMode: Boolean,
    @SerializedName("IsWriteLog")
    val IsWriteLog: Boolean,
    @SerializedName("LogDayAmount")
    val LogDayAmount: Int,
)
