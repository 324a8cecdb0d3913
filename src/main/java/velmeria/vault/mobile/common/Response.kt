package velmeria.vault.mobile.common

/** The outcome of a call: a value of type [T] or an error of type [E]. */
sealed class Response<out E, out T> {
    data class Success<T>(val value: T) : Response<Nothing, T>()
    data class Failure<E>(val error: E) : Response<E, Nothing>()

    fun getOrNull(): T? = (this as? Success)?.value
    fun errorOrNull(): E? = (this as? Failure)?.error

    companion object {
        fun <T> success(value: T): Response<Nothing, T> = Success(value)
        fun <E> failure(error: E): Response<E, Nothing> = Failure(error)
        fun <E> error(error: E): Response<E, Nothing> = Failure(error)
    }
}
