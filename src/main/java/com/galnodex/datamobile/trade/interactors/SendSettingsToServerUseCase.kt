/*
 * Builds the device settings and sends them to the server, returning the server's Boolean answer
 * in an Either. A failure from the build step is returned as is. A missing response body or any
 * thrown exception becomes a SendToServer failure.
 */
package com.galnodex.datamobile.trade.interactors

import com.galnodex.datamobile.trade.common.exception.Failure
import com.galnodex.datamobile.trade.common.functional.Either
import com.galnodex.datamobile.trade.common.functional.toLeft
import com.galnodex.datamobile.trade.common.functional.toRight
import com.galnodex.datamobile.trade.common.interactor.UseCase
import com.galnodex.datamobile.trade.repositories.rest.DeviceSettingsRestRepo

class SendSettingsToServerUseCase :
    UseCase<Boolean, SendSettingsToServerUseCase.Params?>() {

    /**
     * Carries no data, and run ignores it, so null is also accepted.
     */
    class Params()

    private val deviceSettingsRestRepo = DeviceSettingsRestRepo()
    private val getDeviceSettingsUseCase = BuildDeviceSettingsUseCase()

    override suspend fun run(params: Params?): Either<Failure, Boolean> {
        return try {
            // The build result decides the path: a Right is uploaded and a Left returns at once.
            getDeviceSettingsUseCase.run(null).let { result ->
                when (result) {
                    is Either.Right -> {
                        // The response body becomes the Right value. A null body yields a
                        // SendToServer failure with no cause attached.
                        deviceSettingsRestRepo.addDeviceSettings(result.b)
                            .responseBody?.toRight()
                            ?: Failure.DeviceSettings.SendToServer().toLeft()
                    }
                    is Either.Left -> return Either.Left(result.a)
                }
            }
        } catch (exception: Exception) {
            // Keeps the exception as the failure's cause so callers can inspect it.
            Failure.DeviceSettings.SendToServer(exception).toLeft()
        }
    }
}
