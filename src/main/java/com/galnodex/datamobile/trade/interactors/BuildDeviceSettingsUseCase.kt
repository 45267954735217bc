/*
 * Builds the payload that sends this device's settings to the server, the reverse of
 * ApplyDeviceSettingsUseCase. Current values are read from the global Settings object into a
 * DeviceSettings, and the default Atol Online profile is loaded from local storage. run reads
 * settings first and the profile second, stopping at the first Left. Ids that may be null or
 * negative are clamped to 0 by toServerId before sending. Params carries nothing, and run ignores
 * it.
 */
package com.galnodex.datamobile.trade.interactors

import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.exception.Failure
import com.galnodex.datamobile.trade.common.functional.Either
import com.galnodex.datamobile.trade.common.functional.toLeft
import com.galnodex.datamobile.trade.common.functional.toRight
import com.galnodex.datamobile.trade.common.interactor.UseCase
import com.galnodex.datamobile.trade.common.objects.atol_online.model.AtolOnlineProfile
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.AddDeviceSettings
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.DeviceSettings
import com.galnodex.datamobile.trade.repositories.local.AtolOnlineProfilesLocalRepo

class BuildDeviceSettingsUseCase :
    UseCase<AddDeviceSettings, BuildDeviceSettingsUseCase.Params?>() {

    /**
     * Source of the default Atol Online profile that goes into the payload.
     */
    private val atolOnlineProfilesLocalRepo = AtolOnlineProfilesLocalRepo()

    /**
     * Example: the settings build but the profile load throws, giving Left(SendToServer(e)). If
     * both succeed, the result is Right(AddDeviceSettings(settings, profile or null)).
     */
    override suspend fun run(params: Params?): Either<Failure, AddDeviceSettings> {
        return when (val deviceSettings = getDeviceSettings()) {
            is Either.Left -> deviceSettings.a.toLeft()
            is Either.Right -> when (val atolOnlineProfile = getAtolOnlineProfile()) {
                is Either.Left -> atolOnlineProfile.a.toLeft()
                is Either.Right -> {
                    AddDeviceSettings(
                        deviceSettings.b,
                        atolOnlineProfile.b
                    ).toRight()
                }
            }
        }
    }

    /**
     * Always returns Right; an exception while reading Settings is not caught here and propagates
     * out of run rather than becoming a Failure.
     */
    private fun getDeviceSettings(): Either<Failure, DeviceSettings> {
        // CURRENT_SHOP may be null, in which case the safe call plus toServerId yields 0.
        // toServerId also maps a negative serverID such as -1 to 0, while 42 stays 42.
        val shopServerId: Int = Settings.CURRENT_SHOP?.serverID.toServerId()
        val isNeedCheckRests: Boolean = Settings.CHECK_RESTS
        val isUseSaleBuyerCardOnArtSale: Boolean = Settings.SELLER_USE_SALE_BUYER_CARD_ON_ART_SALE
        val isSendUserDataToOfd: Boolean = Settings.SEND_USER_DATA_TO_KKM
        val isRequestUserDataOnCheckout: Boolean = Settings.REQUEST_USER_DATA_ON_CHECKOUT
        val isUseCameraAsScanner: Boolean = Settings.USE_CAMERA_AS_SCANNER
        val isUseExternalScanner: Boolean = Settings.USE_EXTERNAL_SCANNER
        val externalScannerSensitivity: Int = Settings.EXTERNAL_SCANNER_SENSITIVITY
        val isWritePaxLogs: Boolean = Settings.PAX_IS_WRITE_LOG
        // The login and password are copied as stored into the outgoing payload.
        val tap2GoLogin: String = Settings.TAP2GO_LOGIN
        val tap2GoPassword: String = Settings.TAP2GO_PASSWORD
        val isUseServiceLoadData: Boolean = Settings.USE_SERVICE_LOAD_DATA
        val loadDataDelay: Int = Settings.DELAY_NETWORK_LOAD_DATA
        val serverSyncDelay: Int = Settings.DELAY_NETWORK_SYNC
        val deliveriesUpdateDelay: Int = Settings.DELAY_DELIVERIES_UPDATE
        // Status ids are clamped the same way, so an unset status is sent as 0 rather than null.
        val deliveryStatusAfterFinishServerId: Int =
            Settings.DELIVERY_DOC_STATUS_AFTER_FINISH_SERVER_ID.toServerId()
        val deliveryStatusAfterPayServerId: Int =
            Settings.DELIVERY_PAY_STATUS_AFTER_SUCCESS_PAY_SERVER_ID.toServerId()
        val deliveryStatusWithoutPayServerId: Int =
            Settings.DELIVERY_PAY_STATUS_WITHOUT_PAY_SERVER_ID.toServerId()
        // Enum choices are sent as their numeric id or value. On the apply side, unknown
        // navigation, sort, document-type and view ids fall back to a default.
        val typeOfSaleId: Int = Settings.TYPE_OF_SALE.id
        val deliveryNavigationServiceId: Int = Settings.DELIVERY_NAVIGATION_SERVICE.value
        val deliverySortOrderId: Int = Settings.DELIVERIES_ORDER_BY.value
        val deliveryIsCanOpenArtFromDoc: Boolean = Settings.DELIVERY_CAN_OPEN_ART_CARD_FROM_DOC
        val deliveryIsCanChangeDocOwner: Boolean = Settings.DELIVERY_CAN_CHANGE_OWNER_DOC
        val deliveryIsCanCancelDocPositions: Boolean = Settings.DELIVERY_CAN_CANCEL_POSITIONS
        val deliveryIsCanAcceptMarkedArtWithoutKm: Boolean =
            Settings.DELIVERY_ACCEPT_MARKED_ART_WITHOUT_KM
        val sellerStatusAfterFinishServerId: Int =
            Settings.SELLER_DOC_STATUS_AFTER_FINISH_SERVER_ID.toServerId()
        val sellerStatusAfterPayServerId: Int =
            Settings.SELLER_PAY_STATUS_AFTER_SUCCESS_PAY_SERVER_ID.toServerId()
        val sellerStatusWithoutPayServerId: Int =
            Settings.SELLER_PAY_STATUS_WITHOUT_PAY_SERVER_ID.toServerId()
        val sellerDefaultPayTypeId: Int = Settings.ORDER_TYPE_PAY_DEFAULT.value
        val sellerCreateDocTypeId: Int = Settings.TYPE_CREATE_ORDER_WITH_FISCAL_TAGS.value
        val sellerIsNeedPayment: Boolean = Settings.SELLER_NEED_PAYMENT
        val sellerIsRequestCommentOnCheckout: Boolean = Settings.ORDER_REQUEST_COMMENT_ON_CHECKOUT
        val sellerIsCanAcceptMarkedArtWithoutKm: Boolean = Settings.ORDER_ACCEPT_MARKED_ART_WITHOUT_KM
        val artsViewTypeId: Int = Settings.ARTS_VIEW_TYPE.id
        val isUseGPSTracker: Boolean = Settings.USE_GPS_TRACKER
        val locationCheckDelay: Int = Settings.DELAY_LOCATION_CHECK
        val isUseNoSleepMode: Boolean = Settings.USE_NO_SLEEP_MODE
        val isWriteLog: Boolean = Settings.IS_WRITE_LOG
        val logDayAmount: Int = Settings.LOG_DAY_AMOUNT

        // Arguments are positional and many share the type Int or Boolean, so their order must
        // match the DeviceSettings constructor exactly. Otherwise values land in the wrong fields
        // with no compile error. The tenth argument is always sent as 0, and no Settings value
        // feeds it.
        return DeviceSettings(
            shopServerId,
            isNeedCheckRests,
            isUseSaleBuyerCardOnArtSale,
            isSendUserDataToOfd,
            isRequestUserDataOnCheckout,
            isUseCameraAsScanner,
            isUseExternalScanner,
            externalScannerSensitivity,
            isWritePaxLogs,
            0,
            tap2GoLogin,
            tap2GoPassword,
            isUseServiceLoadData,
            loadDataDelay,
            serverSyncDelay,
            deliveriesUpdateDelay,
            deliveryStatusAfterFinishServerId,
            deliveryStatusAfterPayServerId,
            deliveryStatusWithoutPayServerId,
            typeOfSaleId,
            deliveryNavigationServiceId,
            deliverySortOrderId,
            deliveryIsCanOpenArtFromDoc,
            deliveryIsCanChangeDocOwner,
            deliveryIsCanCancelDocPositions,
            deliveryIsCanAcceptMarkedArtWithoutKm,
            sellerStatusAfterFinishServerId,
            sellerStatusAfterPayServerId,
            sellerStatusWithoutPayServerId,
            sellerDefaultPayTypeId,
            sellerCreateDocTypeId,
            sellerIsNeedPayment,
            sellerIsRequestCommentOnCheckout,
            sellerIsCanAcceptMarkedArtWithoutKm,
            artsViewTypeId,
            isUseGPSTracker,
            locationCheckDelay,
            isUseNoSleepMode,
            isWriteLog,
            logDayAmount
        ).toRight()
    }

    /**
     * The repository result is nullable; a null means the payload carries no profile and is still
     * a successful Right. Any exception becomes SendToServer.
     */
    private fun getAtolOnlineProfile(): Either<Failure, AtolOnlineProfile?> = try {
        atolOnlineProfilesLocalRepo.getDefaultProfile().toRight()
    } catch (e: Exception) {
        Failure.DeviceSettings.SendToServer(e).toLeft()
    }

    // Missing or negative ids are sent to the server as 0
    private fun Int?.toServerId(): Int = kotlin.math.max(0, this ?: 0)

    /**
     * Empty type; run also accepts null in its place.
     */
    class Params
}
