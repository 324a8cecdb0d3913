/*
 * Holds exactly one of two values, Left or Right; isRight tells which.
 */
package functional

sealed class Either<out L, out R> {
    data class Left<L>(val value: L) : Either<L, Nothing>()
    data class Right<R>(val value: R) : Either<Nothing, R>()

    fun isRight() = this is Right
}
