/*
 * Converts dp to pixels with the system display density, rounded to the nearest pixel.
 */
package velmeria.vault.mobile.util

import android.content.res.Resources
import kotlin.math.roundToInt

object DpUtil {
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()
}

fun dpToPx(dp: Int): Int = DpUtil.dpToPx(dp)

val Int.dpToPx: Int get() = DpUtil.dpToPx(this)
