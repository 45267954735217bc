/*
 * Pushes device settings to the server and pulls settings back only when the push returns false. A
 * Left from either step becomes the returned failure. After a failed push, the pull is never
 * attempted.
 */
package com.galnodex.datamobile.trade.interactors

import com.galnodex.datamobile.trade.common.exception.Failure
import com.galnodex.datamobile.trade.common.functional.Either
import com.galnodex.datamobile.trade.common.functional.toLeft
import com.galnodex.datamobile.trade.common.functional.toRight
import com.galnodex.datamobile.trade.common.interactor.UseCase

class ExchangeDeviceSettingsUseCase : UseCase<ExchangeDeviceSettingsUseCase.Result, ExchangeDeviceSettingsUseCase.Params?>() {

    private val sendDeviceSettingsToServerUseCase = SendSettingsToServerUseCase()
    private val getDeviceSettingsFromServerUseCase = GetSettingsFromServerUseCase()

    override suspend fun run(params: Params?): Either<Failure, Result> {

        return when (val sendResult = sendDeviceSettingsToServerUseCase.run(null)) {

            is Either.Left -> Either.Left(sendResult.a)

            is Either.Right -> {
                // A true send result skips the pull entirely, giving Result(isSettingsSended =
                // true, isSettingsUpdated = false).
                if (sendResult.b) return Result(
                    isSettingsSended = true,
                    isSettingsUpdated = false
                ).toRight()

                when (val getResult = getDeviceSettingsFromServerUseCase.run(null)) {
                    is Either.Left -> getResult.a.toLeft()
                    is Either.Right -> {
                        Result(
                            isSettingsSended = sendResult.b,
                            isSettingsUpdated = getResult.b
                        ).toRight()
                    }
                }
            }
        }
    }

    data class Result(val isSettingsSended: Boolean, val isSettingsUpdated: Boolean)
    class Params()
}
