package com.galnodex.datamobile.trade.common.interactor

import com.galnodex.datamobile.trade.common.exception.Failure
import com.galnodex.datamobile.trade.common.functional.Either
import kotlinx.coroutines.runBlocking

/**
 * Базовый сценарий: принимает [Params], возвращает [Either] с ошибкой [Failure] или результатом.
 * Subclasses implement [run]; [execute] runs it from non-suspending code.
 */
abstract class UseCase<out Type : Any, in Params> {

    abstract suspend fun run(params: Params): Either<Failure, Type>

    /** Runs [run] and waits for it on the calling thread. */
    open fun execute(params: Params): Either<Failure, Type> = runBlocking { run(params) }

    /** Пустой результат. */
    object None
}
