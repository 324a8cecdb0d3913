package delegate

/** delegates.observable, as the task views import it. */
inline fun <T> observable(initial: T, crossinline onChange: (old: T, new: T) -> Unit) = delegates.observable(initial, onChange)
