package dd

import kotlin.properties.Delegates
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** Delegates.observable, as the e-signature views import it. */
fun <T> observable(initial: T, onChange: (KProperty<*>, T, T) -> Unit): ReadWriteProperty<Any?, T> = Delegates.observable(initial, onChange)
