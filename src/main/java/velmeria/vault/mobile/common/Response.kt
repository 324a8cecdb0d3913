package velmeria.vault.mobile.common

/** The outcome of a call: a value of type [T] or an error of type [E]. */
sealed class Response<out E, out T> {
    data class Success<T>(val value: T) : Response<Nothing, T>()
    data class Failure<E>(val error: E) : Response<E, Nothing>()

    fun getOrNull(): T? = (this as? Success)?.value
    fun errorOrNull(): E? = (this as? Failure)?.error

    inline fun <R> map(transform: (T) -> R): Response<E, R> = when (this) {
        is Success -> Success(transform(value))
        is Failure -> this
    }

    inline fun <R> mapTo(transform: (T) -> R): Response<E, R> = map(transform)

    /** Hands the response to [handler]. */
    fun <R> handle(handler: (Response<E, T>) -> R) = handler(this)

    inline fun onSuccess(action: (T) -> Unit): Response<E, T> = also { if (it is Success) action(it.value) }

    inline fun onError(action: (E) -> Unit): Response<E, T> = also { if (it is Failure) action(it.error) }

    inline fun onFailure(action: (E) -> Unit) = onError(action)

    suspend fun onSuccessSuspend(action: suspend (T) -> Unit): Response<E, T> = onSuccess { action(it) }

    companion object {
        fun <T> success(value: T): Response<Nothing, T> = Success(value)
        fun <E> failure(error: E): Response<E, Nothing> = Failure(error)
        fun <E> error(error: E): Response<E, Nothing> = Failure(error)
    }
}

/** Turns a success whose value meets [predicate] into the failure [error]. */
inline fun <E, T> Response<E, T>.failIf(predicate: (T) -> Boolean, error: (T) -> E): Response<E, T> =
    if (this is Response.Success && predicate(value)) Response.failure(error(value)) else this

/** A success whose value fails [predicate] becomes the failure [onFalse] gives. */
inline fun <E, T> Response<E, T>.filter(predicate: (T) -> Boolean, onFalse: () -> E): Response<E, T> = failIf({ !predicate(it) }) { onFalse() }

/** A success holding null becomes the failure [onNull] gives. */
inline fun <E, T : Any> Response<E, T?>.mapResponse(onNull: () -> E): Response<E, T> = when (this) {
    is Response.Success -> value?.let { Response.success(it) } ?: Response.failure(onNull())
    is Response.Failure -> this
}

inline fun <E, T, R> Response<E, T>.flatMapResponse(transform: (T) -> Response<E, R>): Response<E, R> = when (this) {
    is Response.Success -> transform(value)
    is Response.Failure -> this
}

suspend fun <E, T, R> Response<E, T>.flatMapSuspend(transform: suspend (T) -> Response<E, R>): Response<E, R> = when (this) {
    is Response.Success -> transform(value)
    is Response.Failure -> this
}

/** A failure is replaced by what [recover] returns. */
suspend fun <E, T> Response<E, T>.recoverSuspend(recover: suspend (E) -> Response<E, T>): Response<E, T> = when (this) {
    is Response.Success -> this
    is Response.Failure -> recover(error)
}

suspend fun <T> Iterable<T>.forEachSuspend(action: suspend (T) -> Unit) {
    for (item in this) action(item)
}
