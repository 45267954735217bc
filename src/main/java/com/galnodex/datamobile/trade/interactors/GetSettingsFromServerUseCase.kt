/*
 * Fetches device settings from the server and applies them. It returns Right(true) once they are
 * applied and Right(false) when the response has no body. A Left from applying is returned as is,
 * and any thrown exception becomes a GetFromServer failure.
 */
package com.galnodex.datamobile.trade.interactors

import com.galnodex.datamobile.trade.common.exception.Failure
import com.galnodex.datamobile.trade.common.functional.Either
import com.galnodex.datamobile.trade.common.functional.map
import com.galnodex.datamobile.trade.common.functional.toLeft
import com.galnodex.datamobile.trade.common.functional.toRight
import com.galnodex.datamobile.trade.common.interactor.UseCase
import com.galnodex.datamobile.trade.repositories.rest.DeviceSettingsRestRepo

class GetSettingsFromServerUseCase : UseCase<Boolean, GetSettingsFromServerUseCase.Params?>() {

    private val deviceSettingsRestRepo = DeviceSettingsRestRepo()
    private val applyDeviceSettingsUseCase = ApplyDeviceSettingsUseCase()

    override suspend fun run(params: Params?): Either<Failure, Boolean> {
        return try {
            // A null body yields false.toRight(), so an empty response counts as success with
            // nothing applied. With a body, map turns a successful apply into true and keeps a
            // Left from apply unchanged.
            deviceSettingsRestRepo.getDeviceSettings().responseBody?.let { getDevSettings ->
                applyDeviceSettingsUseCase.run(
                    ApplyDeviceSettingsUseCase.Params(
                        settings = getDevSettings.deviceSettings,
                        profile = getDevSettings.atolOnlineProfile
                    )
                ).map { true }
            } ?: false.toRight()

        } catch (e: Exception) {
            // Covers exceptions from both the fetch and the apply step, since both run inside the
            // try.
            Failure.DeviceSettings.GetFromServer(e).toLeft()
        }
    }

    class Params()
}
