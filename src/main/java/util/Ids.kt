package util

import strings.joinValues
import strings.splitValues

/** Record ids as one field value, and back. */
fun List<String>.join() = joinValues()

fun String.parseIds() = splitValues()
