package util

import strings.joinValues
import strings.splitValues

/** Record ids as one field value, and back. */
fun List<String>.join() = joinValues()

fun String.parseIds() = splitValues()

/** The keyboard helper, as some files name it. */
typealias KeyboardUtils = keyboard.KeyboardUtils
