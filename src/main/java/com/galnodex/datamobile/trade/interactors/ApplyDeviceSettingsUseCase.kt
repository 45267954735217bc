/*
 * Applies device settings received from the server. Each DeviceSettings field is copied onto the
 * global Settings object and persisted. An optional Atol Online profile is then stored as the only
 * default local profile and selected as the KKM. run chains the two steps, so the profile step
 * runs only after the settings were written. Each step catches exceptions and returns them as a
 * Failure in Either instead of throwing, so callers branch on Left or Right.
 */
package com.galnodex.datamobile.trade.interactors

import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.devices.kkm.DM_KKM
import com.galnodex.datamobile.trade.common.exception.Failure
import com.galnodex.datamobile.trade.common.functional.Either
import com.galnodex.datamobile.trade.common.functional.toLeft
import com.galnodex.datamobile.trade.common.functional.toRight
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Enums
import com.galnodex.datamobile.trade.common.interactor.UseCase
import com.galnodex.datamobile.trade.common.interactor.UseCase.None
import com.galnodex.datamobile.trade.common.objects.atol_online.model.AtolOnlineProfile
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.DeviceSettings
import com.galnodex.datamobile.trade.repositories.local.AtolOnlineProfilesLocalRepo

class ApplyDeviceSettingsUseCase : UseCase<None, ApplyDeviceSettingsUseCase.Params>() {

    private val atolOnlineProfilesLocalRepo = AtolOnlineProfilesLocalRepo()

    /**
     * A Left from applySettings is returned as is and the profile is left untouched; otherwise the
     * result of applyAtolOnlineProfile becomes the result.
     */
    override suspend fun run(params: Params): Either<Failure, None> =
        when (val settingsResult = applySettings(params.settings)) {
            is Either.Left -> Either.Left(settingsResult.a)
            is Either.Right -> applyAtolOnlineProfile(params.profile)
        }

    /**
     * Assignments change Settings in memory one by one. If one throws, the fields before it keep
     * their new values while nothing is persisted, and ApplyFromServer wraps the exception.
     */
    private fun applySettings(settings: DeviceSettings): Either<Failure, None> = try {

        Settings.CURRENT_SHOP.serverID = settings.shopServerId
        Settings.CHECK_RESTS = settings.isNeedCheckRests
        Settings.SELLER_USE_SALE_BUYER_CARD_ON_ART_SALE = settings.isUseSaleBuyerCardOnArtSale
        Settings.SEND_USER_DATA_TO_KKM = settings.isSendUserDataToOfd
        Settings.REQUEST_USER_DATA_ON_CHECKOUT = settings.isRequestUserDataOnCheckout
        Settings.USE_CAMERA_AS_SCANNER = settings.isUseCameraAsScanner
        Settings.USE_EXTERNAL_SCANNER = settings.isUseExternalScanner
        Settings.EXTERNAL_SCANNER_SENSITIVITY = settings.externalScannerSensivity
        Settings.PAX_IS_WRITE_LOG = settings.isWritePaxLogs
        Settings.TAP2GO_LOGIN = settings.tap2GoLogin
        Settings.TAP2GO_PASSWORD = settings.tap2GoPassword
        Settings.USE_SERVICE_LOAD_DATA = settings.isUseServiceLoadData
        Settings.DELAY_NETWORK_LOAD_DATA = settings.loadDataDelay
        Settings.DELAY_NETWORK_SYNC = settings.serverSyncDelay
        Settings.DELAY_DELIVERIES_UPDATE = settings.deliveriesUpdateDelay

        Settings.DELIVERY_DOC_STATUS_AFTER_FINISH_SERVER_ID =
            settings.deliveryStatusAfterFinishServerId
        Settings.DELIVERY_PAY_STATUS_AFTER_SUCCESS_PAY_SERVER_ID =
            settings.deliveryStatusAfterPayServerId
        Settings.DELIVERY_PAY_STATUS_WITHOUT_PAY_SERVER_ID =
            settings.deliveryStatusWithoutPayServerId
        // This lookup has no fallback value, so whatever getById returns for an unknown id is
        // stored as is.
        Settings.TYPE_OF_SALE = Enums.TypeOfSale.getById(settings.typeOfSaleId)

        // An id that getById does not recognise falls back to YANDEX_MAPS; the same pattern below
        // defaults to PRIORITY, USUAL and TILE.
        Settings.DELIVERY_NAVIGATION_SERVICE =
            Enums.TypeNavigationService.getById(settings.deliveryNavigationServiceId)
                ?: Enums.TypeNavigationService.YANDEX_MAPS

        Settings.DELIVERIES_ORDER_BY =
            Enums.DeliveriesOrderBy.getById(settings.deliverySortOrderId) ?: Enums.DeliveriesOrderBy.PRIORITY

        Settings.DELIVERY_CAN_OPEN_ART_CARD_FROM_DOC = settings.deliveryIsCanOpenArtFromDoc
        Settings.DELIVERY_CAN_CHANGE_OWNER_DOC = settings.deliveryIsCanChangeDocOwner
        Settings.DELIVERY_CAN_CANCEL_POSITIONS = settings.deliveryIsCanCancelDocPositions
        Settings.DELIVERY_ACCEPT_MARKED_ART_WITHOUT_KM =
            settings.deliveryIsCanAcceptMarkedArtWithoutKm

        Settings.SELLER_DOC_STATUS_AFTER_FINISH_SERVER_ID =
            settings.sellerStatusAfterFinishServerId
        Settings.SELLER_PAY_STATUS_AFTER_SUCCESS_PAY_SERVER_ID =
            settings.sellerStatusAfterPayServerId
        Settings.SELLER_PAY_STATUS_WITHOUT_PAY_SERVER_ID =
            settings.sellerStatusWithoutPayServerId

        Settings.ORDER_TYPE_PAY_DEFAULT = DMEnums.TypePay.getById(settings.sellerDefaultPayTypeId)
        Settings.TYPE_CREATE_ORDER_WITH_FISCAL_TAGS =
            Enums.SettingsCreateOrderWithFiscalTags.getById(settings.sellerCreateDocTypeId)
                ?: Enums.SettingsCreateOrderWithFiscalTags.USUAL
        Settings.SELLER_NEED_PAYMENT = settings.sellerIsNeedPayment
        Settings.ORDER_REQUEST_COMMENT_ON_CHECKOUT = settings.sellerIsRequestCommentOnCheckout
        Settings.ORDER_ACCEPT_MARKED_ART_WITHOUT_KM =
            settings.sellerIsCanAcceptMarkedArtWithoutKm

        Settings.ARTS_VIEW_TYPE =
            Enums.ArtsViewType.getById(settings.artsViewTypeId) ?: Enums.ArtsViewType.TILE

        Settings.USE_GPS_TRACKER = settings.isUseGPSTracker
        Settings.DELAY_LOCATION_CHECK = settings.locationCheckDelay
        Settings.USE_NO_SLEEP_MODE = settings.isUseNoSleepMode
        Settings.IS_WRITE_LOG = settings.isWriteLog
        Settings.LOG_DAY_AMOUNT = settings.logDayAmount

        // Persists the changed Settings; its Either, with exceptions already wrapped as
        // ApplyFromServer, becomes the result of applySettings.
        writeSettings()
    } catch (e: Exception) {
        Failure.DeviceSettings.ApplyFromServer(e).toLeft()
    }

