package strings

/** Several values of one field as one text, comma-separated. */
fun <T> Iterable<T>.joinValues(transform: ((T) -> CharSequence)? = null) = joinToString(",", transform = transform)

/** The values that [joinValues] joined; none for an empty text. */
fun String.splitValues() = if (isEmpty()) emptyList() else split(',')
