package delegates

import kotlin.properties.Delegates
import kotlin.properties.ReadWriteProperty

/** A property that calls [onChange] with the old and the new value after each write. */
inline fun <T> observable(initial: T, crossinline onChange: (old: T, new: T) -> Unit): ReadWriteProperty<Any?, T> =
    Delegates.observable(initial) { _, old, new -> onChange(old, new) }
