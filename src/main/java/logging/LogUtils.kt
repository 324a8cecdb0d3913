package logging

import android.content.Context
import android.util.Log

object LogUtils {
    /** Logs the screen change of [context]'s activity. */
    fun log(context: Context) {
        Log.d("Navigation", "destination changed in ${context.javaClass.simpleName}")
    }
}
