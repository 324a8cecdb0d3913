/*
 * Turns a pair of nullable values into a non-null pair, or null if either is.
 */
package velmeria.vault.mobile.util

import kotlin.Pair

fun <A, B> Pair<A?, B?>.bothNotNull(): Pair<A, B>? {
  val (a, b) = this
  return if (a != null && b != null) {
    a to b
  } else {
    null
  }
}