    /**
     * A null profile means there is nothing to install and counts as success.
     */
    private fun applyAtolOnlineProfile(profile: AtolOnlineProfile?): Either<Failure, None> = try {
        if (profile != null) {
            // Existing profiles are removed first so the new one is the sole, default profile; if
            // the insert then fails, the store is left empty.
            atolOnlineProfilesLocalRepo.deleteAll()
            profile.isDefault = true
            // An insert result of 0 or less is reported as ApplyFromServer without a cause.
            if (atolOnlineProfilesLocalRepo.insert(profile) > 0) {
                val type = DM_KKM.getTypeKKM("Атол Online")
                // If no KKM type matches that name, the profile stays saved but the KKM selection
                // is unchanged, and the call still succeeds.
                if (type != null) {
                    Settings.KKM_TYPE_DEVICE = "Атол Online"
                    Settings.KKM = type
                    // Settings are written a second time so the KKM switch is persisted, since
                    // applySettings wrote before these two fields changed.
                    when (val writeResult = writeSettings()) {
                        is Either.Left -> Either.Left(writeResult.a)
                        is Either.Right -> {
                            // The profile is already saved and selected here, so
                            // AtolOnlineProfileIsNotFilled returns a Left while that state stays
                            // in place.
                            if (profile.isExistEmptyFields()) {
                                Failure.DeviceSettings.AtolOnlineProfileIsNotFilled.toLeft()
                            } else None.toRight()
                        }
                    }
                } else None.toRight()
            } else Failure.DeviceSettings.ApplyFromServer().toLeft()
        } else None.toRight()
    } catch (e: Exception) {
        Failure.DeviceSettings.ApplyFromServer(e).toLeft()
    }

    /**
     * Used by both steps; turns any exception from persisting Settings into ApplyFromServer.
     */
    private fun writeSettings(): Either<Failure, None> = try {
        Settings.writeSettings()
        None.toRight()
    } catch (e: Exception) {
        Failure.DeviceSettings.ApplyFromServer(e).toLeft()
    }

    /**
     * Input for run: settings are required, and a null profile skips the profile step.
     */
    class Params(
        val settings: DeviceSettings,
        val profile: AtolOnlineProfile?
    )
}
