package com.galnodex.datamobile.trade.common.functional

/**
 * Результат одного из двух видов: [Left] (по соглашению ошибка) или [Right] (успех).
 */
sealed class Either<out L, out R> {
    /** Левое значение, обычно ошибка. */
    data class Left<out L>(val a: L) : Either<L, Nothing>()

    /** Правое значение, обычно результат. */
    data class Right<out R>(val b: R) : Either<Nothing, R>()

    /** Applies [fnL] to a left value or [fnR] to a right one. */
    fun <T> fold(fnL: (L) -> T, fnR: (R) -> T): T =
        when (this) {
            is Left -> fnL(a)
            is Right -> fnR(b)
        }
}

/** Maps the right value; a left one passes through unchanged. */
fun <L, R, T> Either<L, R>.map(fn: (R) -> T): Either<L, T> =
    when (this) {
        is Either.Left -> this
        is Either.Right -> Either.Right(fn(b))
    }

fun <L> L.toLeft(): Either<L, Nothing> = Either.Left(this)

fun <R> R.toRight(): Either<Nothing, R> = Either.Right(this)
