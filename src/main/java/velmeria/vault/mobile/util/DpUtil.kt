package velmeria.vault.mobile.util

import android.content.res.Resources
import kotlin.math.roundToInt

object DpUtil {
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()
}
